/*
 * Supplies the pages of a settings pager: camera settings, display settings, record settings and
 * advanced settings at positions 0 to 3, with the page count fixed by the constructor. setData
 * stores the connected WiFiCamera or UsbCamera together with the callbacks, and getItem hands them
 * to each newly created fragment. FragmentStatePagerAdapter calls getItem only when it needs a
 * fresh page, so setData must run before the pages are first built for them to receive a camera.
 */
package com.alnorex.sphere3.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.fragment.AdvanceSettingFragment;
import com.alnorex.sphere3.fragment.CameraSettingsFragment;
import com.alnorex.sphere3.fragment.DisplaySettingsFragment;
import com.alnorex.sphere3.fragment.RecordSettingsFragment;

public class ViewPagerSettingsAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count returned by getCount; any value above 4 makes getItem return null for the extra
     * positions.
     */
    private int numTabs;

    private WiFiCamera mCurrentlyConnectedWifiCameraObject;
    private UsbCamera mCurrentlyConnectedUsbCameraObject;

    private DisplaySettingsCallback mDisplaySettingsCallback;
    private CameraSettingCallback mCameraSettingCallback;
    private ResolutionCallback mResolutionCallback;


    public ViewPagerSettingsAdapter(FragmentManager fragmentManager, int nums
            , ResolutionCallback resolutionCallback) {
        super(fragmentManager);
        this.numTabs = nums;
        this.mResolutionCallback = resolutionCallback;
    }

    /**
     * Each overload sets only its own camera field and leaves the other camera kind as it was;
     * this matters because getItem prefers the WiFi camera.
     */
    public void setData(WiFiCamera camera
            , DisplaySettingsCallback displaySettingsCallback
            , CameraSettingCallback cameraSettingCallback) {
        this.mCurrentlyConnectedWifiCameraObject = camera;
        this.mDisplaySettingsCallback = displaySettingsCallback;
        this.mCameraSettingCallback = cameraSettingCallback;
    }

    public void setData(UsbCamera camera
            , DisplaySettingsCallback displaySettingsCallback
            , CameraSettingCallback cameraSettingCallback) {
        this.mCurrentlyConnectedUsbCameraObject = camera;
        this.mDisplaySettingsCallback = displaySettingsCallback;
        this.mCameraSettingCallback = cameraSettingCallback;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                CameraSettingsFragment cameraSettingTab = new CameraSettingsFragment();
                // The WiFi camera wins when both kinds are set; with neither set, the fragment is
                // returned without any setData call.
                if (mCurrentlyConnectedWifiCameraObject != null)
                    cameraSettingTab.setData(mCurrentlyConnectedWifiCameraObject
                            , mResolutionCallback
                            , mCameraSettingCallback);
                else if (mCurrentlyConnectedUsbCameraObject != null)
                    cameraSettingTab.setData(mCurrentlyConnectedUsbCameraObject
                            , mResolutionCallback
                            , mCameraSettingCallback);
                return cameraSettingTab;
            case 1:
                DisplaySettingsFragment displaySettingsTab = new DisplaySettingsFragment();
                displaySettingsTab.setData(mDisplaySettingsCallback);
                return displaySettingsTab;
            case 2:
                // This page receives no camera and no callback.
                RecordSettingsFragment recordSettingsTab = new RecordSettingsFragment();
                return recordSettingsTab;
            case 3:
                AdvanceSettingFragment advanceSettingTab = new AdvanceSettingFragment();
                if (mCurrentlyConnectedWifiCameraObject != null)
                    advanceSettingTab.setData(mCurrentlyConnectedWifiCameraObject, mResolutionCallback);
                else if (mCurrentlyConnectedUsbCameraObject != null)
                    advanceSettingTab.setData(mCurrentlyConnectedUsbCameraObject, mResolutionCallback);

                return advanceSettingTab;
            // Positions past 3 have no page.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numTabs;
    }
}
