/*
 * Lets the user pick a WiFi access point from a spinner and enter its password, then hands the
 * chosen AP and password to a callback. setData must be called before the view is created, because
 * it builds the spinner's list from the keys of the AP map, so every entry can be looked up back
 * in that map. The selection listener keeps mSelectedWiFiAP and the password field's enabled state
 * in step with the spinner. The Next and Cancel buttons dismiss the dialog before calling back.
 */
package com.alnorex.sphere3.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.WiFiSelectorAdapter;
import com.alnorex.sphere3.camera.model.GeneralWiFiAP;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.model.wifi.WiFiHelper;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;

public class ConnectToWiFiDialog extends CoreBaseDialogFragment {
    public static final String TAG = ConnectToWiFiDialog.class.getSimpleName();

    /**
     * Next reports the selected AP and typed password, Cancel reports onCancel; both run after the
     * dialog is dismissed and are skipped when no callback was set.
     */
    public interface Callback {
        void onInputWiFiConfig(GeneralWiFiAP wifiAp, String password);

        void onCancel();
    }

    private String mCurrentWiFiQuotedSSID;
    private String mCurrentWiFiSSID;
    private Map<String, GeneralWiFiAP> mWiFiAPs;
    private Callback mCallback;
    private ArrayList<String> mSsidList;
    /**
     * Set by the spinner's selection listener and null until it first runs; Next does nothing
     * while it is null.
     */
    private GeneralWiFiAP mSelectedWiFiAP;

    public void setData(String currentWiFiQuotedSSID,
                        Map<String, GeneralWiFiAP> wifiAPs,
                        final Callback callback) {
        mCurrentWiFiQuotedSSID = currentWiFiQuotedSSID;
        // Only the unquoted form is used afterwards, to find the current network among the spinner
        // entries.
        mCurrentWiFiSSID = WiFiHelper
                .unquoteQuotedSSID(mCurrentWiFiQuotedSSID);

        mWiFiAPs = wifiAPs;
        // The list follows the map's key set iteration order, which fixes the order shown in the
        // spinner.
        mSsidList = new ArrayList<>(mWiFiAPs.keySet());

        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_connect_to_wifi, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        getDialog().getWindow().
                setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.MATCH_PARENT);

        getDialog().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        WiFiSelectorAdapter adapter = new WiFiSelectorAdapter(getContext(), mSsidList);
        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setDropDownHorizontalOffset(10);
        spinner.setDropDownVerticalOffset(10);
        spinner.setPopupBackgroundDrawable(
                getContext().getResources().getDrawable(R.drawable.wifi_selector_background));
        spinner.setAdapter(adapter);
        // A result of -1 means the current network is not among the listed APs, and the spinner
        // keeps its default selection.
        int i = adapter.getPositionItem(mCurrentWiFiSSID);
        if (i != -1) {
            spinner.setSelection(i);
        }

        final EditText editText = (EditText)view.findViewById(R.id.editText2);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's string is the key into mWiFiAPs; secure networks enable the
                // password field, open ones disable it and show a no-password hint.
                String curSSID = spinner.getSelectedItem().toString();
                mSelectedWiFiAP = mWiFiAPs.get(curSSID);


                if (mSelectedWiFiAP.isSecureNetwork()) {
                    editText.setEnabled(true);
                    editText.setHint("");
                } else {
                    editText.setEnabled(false);
                    editText.setHint(getContext().getString(R.string.wifi_no_password));
                }

                // The toast shows the SSID followed by the network type name in parentheses, for
                // example MyNet(SECURE).
                Toast.makeText(ConnectToWiFiDialog.this.getContext(),
                               mSelectedWiFiAP.ssid() + "(" +
                                       mSelectedWiFiAP.networkType().name() + ")",
                               Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //
        // Next button click.
        //
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Get the password entered by the user to try to connect to the WiFi AP.
            final String password = editText.getText().toString();

            // Next is ignored when nothing is selected, and for SECURE networks also when the
            // password is empty; no message is shown in either case.
            if (mSelectedWiFiAP == null) return;

            if (mSelectedWiFiAP.networkType() == GeneralWiFiAP.NetworkType.SECURE) {
                // Check if the password is empty.
                if (Strings.isNullOrEmpty(password)) return;
            }

            // The dialog is dismissed before the callback runs, and the password is passed as
            // typed, possibly empty for open networks.
            dismiss();

            if (mCallback != null) {
                mCallback.onInputWiFiConfig(mSelectedWiFiAP, password);
            }
        });

        //
        // Click cancel, revert to previous WiFi screen.
        //
        TextView tv = view.findViewById(R.id.btn_cancel);
        tv.setOnClickListener(v -> {
            dismiss();

            if (mCallback != null) mCallback.onCancel();
        });
    }
}
