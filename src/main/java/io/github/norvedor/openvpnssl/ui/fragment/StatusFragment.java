/*
 * Shows the shared log: each time its view is built, the log view is handed to ErrorLogger, which
 * fills it with the history so far, appends later messages, and drops any view it held before.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.norvedor.openvpnssl.core.ErrorLogger;
import io.github.norvedor.openvpnssl.forge.R;

public class StatusFragment extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_status, container, false);
        ErrorLogger.show(rootView.findViewById(R.id.log));
        return rootView;
    }
}
