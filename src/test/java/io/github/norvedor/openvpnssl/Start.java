/*
 * launch prepares a Robolectric app for the tests. It points the native library directory at the
 * local stubs folder and makes VPN permission count as granted. It then creates the service and
 * registers the binder that onBind returns for the bind intent. Finally it creates the main
 * activity and runs its pending main-thread work. The service is kept in a static field so tests
 * can call onStartCommand on it.
 */
package io.github.norvedor.openvpnssl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.core.OpenVPNService;
import io.github.norvedor.openvpnssl.forge.R;
import io.github.norvedor.openvpnssl.ui.MainActivity;
import io.tables.ShortTableData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

// Starts the app under Robolectric, its host here, and prints the screen. Not a test.
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static OpenVPNService service;

    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("stubs").getAbsolutePath();
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.setupService(OpenVPNService.class);
        // The action is the string table entry at index 4; the object onBind returns for it is
        // what a matching bindService receives.
        Intent bind = new Intent(app, OpenVPNService.class).setAction(ShortTableData.decodeString(4));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, null, service.onBind(bind));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());
        // FragmentPagerAdapter tags each page with the pager id and position, and that tag finds
        // the fragment of the selected tab.
        print(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":"
                + tabs.getSelectedTabPosition()).getView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text views print their hint instead.
            System.out.println(text.length() > 0 ? text.getText() : text.getHint());
        }
        // Walks the children depth-first, so the output follows layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
