/*
 * Starts the service for one profile once the user has granted VPN permission. prepare returns
 * null when permission is already held, and the activity then takes the granted path at once;
 * otherwise the system consent screen answers through onActivityResult. The activity closes itself
 * either way, and it passes on the profile UUID from its own intent only on approval.
 */
package io.github.norvedor.openvpnssl.process;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import io.github.norvedor.openvpnssl.core.OpenVPNService;

public class VPNProcess extends Activity {
    /**
     * Extra key shared by this activity's intent and the service's start intent.
     */
    public static final String EXTRA_PROFILE_UUID = "io.github.sampleuser.openvpnssl.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent permission = VpnService.prepare(this);
        if (permission == null) onActivityResult(0, RESULT_OK, null);
        else startActivityForResult(permission, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(EXTRA_PROFILE_UUID, getIntent().getStringExtra(EXTRA_PROFILE_UUID)));
        }
        finish();
    }
}
