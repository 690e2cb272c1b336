/*
 * Shows a tabbed camera settings dialog whose pages come from ViewPagerSettingsAdapter, fed with
 * the camera model and callbacks passed to one of the two setData overloads. setData has to run
 * before the view is created, because getReferences reads those fields when it builds the adapter.
 * The tab strip and the pager are linked both ways, so changing either one moves the other. The
 * done button, or clickDoneButton called by the host, tells the camera and display callbacks that
 * the selection is finished and then dismisses the dialog. onStart sets the width to part of the
 * screen only on low-density displays.
 */
package com.alnorex.sphere3.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.ViewPagerSettingsAdapter;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.widget.CustomViewpager;
import com.google.android.material.tabs.TabLayout;

public class SettingsDialogFragment extends CoreBaseDialogFragment implements View.OnClickListener {


    // WiFi Camera
    private WiFiCamera mCurrentlyConnectedWifiCameraObject;
    //USB Camera
    private UsbCamera mCurrentlyConnectedUsbCameraObject;

    /**
     * These callbacks are set only through setData and are used by the adapter and by onClick, so
     * they must be assigned before the dialog is shown.
     */
    private CameraSettingCallback mCameraSettingCallback;
    private ResolutionCallback mResolutionCallback;
    private DisplaySettingsCallback mDisplaySettingsCallback;

    /**
     * Kept as a field so that clickDoneButton can send a programmatic tap through the same onClick
     * path as a real one.
     */
    private Button mDoneBtn;

    /**
     * The USB field is left as it is, so if both overloads have been called, getReferences uses
     * the Wi-Fi camera.
     */
    public void setData(WiFiCamera modelWiFiCamera, CameraSettingCallback cameraSettingCallback, ResolutionCallback resolutionCallback, DisplaySettingsCallback displaySettingsCallback) {
        mCurrentlyConnectedWifiCameraObject = modelWiFiCamera;
        mCameraSettingCallback = cameraSettingCallback;
        mResolutionCallback = resolutionCallback;
        mDisplaySettingsCallback = displaySettingsCallback;
    }

    /**
     * The USB camera is used only when no Wi-Fi camera is stored.
     */
    public void setData(UsbCamera modelWiFiCamera, CameraSettingCallback cameraSettingCallback, ResolutionCallback resolutionCallback, DisplaySettingsCallback displaySettingsCallback) {
        mCurrentlyConnectedUsbCameraObject = modelWiFiCamera;
        mCameraSettingCallback = cameraSettingCallback;
        mResolutionCallback = resolutionCallback;
        mDisplaySettingsCallback = displaySettingsCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_settings_dialog, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Sizes the window to its content instead of the theme's default size; onStart may later
        // replace the width on low-density screens.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int theme = android.R.style.Theme_DeviceDefault_Light;
        setStyle(DialogFragment.STYLE_NORMAL, theme);

        getReferences(view);
    }

    private void getReferences(View view) {

        final TabLayout mTabLayout = (TabLayout) view.findViewById(R.id.layout_tabs);
        final CustomViewpager viewPager = (CustomViewpager) view.findViewById(R.id.tab_container);
        mDoneBtn = (Button) view.findViewById(R.id.btn_settings_done);
        mDoneBtn.setOnClickListener(this);

        // The page count is read from the tabs declared in the layout, so the pager has one page
        // per tab.
        final ViewPagerSettingsAdapter adapter = new ViewPagerSettingsAdapter(getChildFragmentManager(), mTabLayout.getTabCount(), mResolutionCallback);

        // With neither camera set, the adapter gets no camera data or setting callbacks, only the
        // resolution callback passed to its constructor.
        if (mCurrentlyConnectedWifiCameraObject != null) {
            adapter.setData(mCurrentlyConnectedWifiCameraObject, mDisplaySettingsCallback, mCameraSettingCallback);

        } else if (mCurrentlyConnectedUsbCameraObject != null) {
            adapter.setData(mCurrentlyConnectedUsbCameraObject, mDisplaySettingsCallback, mCameraSettingCallback);
        }

        viewPager.setAdapter(adapter);
        // Swipes update the selected tab; the listener below covers the other direction, where a
        // tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(mTabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onClick(View view) {

        // This runs for every click, before the id check, so the loader is dismissed even when the
        // view is not the done button.
        mCameraSettingCallback.dismissCameraSettingLoader();
        switch (view.getId()) {

            case R.id.btn_settings_done:

                mDisplaySettingsCallback.selectionDone();
                // The callback is told before dismiss, while the fragment is still attached.
                dismiss();
                break;
        }
    }

    /**
     * Works only after the view exists, since mDoneBtn is assigned in getReferences.
     */
    public void clickDoneButton() {
        onClick(mDoneBtn);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only low-density screens get a dialog width relative to the screen
        Resources res = Resources.getSystem();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Screens above 200 dpi keep the WRAP_CONTENT width set in onViewCreated. Example: at 160
        // dpi on a screen 1280 pixels wide, the dialog becomes 1280 × 0.4 = 512 pixels wide.
        if (metrics.densityDpi > 200) {
            return;
        }

        Dialog dlg = getDialog();
        if (dlg == null) {
            return;
        }

        final Window dlgWindow = dlg.getWindow();
        if (dlgWindow == null) {
            return;
        }

        final Point screenSize = getScreenSize();
        WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
        // The int cast truncates, so 1366 × 0.4 = 546.4 becomes 546.
        layoutParams.width = (int) (screenSize.x * 0.4);
        dlgWindow.setAttributes(layoutParams);
    }

    private Point getScreenSize() {
        // requireActivity throws if the fragment is not attached; getSize fills the point with the
        // default display's width and height in pixels.
        final WindowManager windowManager = requireActivity().getWindowManager();
        final Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }


}
