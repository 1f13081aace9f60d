/*
 * Fills the About tab. It shows the version from SslPaths.version and renders the bundled
 * full_licenses.html asset as HTML in a TextView. If the asset cannot be read, it shows a fixed
 * error message instead.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.github.norvedor.openvpnssl.forge.R;
import io.github.norvedor.openvpnssl.util.SslPaths;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_about, container, false);
        TextView licenseTextView = (TextView) rootView.findViewById(R.id.license);
        TextView versionName = (TextView) rootView.findViewById(R.id.version_name);
        versionName.setText(String.format("Version %s", SslPaths.version));

        try {
            InputStream stream = getActivity().getAssets().open("full_licenses.html");
            // The buffer is sized from available() and filled by a single read call before the
            // stream is closed.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // The bytes are decoded with the platform's default charset.
            String text = new String(buffer);

            Log.d(TAG, "onCreateView: "+text);
            // The overload that takes flags exists only from API 24 (N); older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                licenseTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                licenseTextView.setText(Html.fromHtml(text));
            }
        } catch (IOException e) {
            // Any IOException from open, read or close leaves this placeholder where the license
            // text would be, and the view is still returned.
            licenseTextView.setText("Failed loading html.");
        }

        return rootView;
    }
}
