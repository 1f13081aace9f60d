/*
 * Hosts the main screen and owns the app's binding to OpenVPNService. onCreate installs an SSL
 * asset and checks the package through FileHelper, builds four tabs, and links them both ways to a
 * ViewPager whose TabPagerAdapter is sized from the tab count. It also binds the service with
 * auto-create. The binder arrives asynchronously and is published through the static
 * openVpnService field for fragments to use; it is cleared on disconnect, and the binding is
 * released in onDestroy.
 */
package io.github.norvedor.openvpnssl.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.adapter.TabPagerAdapter;
import io.github.norvedor.openvpnssl.core.IOpenVPNService;
import io.github.norvedor.openvpnssl.core.OpenVPNService;
import io.github.norvedor.openvpnssl.forge.R;
import io.github.norvedor.openvpnssl.util.FileHelper;
import io.tables.ShortTableData;

public class MainActivity extends AppCompatActivity {
    String tag = MainActivity.class.getSimpleName();
    /**
     * This is static so fragments such as AuthFragment can reach the service through MainActivity.
     * It is null until onServiceConnected runs and null again after a disconnect, so every caller
     * must check it.
     */
    public static IOpenVPNService openVpnService;

    private ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The generated Stub converts the raw binder into the remote interface that
                    // fragments call.
                    openVpnService = IOpenVPNService.Stub.fromBinder(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    openVpnService = null;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FileHelper.installSslAsset(this);
        FileHelper.checkPackageName(this);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(ShortTableData.decodeString(0)));
        tabLayout.addTab(tabLayout.newTab().setText(ShortTableData.decodeString(1)));
        tabLayout.addTab(tabLayout.newTab().setText(ShortTableData.decodeString(2)));
        tabLayout.addTab(tabLayout.newTab().setText(ShortTableData.decodeString(3)));
        // 0 is TabLayout.GRAVITY_FILL, so the four tabs share the full width.
        tabLayout.setTabGravity(0);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count comes from the tab count, so adding or removing a tab above also changes
        // the number of pages; here there are four.
        TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping a page updates the selected tab; the tab listener below covers the opposite
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(ShortTableData.decodeString(4));
        // BIND_AUTO_CREATE starts the service if it is not running. The connection completes
        // later, so openVpnService stays null until the callback fires.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the page with the same index, keeping tab
                // positions and page positions aligned.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // This must pass the same connection object that was given to bindService in onCreate, and
        // it runs before the superclass teardown.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
