/*
 * Runs the onboarding tour: unless launched from settings, a welcome dialog offers the tour or a
 * skip, then three tour pages are swapped in place by Next and Back clicks. Leaving the first-run
 * flow saves the tour flag and opens the dashboard, while leaving a tour started from settings
 * just closes the activity. All three page views are inflated once in showAverTour and reused by
 * the click handler.
 */
package com.alnorex.sphere3.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.fragment.SettingsFragment;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;

public class AVerTourActivity extends AppCompatActivity {

    /* Views for On boarding/Welcome screen*/
    private Dialog mWelcomeDialog;
    /* Views for On boarding/Tour screen*/
    private View mViewConnectCameraTour, mViewAddCameraTour, mViewHelpTour;
    private Context mContext;

    private String mSettingScreen;
    private boolean mFromSettingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        /*mSettingScreen indicates whether we are launching Sphere Tour from Setting screen*/
        mSettingScreen = getIntent().getStringExtra("settingFragment");
        // A null or different extra falls through to the welcome dialog; on the settings path
        // mWelcomeDialog stays null and no tour flag is saved on exit.
        if (mSettingScreen != null && mSettingScreen.equals("settingScreen")) {
            mFromSettingScreen = true;
            showAverTour();
            return;
        }

        mWelcomeDialog = new Dialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View welcome_view = inflater.inflate(R.layout.layout_onboarding_welcome, null);
        mWelcomeDialog.setContentView(welcome_view);
        // A touch outside won't dismiss the dialog, so the user picks the tour or No thanks.
        mWelcomeDialog.setCanceledOnTouchOutside(false);
        mWelcomeDialog.show();
        Button btnTakeTour = welcome_view.findViewById(R.id.btn_take_tour);
        TextView txtNoThanks = welcome_view.findViewById(R.id.txt_no_thanks);

        btnTakeTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWelcomeDialog.dismiss();
                showAverTour();
            }
        });

        txtNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWelcomeDialog.dismiss();
                exitActivity();
            }
        });
    }

    /**
     * The first page is shown at once; the other two are inflated now but attached only by
     * setContentView in the click handler, so each page's views persist between Back and Next.
     */
    private void showAverTour() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mViewConnectCameraTour = inflater.inflate(R.layout.layout_connect_camera_tour, null);
        setContentView(mViewConnectCameraTour);

        mViewAddCameraTour = inflater.inflate(R.layout.layout_add_camera_tour, null);
        mViewHelpTour = inflater.inflate(R.layout.layout_help_tour, null);

    }

    /**
     * Dispatches on the clicked view's id: Next and Back move through the connect, add and help
     * pages, and any Skip or the last Next leaves the tour the same way. Ids not listed are
     * ignored.
     */
    public void handleAverTourClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btnSkip_connect_camera:
            case R.id.btnSkip_add_camera:
            case R.id.btnSkip_help_tour:
                if (mFromSettingScreen)
                    goToSettingScreen();
                else
                    exitActivity();
                break;
            case R.id.btnNext_help_tour:
                if (mFromSettingScreen)
                    goToSettingScreen();
                else
                    exitActivity();
                break;
            case R.id.btnNext_connect_camera:
                setContentView(mViewAddCameraTour);
                break;
            case R.id.btnNext_add_camera:
                setContentView(mViewHelpTour);
                break;
            case R.id.btnBack_add_camera:
                setContentView(mViewConnectCameraTour);
                break;
            case R.id.btnBack_help_tour:
                setContentView(mViewAddCameraTour);
                break;
        }
    }

    /**
     * Only closes the activity; unlike exitActivity it saves no tour flag and starts nothing.
     */
    private void goToSettingScreen() {
        new SettingsFragment();
        finish();
    }

    private void exitActivity() {
        // The flag is saved before leaving, and finish keeps this activity off the back stack
        // behind the dashboard.
        AVerTouchSharedPref.instance(mContext).saveAVerTourInfo(true);
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
