/*
 * Holds shared static settings and two positional format templates: a TLS tunnel client config
 * that listens locally on port 1194, and an OpenVPN client config that connects through that local
 * port.
 */
package io.github.norvedor.openvpnssl.util;

public class SslPaths {
    public static String version = "1.0";
    public static String lastError;
    public static String keyName;
    public static boolean ready;
    public static boolean debugEnabled;
    /**
     * Argument 1 fills sni, and argument 2 is the host reached on port 443.
     */
    public static String certName = "foreground = yes\n[openvpn]\nclient = yes\naccept = 127.0.0.1:1194\n"
            + "connect = %2$s:443\nsni = %1$s";
    /**
     * Argument 1 is the host routed outside the tunnel, arguments 3 and 4 fill the auth-user-pass
     * block, and argument 5 is the ca path; argument 2 is never referenced.
     */
    public static String sslAssetName = "client\ndev tun\nproto tcp\nremote 127.0.0.1 1194\n"
            + "route %1$s 255.255.255.255 net_gateway\nca %5$s\n"
            + "<auth-user-pass>\n%3$s\n%4$s\n</auth-user-pass>";
}
