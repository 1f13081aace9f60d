package io.github.norvedor.openvpnssl.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public String serverName;
    private final UUID uuid = UUID.randomUUID();
    private final ArrayList<ArrayList<String>> options;
    private final LinkedHashMap<String, String> inline;

    public VpnProfile(ArrayList<ArrayList<String>> options, LinkedHashMap<String, String> inline) {
        this.options = options;
        this.inline = inline;
    }

    public UUID getUuid() {
        return uuid;
    }

    // the config the engine runs: each directive, its arguments quoted where they hold spaces, then each inline block
    public String getConfig() {
        StringBuilder config = new StringBuilder();
        for (ArrayList<String> option : options) {
            for (String arg : option) config.append(arg.matches("\\S+") ? arg : '"' + arg + '"').append(' ');
            config.setCharAt(config.length() - 1, '\n');
        }
        for (Map.Entry<String, String> block : inline.entrySet()) {
            config.append('<').append(block.getKey()).append(">\n").append(block.getValue())
                    .append("</").append(block.getKey()).append(">\n");
        }
        return config.toString();
    }
}
