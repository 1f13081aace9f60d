/*
 * Keeps every profile in memory, keyed by its UUID string, and persists them in two parts.
 * saveProfile serializes one profile into <uuid>.vp, and persist records the set of UUIDs in
 * shared preferences. getInstance builds the store once per process and reloads each listed
 * profile, so a profile survives a restart only after both calls. The store also records which
 * UUID is active.
 */
package io.github.norvedor.openvpnssl.core;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.norvedor.openvpnssl.util.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;

public class ProfileStore {
    private static ProfileStore instance;
    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileStore();
            for (String uuid : prefs(context).getStringSet("uuids", new HashSet<>())) {
                try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                    instance.addProfile((VpnProfile) in.readObject());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
    }

    public void addProfile(VpnProfile vp) {
        // A profile with the same UUID replaces the earlier one.
        profiles.put(vp.getUuid().toString(), vp);
    }

    public void saveProfile(Context context, VpnProfile vp) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(vp.getUuid() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(vp);
        }
    }

    public void persist(Context context) {
        // The key set is copied so that the stored set does not follow later changes to the map.
        prefs(context).edit().putStringSet("uuids", new HashSet<>(profiles.keySet())).apply();
    }

    public VpnProfile getProfile(String serverName) {
        // Scans in map order and returns the first name match, so with duplicate names the winner
        // is not fixed; null means no match.
        for (VpnProfile vp : profiles.values()) if (vp.serverName.equals(serverName)) return vp;
        return null;
    }

    public VpnProfile getProfileByUuid(String uuid) {
        return profiles.get(uuid);
    }

    public static void setActive(Context context, String uuid) {
        prefs(context).edit().putString("active", uuid).apply();
    }

    public static void clearActive(Context context) {
        // Putting a null string removes the active key from preferences.
        setActive(context, null);
    }
}
