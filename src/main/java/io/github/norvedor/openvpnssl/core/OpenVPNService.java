/*
 * Runs the tunnel as two native child processes for a stored profile. onStartCommand writes the
 * profile's config to <uuid>.conf, starts libstunnel.so with ssl.conf and then libopenvpn.so with
 * that file, and sets SslPaths.ready. A stop through the bound stub, or any failure during start,
 * destroys every started process, clears the flag and stops the service. Each process gets a
 * thread that copies its merged output into ErrorLogger.
 */
package io.github.norvedor.openvpnssl.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.github.norvedor.openvpnssl.util.FileHelper;
import io.github.norvedor.openvpnssl.util.SslPaths;
import io.github.norvedor.openvpnssl.util.VpnProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class OpenVPNService extends VpnService {
    /**
     * Guarded by this object's lock: filled by start while onStartCommand runs and emptied in
     * stopEngines.
     */
    private final ArrayList<Process> engines = new ArrayList<>();

    private final IOpenVPNService.Stub binder = new IOpenVPNService.Stub() {
        @Override
        public void stop(boolean replaceConnection) {
            stopEngines();
        }
    };

    private synchronized void stopEngines() {
        for (Process engine : engines) engine.destroy();
        engines.clear();
        SslPaths.ready = false;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind with the VpnService interface action goes to the platform implementation; any
        // other bind gets the local stub.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent.getStringExtra(VPNProcess.EXTRA_PROFILE_UUID);
        VpnProfile vp = ProfileStore.getInstance(this).getProfileByUuid(uuid);
        try {
            ProfileStore.setActive(this, uuid);
            File config = new File(getFilesDir(), uuid + ".conf");
            PrintWriter writer = FileHelper.openPrintWriter(config);
            writer.print(vp.config);
            writer.close();
            // Started before the client, so if it fails to start the client never runs; if the
            // client fails instead, the catch destroys the process already running.
            start("libstunnel.so", new File(getFilesDir(), "ssl.conf"));
            start("libopenvpn.so", config);
            SslPaths.ready = true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            stopEngines();
        }
        // Not sticky, so the system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }

    private void start(final String name, File config) throws IOException {
        final Process engine = new ProcessBuilder(getApplicationInfo().nativeLibraryDir + "/" + name,
                config.getPath()).redirectErrorStream(true).start();
        engines.add(engine);
        new Thread() {
            @Override
            public void run() {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(engine.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) ErrorLogger.log(name + ": " + line);
                } catch (IOException ignored) {
                }
                // Reached once the output stream ends or fails to read, which follows the process
                // exiting or being destroyed.
                ErrorLogger.log(name + " ended");
            }
        }.start();
    }
}
