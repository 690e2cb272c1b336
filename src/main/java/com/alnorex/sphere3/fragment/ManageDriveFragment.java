/*
 * Lets the user pick the default storage drive from three radio buttons and saves the choice.
 * onCreateView inflates the layout, and getReferences wires the Apply button. onActivityCreated
 * later reads the saved drive from SignInSharedPref into mDefaultDrive, and setDefaultDriveState
 * checks the matching radio. For the Google and OneDrive options, Apply also updates the user row
 * in AVerDatabase and rewrites the signed-in credentials when a matching "localLogin" row exists.
 * Both Apply and the activity's back button then replace this screen with SettingsFragment.
 */
package com.alnorex.sphere3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.pref.SignInSharedPref;

public class ManageDriveFragment extends Fragment {

    private RadioGroup mRadioGroupsDrives;
    private Context mContext;
    /**
     * Drive key read from preferences. The recognised keys are "localLogin", "gmailLogin",
     * "microsoftLogin" and "oneDriveLogin"; the field is null when nothing was saved.
     */
    private String mDefaultDrive;
    private SignInSharedPref mSignInSharedPref;
    private RadioButton mRadioMyDrive, mRadioGDrive, mRadioOneDrive;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_drive, container,false);

        getReferences(view);
        return view;
    }

    private void getReferences(View view) {
        mContext = getContext();
        mRadioGroupsDrives = view.findViewById(R.id.radiogroups_drives);
        mRadioMyDrive = view.findViewById(R.id.radio_btn_my_drive);
        mRadioGDrive = view.findViewById(R.id.radio_btn_google_drive);
        mRadioOneDrive = view.findViewById(R.id.radio_btn_one_drive);
        Button btnApply = view.findViewById(R.id.btn_apply);
        // The checked radio is read only when Apply is tapped, so changing the selection alone
        // saves nothing.
        btnApply.setOnClickListener(view1 -> {

            // This is -1 when no radio is checked. No case then matches, but the toast and the
            // return to settings still happen.
            int checkedId = mRadioGroupsDrives.getCheckedRadioButtonId();
            // Fetched once before the switch and may be null; both database branches check it
            // before touching AVerDatabase.
            UserCredentials userCredentials = SignInSharedPref.instance(getActivity()).getCurrentlySignedInCredentials();
            switch (checkedId) {
                case R.id.radio_btn_my_drive:
                    // Local storage updates both the in-memory current drive and the saved
                    // default, with no database change.
                    CoreApplication.setCurrentLibraryDrive("localLogin");
                    SignInSharedPref.instance(getActivity()).setDefaultDrive("localLogin");

                    break;
                case R.id.radio_btn_google_drive:
                    // Unlike the other two branches, this one leaves CoreApplication's current
                    // library drive as it was.
                    SignInSharedPref.instance(getActivity()).setDefaultDrive("gmailLogin");
                    if ((getActivity() != null) &&
                            (userCredentials != null)) {
                        AVerDatabase aVerDatabase = AVerDatabase.instance(getActivity().getApplicationContext());
                        // The row is looked up by email with login type "localLogin", while the
                        // update below passes the saved credentials' own login type. The update
                        // and the credential rewrite run only when the lookup returns non-null.
                        if (aVerDatabase.userDataDao().isUserExistsInDB(
                                userCredentials.getEmail(),
                                "localLogin") != null) {
                            aVerDatabase.userDataDao().updateUserDefaultDrive(
                                    userCredentials.getEmail(),
                                    userCredentials.getLoginType(),
                                    "gmailLogin");
                            // The signed-in record is replaced by a new UserCredentials that keeps
                            // only the email, with null as its first and third arguments, then
                            // "localLogin" and the new drive key.
                            SignInSharedPref.instance(getActivity())
                                    .setSignedIn(new UserCredentials(
                                            null,
                                            userCredentials.getEmail(),
                                            null, "localLogin",
                                            "gmailLogin"));
                        }
                    }
                    break;
                case R.id.radio_btn_one_drive:
                    CoreApplication.setCurrentLibraryDrive("microsoftLogin");
                    SignInSharedPref.instance(getActivity()).setDefaultDrive("microsoftLogin");
                    if ((getActivity() != null) &&
                            (userCredentials != null)) {
                        AVerDatabase aVerDatabase = AVerDatabase.instance(getActivity().getApplicationContext());
                        if (aVerDatabase.userDataDao().isUserExistsInDB(
                                userCredentials.getEmail(),
                                "localLogin") != null) {
                            aVerDatabase.userDataDao().updateUserDefaultDrive(
                                    userCredentials.getEmail(),
                                    userCredentials.getLoginType(),
                                    "microsoftLogin");
                            SignInSharedPref.instance(getActivity())
                                    .setSignedIn(new UserCredentials(
                                            null,
                                            userCredentials.getEmail(),
                                            null, "localLogin",
                                            "microsoftLogin"));
                        }
                    }
                    break;
            }

            // Runs after any branch, including none. The cast assumes the host is a
            // FragmentActivity.
            Toast.makeText(mContext,getString(R.string.apply_change),Toast.LENGTH_SHORT).show();
            SettingsFragment fragment = new SettingsFragment();
            ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,fragment)
                                    .commit();
        });
    }

    /**
     * Turns mDefaultDrive into a radio selection in two steps: the key becomes an index from 0 to
     * 3, then the index picks a button. Both "microsoftLogin" (2) and "oneDriveLogin" (3) check
     * the OneDrive radio. An unrecognised non-null key stays at -1 and leaves the radios
     * unchanged.
     */
    private void setDefaultDriveState() {
        if (mDefaultDrive != null) {

            int switchDrive = -1;

            switch (mDefaultDrive) {
                case "localLogin":
                    switchDrive = 0;
                    break;

                case "gmailLogin":
                    switchDrive = 1;
                    break;

                case "microsoftLogin":
                    switchDrive = 2;
                    break;

                case "oneDriveLogin":
                    switchDrive = 3;
                    break;

            }

            switch (switchDrive) {

                case 0:
                    mRadioMyDrive.setChecked(true);
                    break;
                case 1:
                    mRadioGDrive.setChecked(true);
                    break;

                case 2:
                    mRadioOneDrive.setChecked(true);
                    break;

                case 3:
                    mRadioOneDrive.setChecked(true);
                    break;
            }

            // if the preference is null
        } else {
            // Local storage is the fallback selection.
            mRadioMyDrive.setChecked(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the radio fields set in getReferences exist when
        // setDefaultDriveState is called below.
        final TextView txtFragName = getActivity().findViewById(R.id.txt_fragment_name);
        txtFragName.setText(getContext().getString(R.string.manage_drive));

        // get default drive from shared Prefs
         mDefaultDrive = SignInSharedPref.instance(getActivity()).getDefaultDrive();

        // update default drive State
        setDefaultDriveState();

        final Button backBtn = getActivity().findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        // Back returns to settings without saving the current radio selection.
        backBtn.setOnClickListener(view -> {
            SettingsFragment fragment = new SettingsFragment();
            ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,fragment)
                    .commit();
        });
    }
}
