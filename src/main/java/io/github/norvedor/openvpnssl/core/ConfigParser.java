/*
 * Collects an OpenVPN-style config from text and turns it into a profile. parse may be called more
 * than once, and each call appends to the same buffer and can set the remote flag. build then
 * copies the whole buffer into a new profile, or fails when no call saw a remote line.
 */
package io.github.norvedor.openvpnssl.core;

import io.github.norvedor.openvpnssl.util.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
    private final StringBuilder config = new StringBuilder();
    private boolean hasRemote;

    public void parse(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // A bare "remote" line does not count, because after trimming it needs whitespace and
            // then a non-space: "remote h 1" sets the flag and "remote" alone does not.
            hasRemote |= line.matches("remote\\s+\\S.*");
            // A line such as "<ca>" opens an inline block whose inner lines are kept untrimmed
            // until a line that trims to "</ca>", which is then appended in its trimmed form;
            // reaching the end of input first throws.
            if (line.matches("<[\\w-]+>")) {
                String end = "</" + line.substring(1);
                for (String l = in.readLine(); l == null || !l.trim().equals(end); l = in.readLine()) {
                    if (l == null) throw new IOException("Unclosed block " + line);
                    line += "\n" + l;
                }
                line += "\n" + end;
            }
            config.append(line).append('\n');
        }
    }

    public VpnProfile build() throws IOException {
        if (!hasRemote) throw new IOException("No remote in config");
        VpnProfile vp = new VpnProfile();
        vp.config = config.toString();
        return vp;
    }
}
