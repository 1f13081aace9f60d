/*
 * Runs the login tab and starts or stops the VPN from one button. onCreateView loads server and
 * payload names from ServerRegistry into two spinners and restores saved inputs from the "pref"
 * SharedPreferences. The button's view tag holds the mode: 1 means connect, 0 means disconnect.
 * Connecting saves the inputs and fills two SslPaths templates with the chosen payload, server and
 * credentials, writing them to ssl.conf and openvpn.conf. It then parses the second file into a
 * VpnProfile stored through ProfileStore and launches VPNProcess with that profile's UUID.
 * Disconnecting clears the active profile and stops the service bound by MainActivity.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.core.ConfigParser;
import io.github.norvedor.openvpnssl.core.IOpenVPNService;
import io.github.norvedor.openvpnssl.core.ProfileStore;
import io.github.norvedor.openvpnssl.core.ErrorLogger;
import io.github.norvedor.openvpnssl.forge.R;
import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.github.norvedor.openvpnssl.server.ServerRegistry;
import io.github.norvedor.openvpnssl.ui.MainActivity;
import io.github.norvedor.openvpnssl.util.FileHelper;
import io.github.norvedor.openvpnssl.util.SslPaths;
import io.github.norvedor.openvpnssl.util.VpnProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AuthFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    private static final String TAG = AuthFragment.class.getSimpleName();
    private Spinner serverSpinner;
    private Spinner payloadSpinner;
    private EditText usernameField;
    private EditText passwordField;
    private Button connectButton;

    private ArrayAdapter<String> serverAdapter;
    private ArrayAdapter<String> payloadAdapter;
    private ServerRegistry registry;

    /**
     * This one preferences file is used by saveCredentials, restoreCredentials and the custom
     * payload lookup.
     */
    private String prefsName = "pref";
    private String keyUsername = "username";
    private String keyPassword = "password";
    private String keyCustomPayload = "custom_payload_host";
    /**
     * This key has the same string as keyCustomPayload, so both names refer to the same preference
     * entry.
     */
    private String keyPayloadHost = "custom_payload_host";
    private String keyServer = "server";
    private String keyPayload = "payload";
    
    /**
     * Parses the config bytes with ConfigParser and names the profile after the selected server.
     * It then adds, saves and persists the profile through ProfileStore. The server name is also
     * stored in SslPaths.lastError, which startDefaultProfile later uses as its lookup key. Any
     * exception, including a parse failure, returns null, and the caller treats null as failure.
     */
    private VpnProfile parseProfile(byte[] data) {
        ConfigParser cp = new ConfigParser();
        try {
            cp.parse(new InputStreamReader(new ByteArrayInputStream(data)));
            VpnProfile vp = cp.build();
            ProfileStore profileStore = ProfileStore.getInstance(getActivity().getApplicationContext());
            SslPaths.lastError = serverSpinner.getSelectedItem().toString();
            vp.serverName = SslPaths.lastError;
            profileStore.addProfile(vp);
            profileStore.saveProfile(getContext(), vp);
            profileStore.persist(getContext());
            return vp;
        } catch (Exception ignored) {
        }
        return null;
    }

    private void startVpn(VpnProfile vp) {
        Log.d(TAG, "startVPN: Starting VPNService");
        // VPNProcess is started as an activity, and the extra carries the UUID of the profile that
        // parseProfile just stored.
        Intent intent = new Intent(getActivity().getApplicationContext(), VPNProcess.class);
        intent.putExtra("io.github.sampleuser.openvpnssl.shortcutProfileUUID", vp.getUuid().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Called while connected so the inputs cannot change. The connect button stays enabled so the
     * user can disconnect.
     */
    private void disableInputs() {
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        serverSpinner.setEnabled(false);
        payloadSpinner.setEnabled(false);
    }

    private void enableInputs() {
        usernameField.setEnabled(true);
        passwordField.setEnabled(true);
        serverSpinner.setEnabled(true);
        payloadSpinner.setEnabled(true);
    }

    /**
     * Returns true only when a VPNProcess launch was started. Every other path, including any
     * exception, ends at the Snackbar and returns false, and onClick then leaves the button in
     * connect mode.
     */
    private boolean configureAndStartVpn()
    {
        try {
            // The servers map turns the display name into the server value. A name missing from
            // the map gives null, which String.format prints as "null".
            String server = registry.servers.get(serverSpinner.getSelectedItem().toString());

            String payload;
            // This literal must match the entry appended in onCreateView. That entry reads the
            // user's stored payload, which defaults to an empty string.
            if (payloadSpinner.getSelectedItem().toString().equals("Use Custom Payload")) {
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                payload = sharedPreferences.getString(keyCustomPayload, "");
            } else {
                payload = registry.payloads.get(payloadSpinner.getSelectedItem().toString());
            }

            String sslAssetName = SslPaths.certName;
            // SslPaths.certName serves as the format string, with the payload as the first
            // argument and the server as the second. For example, a pattern "%s@%s" with payload P
            // and server S gives "P@S".
            String templateData = String.format(Locale.getDefault(), sslAssetName, payload, server);
            PrintWriter writer = FileHelper.openPrintWriter(new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/ssl.conf"));
            // If the writer were null, println would throw and the catch below would show the
            // failure Snackbar.
            assert writer != null;
            writer.println(templateData);
            writer.close();
            Log.d(TAG, String.format(Locale.getDefault(), "configureAndStartVpn: serverLogin: %s %s", server, payload));

            sslAssetName = SslPaths.sslAssetName;
            // The arguments fill this template in order: server, server again, username, password,
            // then SslPaths.keyName. Locale.ENGLISH keeps any locale-dependent formatting the same
            // on every device.
            templateData = String.format(Locale.ENGLISH, sslAssetName, server, server, usernameField.getText(), passwordField.getText(), SslPaths.keyName);
            // The password is replaced with asterisks in the log; only the username is written
            // out.
            Log.d(TAG, String.format(Locale.getDefault(), "configureAndStartVpn: serverAuthLogin: %s %s", usernameField.getText(), "******"));

            writer = FileHelper.openPrintWriter(new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/openvpn.conf"));
            assert writer != null;
            writer.println(templateData);
            writer.close();

            // If the formatted config is blank, the code reuses the stored profile through
            // startDefaultProfile. A non-blank config that fails to parse falls through to the
            // failure Snackbar.
            if (templateData.trim().length() > 0)
            {
                byte[] data = templateData.getBytes();
                VpnProfile vp = parseProfile(data);
                if (vp != null) {
                    Log.d(TAG, "configureAndStartVpn: starting with profile");
                    startVpn(vp);
                    return true;
                }
            } else {
                Log.d(TAG, "configureAndStartVpn: no config");
                startDefaultProfile();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A duration of 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(getView(), "Could not start the VPN", 0).show();
        return false;
    }

    /**
     * Launches VPNProcess with the profile registered under SslPaths.lastError, the server name
     * recorded by the last successful parseProfile call.
     */
    private void startDefaultProfile()
    {
        ProfileStore profileStore = ProfileStore.getInstance(getActivity().getApplicationContext());
        VpnProfile vp = profileStore.getProfile(SslPaths.lastError);
        Intent intent = new Intent(getActivity().getApplicationContext(), VPNProcess.class);
        intent.putExtra("io.github.sampleuser.openvpnssl.shortcutProfileUUID", vp.getUuid().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Stores the spinner display strings rather than their positions, so restoreCredentials can
     * find the entries again after the lists are re-sorted. apply() writes the values
     * asynchronously.
     */
    private void saveCredentials() {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyUsername, usernameField.getText().toString());
        editor.putString(keyPassword, passwordField.getText().toString());
        editor.putString(keyServer, serverSpinner.getSelectedItem().toString());
        editor.putString(keyPayload, payloadSpinner.getSelectedItem().toString());
        editor.apply();
    }

    private void restoreCredentials() {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        usernameField.setText(sharedPreferences.getString(keyUsername, ""));
        passwordField.setText(sharedPreferences.getString(keyPassword, ""));
        // getPosition returns -1 for a name not in the adapter, such as the empty default on first
        // run. Math.max clamps that to 0, which selects the first entry.
        serverSpinner.setSelection(Math.max(0, serverAdapter.getPosition(sharedPreferences.getString(keyServer, ""))));
        payloadSpinner.setSelection(Math.max(0, payloadAdapter.getPosition(sharedPreferences.getString(keyPayload, ""))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new registry is built and initialised each time the view is created, before the
        // spinners read its maps.
        registry = new ServerRegistry();
        registry.init(getContext());
        View rootView = inflater.inflate(R.layout.activity_fragment_auth, container, false);
        usernameField = (EditText) rootView.findViewById(R.id.username);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        serverSpinner = (Spinner) rootView.findViewById(R.id.server);
        payloadSpinner = (Spinner) rootView.findViewById(R.id.payload);
        connectButton = (Button) rootView.findViewById(R.id.connect);
        connectButton.setOnClickListener(this);

        ArrayList<String> serverList = new ArrayList<>(registry.servers.keySet());
        // Names that differ only in their digits are ordered by their numeric value
        Collections.sort(serverList, new Comparator<String>() {
            int nums(String str){
                str = str.replaceAll("\\D", "");
                // All digits are joined before parsing, so "A1B2" counts as 12 and a name with no
                // digits counts as 0. A digit string too long for an int makes parseInt throw.
                return str.isEmpty() ? 0 : Integer.parseInt(str);
            }
            // For example, "Node 10" and "Node 2" both become "Node " once digits are removed, so
            // 2 minus 10 is negative and "Node 2" sorts first. Plain compareTo would put "Node 10"
            // first. Names whose letters differ use case-sensitive compareTo.
            public int compareNames(String a, String b){
                if (a.replaceAll("\\d", "").equalsIgnoreCase(b.replaceAll("\\d", ""))) {
                    return nums(a) - nums(b);
                } else {
                    return a.compareTo(b);
                }
            }

            @Override
            public int compare(String o1, String o2) {
                return compareNames(o1, o2);
            }
        });

        serverAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, serverList);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);

        ArrayList<String> payloadList = new ArrayList<>(registry.payloads.keySet());
        Collections.sort(payloadList);
        // This entry is added after sorting, so it always comes last. Its text must equal the
        // check in configureAndStartVpn.
        payloadList.add("Use Custom Payload");
        payloadAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, payloadList);
        payloadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payloadSpinner.setAdapter(payloadAdapter);

        // This must run after both adapters are set, because the restore relies on getPosition
        // finding the saved names.
        restoreCredentials();

        // When SslPaths.ready or debugEnabled is set, the screen opens in disconnect mode, with
        // tag 0 and the inputs locked.
        if (SslPaths.ready || SslPaths.debugEnabled) {
            connectButton.setTag(0);
            connectButton.setText(R.string.state_disconnected);
            disableInputs();
        } else {
            connectButton.setTag(1);
            connectButton.setText(R.string.text_connect);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The tag is always set before a click can happen: onCreateView sets it first, and the end
        // of this method rewrites it.
        int status = (Integer) view.getTag();
        if (status ==  1) { // Connect

            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();

            // Only the trimmed values are checked here; saveCredentials and the templates use the
            // raw field text.
            if ((username.length() > 0) && (password.length() > 0)) {
                saveCredentials();
                // Returning here skips setTag, so the tag stays 1 and the next click tries to
                // connect again.
                if (!configureAndStartVpn()) return;
                TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
                // After a successful launch, the code switches to the second tab at index 1.
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();
                Log.d(TAG, "onClick: changed button state");
                disableInputs();
                connectButton.setText(R.string.state_disconnected);
                status = 0;
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please input your username and password", 0).show();
                connectButton.setText(R.string.text_connect);
                status = 1;
            }

        } else { // Disconnect

            Log.d(TAG, "onClick: disconnect");
            ProfileStore.clearActive(getActivity().getApplicationContext());

            IOpenVPNService service = MainActivity.openVpnService;
            // If the service is not bound yet, only the local state is reset; a RemoteException is
            // logged and the UI is still reset.
            if (service != null) {
                try {
                    service.stop(false);
                } catch (RemoteException e) {
                    ErrorLogger.log(e);
                }
            }
            enableInputs();
            Log.d(TAG, "onClick: changed button state");
            connectButton.setText(R.string.text_connect);
            status = 1;

        }
        // Stores the new mode so the next click takes the other branch.
        view.setTag(status);
    }
}
