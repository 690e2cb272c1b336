/*
 * A fragment offers low, mid and high tabs that send a bitrate of 4, 8 or 12 to the connected
 * Wi-Fi camera. The caller supplies the camera and a ResolutionCallback through one of the setData
 * overloads before the view is created, because getReferences reads those fields. If only a USB
 * camera is set, every tab is disabled. Picking a tab clears the other two, warns the callback
 * that a reconnection is coming, and sends the command on a background thread. Cameras of model
 * F70W are skipped.
 */
package com.alnorex.sphere3.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.widget.SegmentedGroups;
import com.alnorex.sphere3.widget.SegmentedTabs;

import java.io.IOException;
import java.util.Timer;

public class AdvanceSettingFragment extends Fragment {
    private SegmentedGroups mSegmentedGroups;
    private SegmentedTabs mTabLow;
    private SegmentedTabs mTabMid;
    private SegmentedTabs mTabHigh;
    private WiFiCamera mCurrentlyConnectedWifiCameraObject;
    private UsbCamera mCurrentlyConnectedUSBCameraObject;
    private ProgressDialog mProgressDialog;
    private Timer mTimer;
    private ResolutionCallback mResolutionCallback;
    private static final int BITRATE_TIMER = 5000;
    private String TAG = AdvanceSettingFragment.class.getSimpleName();
    private int reconnectCount = 0;

    /**
     * Each overload sets one camera field and the shared callback. If both are called, the Wi-Fi
     * camera takes precedence in the enable check and in setBitRate.
     */
    public void setData(WiFiCamera currentlyConnectedWifiCameraObject, ResolutionCallback resolutionCallback) {
        mCurrentlyConnectedWifiCameraObject = currentlyConnectedWifiCameraObject;
        mResolutionCallback = resolutionCallback;
    }

    public void setData(UsbCamera currentlyConnectedUSBCameraObject, ResolutionCallback resolutionCallback) {
        mCurrentlyConnectedUSBCameraObject = currentlyConnectedUSBCameraObject;
        mResolutionCallback = resolutionCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_advance_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getReferences(view);
        setListeners();
    }

    private void getReferences(View view) {
        mSegmentedGroups = view.findViewById(R.id.segmented_group);
        mTabLow = view.findViewById(R.id.tab_low);
        mTabMid = view.findViewById(R.id.tab_mid);
        mTabHigh = view.findViewById(R.id.tab_high);
        // All three tabs start unselected, so no tab reflects the camera's current bitrate.
        mTabLow.setSelected(false);
        mTabMid.setSelected(false);
        mTabHigh.setSelected(false);

        mTimer = new Timer();

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.set_bitrate_message));
        mProgressDialog.setCancelable(false);

        // Tabs are disabled only when there is no Wi-Fi camera and a USB camera is present. With
        // neither set they stay enabled, but setBitRate does nothing.
        if (mCurrentlyConnectedWifiCameraObject == null && mCurrentlyConnectedUSBCameraObject != null) {
            for (int i = 0; i < mSegmentedGroups.getChildCount(); i++) {
                mSegmentedGroups.getChildAt(i).setEnabled(false);
            }
        }
    }

    private void setListeners() {
        // The other two tabs are cleared so that only the chosen one looks selected. For example,
        // high clears low and mid, then sends 12.
        mSegmentedGroups.setOnSegmentedGroupListener((tabs, checkedId) -> {
            switch (checkedId) {

                case R.id.tab_high:
                    mTabLow.setSelected(false);
                    mTabMid.setSelected(false);
                    setBitRate(12);
                    break;

                case R.id.tab_mid:
                    mTabHigh.setSelected(false);
                    mTabLow.setSelected(false);
                    setBitRate(8);
                    break;

                case R.id.tab_low:
                    mTabHigh.setSelected(false);
                    mTabMid.setSelected(false);
                    setBitRate(4);
                    break;
            }
        });
    }

    /**
     * Acts only for a Wi-Fi camera whose model is not F70W. Otherwise picking a tab changes only
     * the tab states.
     */
    private void setBitRate(int bitRate) {
        if (mCurrentlyConnectedWifiCameraObject != null && !mCurrentlyConnectedWifiCameraObject.cameraModel().equals(CameraModel.F70W)) {
            // The callback is warned before the command is sent, so it hears about the
            // reconnection even if sending then fails.
            mResolutionCallback.expectReconnection();
            // sendSetBitRateCmd can throw IOException, so it runs on its own thread, away from the
            // UI thread. A failure is only printed: the user sees nothing and the tab stays
            // selected.
            new Thread(() -> {
                try {
                    mCurrentlyConnectedWifiCameraObject.sendSetBitRateCmd(bitRate);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
