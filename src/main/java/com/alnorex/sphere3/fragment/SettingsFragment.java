/*
 * Builds the about page. It fills the version and last-update labels, hides the host activity's
 * search, select and back buttons, and sets the host's title text. Every tappable row goes through
 * one onClick switch. A row either replaces this fragment in the host's fragment_container or
 * starts an activity, mostly WebViewPdfActivity with a URL extra. A spec flag in CameraConstant
 * chooses between a PDF bundled in assets and remote pages for the privacy policy and the help
 * guide. showHelpGuide copies a PDF asset into the cache once and opens it in an external viewer
 * through a FileProvider URI.
 */
package com.alnorex.sphere3.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.AVerTourActivity;
import com.alnorex.sphere3.activity.WebViewPdfActivity;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.core.fragment.CoreBaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsFragment extends CoreBaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();

    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.page_settings, container,false);

        getReferences(view);

        return view;
    }

    private void getReferences(View view) {

        TextView mManageAccountText = view.findViewById(R.id.txt_manage_account);
        TextView mManageDriveText = view.findViewById(R.id.txt_manage_drive);
        TextView mDoccamTourText = view.findViewById(R.id.txt_doccam_tour);
        TextView mPrivacyPolicyText = view.findViewById(R.id.txt_privacy_policy);
        TextView mTermsOfServiceText = view.findViewById(R.id.txt_terms_of_service);
        TextView mHelpGuideText = view.findViewById(R.id.txt_help_guide);
        TextView mVersionNumberText = view.findViewById(R.id.txt_version_no);
        TextView mLastUpdatedText = view.findViewById(R.id.txt_last_updated);
        Button mCheckForUpdatesBtn = view.findViewById(R.id.btn_check_for_updates);

        // The update button is disabled here and gets no click listener in this method.
        mCheckForUpdatesBtn.setEnabled(false);

        // Both labels join a localised prefix with a fixed literal; nothing is read from the
        // package info.
        mLastUpdatedText.setText(getString(R.string.last_update) + " 18-06-2024");
        mVersionNumberText.setText(getString(R.string.version) + " 2.1.1018.0");


        mManageAccountText.setOnClickListener(this);
        mManageDriveText.setOnClickListener(this);
        mDoccamTourText.setOnClickListener(this);
        mPrivacyPolicyText.setOnClickListener(this);
        mTermsOfServiceText.setOnClickListener(this);
        mHelpGuideText.setOnClickListener(this);

        // These views belong to the host activity, so the host layout must contain btn_search and
        // btn_select, or findViewById returns null and the call throws.
        getActivity().findViewById(R.id.btn_search).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btn_select).setVisibility(View.GONE);
        mManageAccountText.setOnClickListener(this);
        mManageDriveText.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs once the host activity has been created, so the host's title view can be
        // found; the text is the about string resource.
        TextView fragmentName = getActivity().findViewById(R.id.txt_fragment_name);
        fragmentName.setText(getContext().getString(R.string.about));
        ((Button) getActivity().findViewById(R.id.btn_back)).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_manage_account:
                // The context is checked before it is cast to FragmentActivity. replace takes this
                // fragment out of fragment_container, and because no back-stack entry is added,
                // Back does not return here through the fragment manager.
                if (getContext() != null) {
                    Fragment editAccountFragment = new EditAccountFragment();
                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, editAccountFragment).commit();
                }
                break;

            case R.id.txt_manage_drive:
                if (getContext() != null) {
                    Fragment manageDriveFragment = new ManageDriveFragment();
                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, manageDriveFragment).commit();
                }
                break;

            case R.id.txt_doccam_tour:
                Intent tourIntent = new Intent(getActivity(), AVerTourActivity.class);
                // The key and value must match what the tour activity reads to tell that it was
                // opened from this screen.
                tourIntent.putExtra("settingFragment","settingScreen");
                startActivity(tourIntent);
                break;

            case R.id.txt_privacy_policy:
                // With the spec flag set, the policy is a PDF from assets, opened with the LOCAL
                // type extra. Otherwise a remote URL is sent with no type extra, so
                // WebViewPdfActivity falls back to its own default handling.
                if (CameraConstant.SMART_SDC_650_SPEC) {
                    Intent intent = new Intent(getActivity(), WebViewPdfActivity.class);
                    intent.putExtra("extra_type", WebViewPdfActivity.Type.LOCAL);
                    intent.putExtra("extra_url", "file:///android_asset/privacy_policy/smart_sdc_650_privacy_policy_information.pdf");
                    startActivity(intent);
                }
                else
                {
                    Intent intent2 = new Intent(getActivity(), WebViewPdfActivity.class);
                    intent2.putExtra("extra_url", "https://www.vendor.example/touch-private-policy");
                    startActivity(intent2);
                }
                break;

            case R.id.txt_terms_of_service:
                // Unlike the privacy policy, the terms page is always remote, whatever the spec
                // flag says.
                Intent intent2 = new Intent(getActivity(), WebViewPdfActivity.class);
                intent2.putExtra("extra_url", "https://www.vendor.example/touch-terms-of-service");
                startActivity(intent2);
                break;

            case R.id.btn_check_for_updates:
                Toast.makeText(getActivity(),R.string.comming_soon,Toast.LENGTH_SHORT).show();
                break;

            case R.id.txt_help_guide:

                // With the spec flag set, the guide opens a support redirect URL. Otherwise the
                // remote PDF is wrapped in an embedded Google Docs viewer URL so that a web view
                // can render it.
                if(CameraConstant.SMART_SDC_650_SPEC){

                    Intent intent1 = new Intent(getActivity(), WebViewPdfActivity.class);
                    intent1.putExtra("extra_url", "https://support.partner.example/docs/redirect/?product=doccamera650");
                    startActivity(intent1);
                }else{
                    Intent intent1 = new Intent(getActivity(), WebViewPdfActivity.class);
                    intent1.putExtra("extra_url", "https://docs.google.com/gview?embedded=true&url=https://www.vendor.example/touch/touch-help-guide.pdf");
                    startActivity(intent1);
                }
                break;
        }

    }

    /**
     * Opens the help guide PDF in any installed app that handles application/pdf, copying it from
     * assets into the app's cache directory first.
     */
    private void showHelpGuide() {
        File file = new File(getActivity().getCacheDir(), "AverUserGuideManual.pdf");
        // An existing cache file is reused as it is. On IOException the stack trace is printed and
        // the method still goes on to build a URI for the file.
        if (!file.exists()) {
            try {
                InputStream in = getActivity().getAssets().open("AverUserGuideManual.pdf");
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // asset, writing only the bytes actually read each time.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The authority is the package name plus ".provider", so a FileProvider with that
        // authority, whose paths cover the cache directory, must be declared; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // The grant flags let the receiving viewer open the content URI, which it could not
            // reach through a plain file path.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle application/pdf.
            Toast.makeText(getActivity(), R.string.no_application_is_available_for_viewing_help_guide, Toast.LENGTH_LONG).show();
        }
    }
}
