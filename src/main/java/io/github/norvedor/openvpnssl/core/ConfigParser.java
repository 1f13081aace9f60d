package io.github.norvedor.openvpnssl.core;

import io.github.norvedor.openvpnssl.util.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigParser {
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final ArrayList<ArrayList<String>> options = new ArrayList<>();
    private final LinkedHashMap<String, String> inline = new LinkedHashMap<>();

    public void parse(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.matches("<[\\w-]+>")) {
                String end = "</" + line.substring(1);
                StringBuilder body = new StringBuilder();
                for (String l = in.readLine(); l == null || !l.trim().equals(end); l = in.readLine()) {
                    if (l == null) throw new IOException("Unclosed block " + line);
                    body.append(l).append('\n');
                }
                inline.put(line.substring(1, line.length() - 1), body.toString());
            } else {
                ArrayList<String> args = new ArrayList<>();
                for (Matcher m = ARG.matcher(line); m.find(); ) args.add(m.group(1) != null ? m.group(1) : m.group(2));
                options.add(args);
            }
        }
    }

    public VpnProfile build() throws IOException {
        for (List<String> option : options) {
            if (option.get(0).equals("remote") && option.size() > 1) return new VpnProfile(options, inline);
        }
        throw new IOException("No remote in config");
    }
}
