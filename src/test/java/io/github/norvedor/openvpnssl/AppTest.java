/*
 * Robolectric tests that drive the app through its screens. Each test gets a fresh activity from
 * Start.launch, and helpers select tabs, read files from private storage, fill in credentials and
 * press connect, and poll the status log. The connect tests check the written configs, the saved
 * profiles and the UUID handed to the VPN activity. One test runs the service with the engines
 * from the stubs directory until disconnect, and the last two call ConfigParser directly.
 */
package io.github.norvedor.openvpnssl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.core.ConfigParser;
import io.github.norvedor.openvpnssl.core.ProfileStore;
import io.github.norvedor.openvpnssl.forge.R;
import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.github.norvedor.openvpnssl.ui.MainActivity;
import io.github.norvedor.openvpnssl.util.SslPaths;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own activity; a test may
     * reassign it to simulate a relaunch.
     */
    private MainActivity activity = Start.launch();
    private Intent started;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Runs the main-thread work the tab change posted, so the new page is present before any
        // assertion.
        idleMainLooper();
    }

    private String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
    }

    private String connect(String password) {
        ((TextView) activity.findViewById(R.id.username)).setText("user");
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.connect).performClick();
        idleMainLooper();
        // Null when no activity was started, as when input is rejected; otherwise the UUID of the
        // profile being started.
        started = shadowOf(activity.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getStringExtra(VPNProcess.EXTRA_PROFILE_UUID);
    }

    private boolean logShows(String expected) throws InterruptedException {
        // Polls for about five seconds (100 tries of 50 ms) and runs the main looper each time,
        // because engine output reaches the view only through posted appends.
        for (int i = 0; i < 100 && !text(R.id.log).contains(expected); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        return text(R.id.log).contains(expected);
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        ViewPager pager = activity.findViewById(R.id.pager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void aboutShowsVersionAndLicences() {
        tab(3);
        assertEquals("Version 1.0", text(R.id.version_name));
        assertTrue(text(R.id.license).contains("Apache License"));
    }

    @Test
    public void serversInNumericOrderAndChoicesRestored() {
        Spinner server = activity.findViewById(R.id.server);
        // Server 2 in second place shows numeric order, since a plain text sort would put Server
        // 10 before it.
        assertEquals("Server 2", server.getItemAtPosition(1));
        server.setSelection(2);
        connect("secret");
        // Relaunching checks that the chosen server and the password were restored.
        activity = Start.launch();
        assertEquals("Server 10", ((Spinner) activity.findViewById(R.id.server)).getSelectedItem());
        assertEquals("secret", text(R.id.password));
    }

    @Test
    public void emptyPasswordAsksForCredentials() {
        // An empty password starts no activity, so connect returns null.
        assertNull(connect(""));
        assertEquals("Please input your username and password", text(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void connectWritesConfigsAndStartsAProfileThatOutlivesARestart() throws Exception {
        ((Spinner) activity.findViewById(R.id.payload)).setSelection(1);
        String uuid = connect("secret");
        // Payload 1 with the default Server 1 gives stunnel the server host on port 443 and the
        // payload host as SNI, and the client config routes that server host outside the tunnel.
        assertTrue(file("ssl.conf").contains("connect = s1.vpn.example.net:443\nsni = play.example.org"));
        assertTrue(file("openvpn.conf").contains("route s1.vpn.example.net 255.255.255.255 net_gateway"));
        // After connecting, the pager jumps to the status tab, the button turns into Disconnect
        // and the username field is locked.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("Disconnect", text(R.id.connect));
        assertFalse(activity.findViewById(R.id.username).isEnabled());
        // Clearing the singleton makes getInstance reload from preferences and .vp files, so the
        // lookup proves the profile was both saved and listed.
        Field instance = ProfileStore.class.getDeclaredField("instance"); // a restart
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("Server 1", ProfileStore.getInstance(activity).getProfileByUuid(uuid).serverName);
    }

    @Test
    public void vpnRunsBothEnginesIntoTheStatusLogUntilDisconnect() throws Exception {
        String uuid = connect("secret");
        shadowOf(activity.getApplication()).clearStartedServices();
        // Runs VPNProcess with the intent that connect captured; because prepare yields null, it
        // starts the service straight away.
        Robolectric.buildActivity(VPNProcess.class, started).setup();
        // Robolectric records started services without running them, so the recorded intent is
        // passed to the service by hand.
        Start.service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        assertTrue(SslPaths.ready);
        // The log must show the profile's config file name and lines from both engines' output.
        assertTrue(logShows(uuid + ".conf") && logShows("libopenvpn.so: remote 127.0.0.1 1194"));
        assertTrue(logShows("libstunnel.so: connect = s1.vpn.example.net:443"));
        // The same button now disconnects. ready is expected to be cleared right after the click,
        // while the ended lines arrive later from the reader threads.
        activity.findViewById(R.id.connect).performClick();
        assertFalse(SslPaths.ready);
        assertTrue(logShows("libopenvpn.so ended") && logShows("libstunnel.so ended"));
        assertEquals("Connect", text(R.id.connect));
    }

    @Test
    public void customPayloadReachesTheTunnelConfig() throws Exception {
        tab(2);
        ((TextView) activity.findViewById(R.id.custom_payload)).setText("my.example.com");
        activity.findViewById(R.id.save).performClick();
        tab(0);
        ((Spinner) activity.findViewById(R.id.payload)).setSelection(2);
        connect("secret");
        assertTrue(file("ssl.conf").contains("sni = my.example.com"));
    }

    @Test(expected = IOException.class)
    public void unclosedBlockIsRejected() throws IOException {
        // The <ca> block never closes, so parse throws.
        new ConfigParser().parse(new StringReader("remote h 1\n<ca>\n"));
    }

    @Test(expected = IOException.class)
    public void configWithoutRemoteIsRejected() throws IOException {
        ConfigParser parser = new ConfigParser();
        // "remote" with no argument does not count as a remote line, so build throws.
        parser.parse(new StringReader("client\nremote\n"));
        parser.build();
    }
}
