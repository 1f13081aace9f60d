/*
 * Serializable profile whose random UUID is fixed at creation and stored with it, so reloading
 * keeps its identity.
 */
package io.github.norvedor.openvpnssl.util;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public String serverName;
    public String config;
    private final UUID uuid = UUID.randomUUID();

    public UUID getUuid() {
        return uuid;
    }
}
