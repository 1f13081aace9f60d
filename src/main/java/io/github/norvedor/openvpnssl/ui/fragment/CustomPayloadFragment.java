/*
 * Lets the user type a custom payload host and stores it in the "pref" preferences under
 * custom_payload_host. Each time the view is built, the field is filled from that key with an
 * empty default, and the save button writes the trimmed text back.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.github.norvedor.openvpnssl.forge.R;

public class CustomPayloadFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    private EditText hostField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_payload, container, false);
        hostField = rootView.findViewById(R.id.custom_payload);
        hostField.setText(getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("custom_payload_host", ""));
        rootView.findViewById(R.id.save).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("custom_payload_host", hostField.getText().toString().trim()).apply();
    }
}
