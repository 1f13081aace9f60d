package io.github.norvedor.openvpnssl.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

import io.github.norvedor.openvpnssl.forge.R;

// Sets the host that AuthFragment's "Use Custom Payload" reads.
public class CustomPayloadFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    private EditText hostField;

    private SharedPreferences prefs() {
        return getActivity().getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_payload, container, false);
        hostField = (EditText) rootView.findViewById(R.id.custom_payload);
        hostField.setText(prefs().getString("custom_payload_host", ""));
        rootView.findViewById(R.id.save).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        prefs().edit().putString("custom_payload_host", hostField.getText().toString().trim()).apply();
        Snackbar.make(view, "Custom payload saved", Snackbar.LENGTH_SHORT).show();
    }
}
