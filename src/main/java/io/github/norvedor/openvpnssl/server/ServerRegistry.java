/*
 * Loads named server hosts and named payload hosts from a bundled asset into two name-to-host
 * maps.
 */
package io.github.norvedor.openvpnssl.server;

import android.content.Context;

import io.github.norvedor.openvpnssl.core.ErrorLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ServerRegistry {
    public Map<String, String> servers = new HashMap<>();
    public Map<String, String> payloads = new HashMap<>();

    // assets/servers.txt: lines of kind;name;host
    public void init(Context context) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("servers.txt")))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(";");
                // A first field of "server" fills servers and any other kind fills payloads; for
                // example "payload;P;p.example" maps P to p.example. Lines without exactly three
                // fields are skipped, including "a;b;", since split drops the trailing empty
                // field. A repeated name keeps the later host.
                if (f.length == 3) (f[0].equals("server") ? servers : payloads).put(f[1], f[2]);
            }
        } catch (Exception e) {
            // A read error stops loading but keeps the entries already read.
            ErrorLogger.log(e);
        }
    }
}
