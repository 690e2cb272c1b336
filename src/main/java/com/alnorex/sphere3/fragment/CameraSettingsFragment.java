/*
 * Shows and edits the settings of a connected WiFi or USB camera: resolution, capture mode, image
 * frequency, and brightness, contrast and exposure in automatic or manual form. The host passes in
 * a camera and two callbacks through setData before the view exists. onViewCreated then binds the
 * views and starts a background load of a CameraSettingsInfo, reusing the copy cached on
 * CoreApplication when there is one, and posts back to the main thread to fill the views and
 * attach listeners. That single cameraInfo object is shared by the loader thread, the UI
 * listeners, short-lived writer threads and a local broadcast receiver that moves camera-reported
 * values into the sliders. Drop-down choices pass through onClick, which records the list kind in
 * mState, and then onItemClick, which applies the chosen entry; auto-adjust choices persist in
 * CameraSettingSharedPref, and cameraInfo is stored back on the application in onPause.
 */
package com.alnorex.sphere3.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.misc.CameraSettingsInfo;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.util.CameraUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The fragment is itself the click listener of the resolution, mode and frequency views and the
 * item listener of every popup it opens, so both callbacks must tell the cases apart: onClick by
 * view id and onItemClick by mState.
 */
public class CameraSettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CameraSettingsFragment.class.getSimpleName();
    /**
     * Shared settings object: assigned on the loader thread, then read and written on the main
     * thread, on writer threads and in the receiver. It stays null until the first load finishes,
     * which is why the receiver checks for null.
     */
    CameraSettingsInfo cameraInfo;

    /**
     * Values for mState. onClick stores one of them just before opening a popup, and onItemClick
     * switches on it to decide what the clicked position means.
     */
    private static final int CAMERA_NAME_ID = 1;
    private static final int CAMERA_RESOLUTION_ID = 2;
    private static final int CAMERA_MODE_ID = 3;
    private static final int CAMERA_IMAGE_FREQUENCY_ID = 4;
    private static final int RESOLUTION_TIMER = 5000;

    /*-- Camera Settings References --*/
    private TextView mSpinnerCameraName;
    private TextView mSpinnerResolution;
    private TextView mSpinnerCameraMode;
    private TextView mSpinnerImageFrequency;

    /**
     * Holds the most recently opened popup; onItemClick dismisses this instance once a choice is
     * applied.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * One non-cancelable dialog shared by the USB resolution change and the mode-change
     * confirmation; each caller sets its own message before showing it.
     */
    private ProgressDialog mProgressDialogForResolution;
    /**
     * Keys are the internal English mode names, the same strings as in mCameraModeRefTable. Values
     * are the localized labels shown to the user.
     */
    private Map<String, String> cameraModeResStrs;

    Dialog mAlertMsgDialog;

    /*-- Camera Objects --*/
    private WiFiCamera mCurrentlyConnectedWifiCameraObject;
    private UsbCamera mCurrentlyConnectedUsbCameraObject;
    private ResolutionCallback mResolutionCallback;
    private CameraSettingCallback mCameraSettingCallback;
    private int resolutionReconnectCount = 0;

    private LinearLayout modeLayout, freqencyLayout;
    private View lineView;
    /**
     * Records which drop-down is open; meaningful only between an onClick and the onItemClick that
     * follows it.
     */
    private int mState;
    /**
     * The position of a name in this list is the WiFi camera's numeric mode, for example 0 for
     * "Text" and 6 for "Normal Mode". USB reads shift the number down by one before indexing.
     */
    private ArrayList<String> mCameraModeRefTable = new ArrayList<>();
    /**
     * Internal mode names reported by the camera, or defaultModeList when it reports none. Popup
     * positions index this array directly, so its order must match the translated list that is
     * displayed.
     */
    private String[] mSupportedCameraModeList;
    private String[] defaultModeList;
    /**
     * Display labels from resources. Entry 0 corresponds to stored frequency 1 and entry 1 to
     * frequency 2 when the current value is shown.
     */
    private String[] mCameraImageFrequency;
    private Timer mTimer;

    private View manualLayout;
    private Switch mChangeSettings, mBrightnessSettings, mContrastSettings, mExposureSettings;
    private TextView mTxtManually;
    private Button mBtnExpandManually;
    private SeekBar mBrightnessSeekBar, mContrastSeekBar, mExposureSeekBar;

    public CameraSettingsFragment() {
    }

    /**
     * Must run before onViewCreated, because cameraSettings picks the camera kind and the
     * callbacks from these fields. The USB field is left as it was.
     */
    public void setData(WiFiCamera wiFiCamera, ResolutionCallback resolutionCallback, CameraSettingCallback cameraSettingCallback) {
        mCurrentlyConnectedWifiCameraObject = wiFiCamera;
        mResolutionCallback = resolutionCallback;
        mCameraSettingCallback = cameraSettingCallback;
    }

    /**
     * USB counterpart of the overload above; it has the same ordering rule and leaves the WiFi
     * field unchanged.
     */
    public void setData(UsbCamera usbCamera, ResolutionCallback resolutionCallback, CameraSettingCallback cameraSettingCallback) {
        mCurrentlyConnectedUsbCameraObject = usbCamera;
        mResolutionCallback = resolutionCallback;
        mCameraSettingCallback = cameraSettingCallback;
    }

    /**
     * Builds the name-to-label map once per fragment instance. Labels come from string resources,
     * so the fragment must be attached, which it is by onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create translation map
        cameraModeResStrs = new HashMap<String, String>();
        cameraModeResStrs.put("Text", this.getString(R.string.text_mode));
        cameraModeResStrs.put("Graphic", this.getString(R.string.graphic_mode));
        cameraModeResStrs.put("Motion", this.getString(R.string.motion_mode));
        cameraModeResStrs.put("Microscope", this.getString(R.string.microscope_mode));
        cameraModeResStrs.put("Macro", this.getString(R.string.macro_mode));
        cameraModeResStrs.put("Infinite", this.getString(R.string.infinite_mode));
        cameraModeResStrs.put("Normal Mode", this.getString(R.string.normal_mode));
        cameraModeResStrs.put("High Quality", this.getString(R.string.high_quality_mode));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getReferences(view);

        cameraSettings(view);
    }

    /**
     * Hides the host's loading indicator and starts listening for setting updates. The receiver is
     * registered here and unregistered in onPause, so broadcasts are handled only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mCameraSettingCallback != null) {
            mCameraSettingCallback.dismissCameraSettingLoader();
        }

        LocalBroadcastManager.getInstance(CoreApplication.getContext()).registerReceiver(mUpdateReceiver,
                new IntentFilter("com.alnorex.sphere3.ACTION_UPDATE"));
    }

    /**
     * Caching cameraInfo lets the next cameraSettings call skip rebuilding it. WiFi cameras then
     * skip updateInfo entirely.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Keep the current settings in the application object
        CoreApplication.getsInstance().setCameraSettingsInfo(cameraInfo);

        //Unregister Receiver
        LocalBroadcastManager.getInstance(CoreApplication.getContext()).unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the camera settings in the background and fills the views with them.
     *
     * @param view Inflated View for this fragment.
     */
    private void cameraSettings(View view) {
        // Camera I/O (updateInfo, setExposureMode) runs on a worker thread so it does not block
        // the main thread. All view work is posted back to the main looper further down.
        new Thread(() -> {
            cameraInfo = CoreApplication.getsInstance().getCameraSettingsInfo();

            // When no cache exists, the settings are built from whichever camera setData supplied,
            // checking WiFi first. One of the two must be set on this path.
            if (cameraInfo == null) {
                if (mCurrentlyConnectedWifiCameraObject != null) {
                    cameraInfo = new CameraSettingsInfo(mCurrentlyConnectedWifiCameraObject);
                } else if (mCurrentlyConnectedUsbCameraObject != null) {
                    cameraInfo = new CameraSettingsInfo(mCurrentlyConnectedUsbCameraObject);
                }

                // On an IOException the thread ends before anything is posted. The views then keep
                // no data and no click listeners, and the cache stays empty.
                try {
                    cameraInfo.updateInfo();
                } catch (IOException e) {
                    return;
                }
                CoreApplication.getsInstance().setCameraSettingsInfo(cameraInfo);
            }

            // USB settings are refreshed from the device on every load, even when a cached copy
            // exists. WiFi relies on the cache as it is.
            if (mCurrentlyConnectedUsbCameraObject != null) {
                try {
                    cameraInfo.updateInfo();
                } catch (IOException e) {
                    return;
                }
            }

            Log.d(TAG, cameraInfo.toString());

            // WiFi forces exposure mode 0 and writes only when the value differs. USB always
            // writes exposure mode 1. Write failures are ignored and loading continues.
            if (mCurrentlyConnectedWifiCameraObject != null) {
                if (cameraInfo.getExposureMode() != 0) {
                    try {
                        cameraInfo.setExposureMode(0);
                    } catch (IOException ignored) {
                    }
                }
            } else if (mCurrentlyConnectedUsbCameraObject != null) {
                try {
                    cameraInfo.setExposureMode(1);
                } catch (IOException ignored) {
                }
            }

            // Everything from here runs on the main thread, because views may only be touched
            // there.
            new Handler(Looper.getMainLooper()).post(() -> {
                mSupportedCameraModeList = cameraInfo.getModes();

                // A null or empty mode list from the camera falls back to the resource default, so
                // later code can index position 0.
                if (mSupportedCameraModeList == null || mSupportedCameraModeList.length <= 0) {
                    mSupportedCameraModeList = defaultModeList;
                }

                // Stores the object again after the exposure-mode change above, so the cache
                // reflects it.
                CoreApplication.getsInstance().setCameraSettingsInfo(cameraInfo);

                // Click listeners are attached only after loading has succeeded, so onClick never
                // runs with a null cameraInfo or mode list.
                mSpinnerResolution.setOnClickListener(CameraSettingsFragment.this);
                mSpinnerCameraMode.setOnClickListener(CameraSettingsFragment.this);
                mSpinnerImageFrequency.setOnClickListener(CameraSettingsFragment.this);

                mSpinnerCameraName.setText(cameraInfo.getCameraModel().modelName());

                // WiFi resolution is looked up from the camera's current resolution value. When
                // the lookup returns null, the first list entry is shown. An empty list skips this
                // branch.
                if (mCurrentlyConnectedWifiCameraObject != null && cameraInfo.getResolutionList().length > 0) {
                    String res = cameraInfo.getResolutionBasedOnIndexIndex(cameraInfo.getResolutionValue());

                    if (res != null) {
                        mSpinnerResolution.setText(res);
                    } else {
                        mSpinnerResolution.setText(cameraInfo.getResolutionList()[0]);
                    }
                } else if (mCurrentlyConnectedUsbCameraObject != null) {
                    // These two USB models hide the mode and frequency rows and the divider line
                    // between them.
                    if (mCurrentlyConnectedUsbCameraObject.getCameraModel().equals(CameraModel.U50) || mCurrentlyConnectedUsbCameraObject.getCameraModel().equals(CameraModel.U70_PLUS)) {
                        modeLayout.setVisibility(View.GONE);
                        freqencyLayout.setVisibility(View.GONE);
                        lineView.setVisibility(View.GONE);
                    }
                    // The USB resolution shown is the one saved per camera model in preferences,
                    // passed through correctUsbResolutionString before display.
                    String currentResolutionString = CameraSettingSharedPref.instance().getCameraResolution(mCurrentlyConnectedUsbCameraObject.getCameraModel());
                    String correctResolutionString = cameraInfo.correctUsbResolutionString(currentResolutionString);
                    mSpinnerResolution.setText(correctResolutionString);
                }

                int currentCameraMode = cameraInfo.getCameraMode();

                int currentImageFrequency = cameraInfo.getCameraImageFrequency();

                if (mCurrentlyConnectedWifiCameraObject != null) {
                    String mode = "";

                    // WiFi mode number indexes the reference table directly, for example 3 gives
                    // "Microscope". A number outside the table leaves mode as "", which is never
                    // in the supported list, so the first supported mode is shown instead.
                    if (currentCameraMode < mCameraModeRefTable.size()) {
                        mode = mCameraModeRefTable.get(currentCameraMode);
                    }

                    if (mSupportedCameraModeList != null) {
                        if (!Arrays.asList(mSupportedCameraModeList).contains(mode)) {
                            setSpinnerCameraModeText(mSupportedCameraModeList[0]);
                        } else {
                            setSpinnerCameraModeText(mode);
                        }
                    }
                } else if (mCurrentlyConnectedUsbCameraObject != null) {
                    String mode = "";

                    // USB mode numbers are read one lower, with 0 treated like 1. For example 3
                    // gives index 2, "Motion", and both 0 and 1 give "Text".
                    if (currentCameraMode - 1 < mCameraModeRefTable.size()) {
                        mode = mCameraModeRefTable.get((currentCameraMode == 0) ? 0 : (currentCameraMode - 1));
                    }

                    if (mSupportedCameraModeList != null) {
                        if (!Arrays.asList(mSupportedCameraModeList).contains(mode)) {
                            setSpinnerCameraModeText(mSupportedCameraModeList[0]);
                        } else {
                            setSpinnerCameraModeText(mode);
                        }
                    }
                }

                // Frequency 2 shows the second label. Frequency 1 and every other value show the
                // first label.
                if (currentImageFrequency == 1) {
                    mSpinnerImageFrequency.setText(mCameraImageFrequency[0]);
                } else if (currentImageFrequency == 2) {
                    mSpinnerImageFrequency.setText(mCameraImageFrequency[1]);
                } else {
                    mSpinnerImageFrequency.setText(mCameraImageFrequency[0]);
                }

                // Turning auto brightness on moves the slider to the 0–100 midpoint 50 and writes
                // that midpoint, passed with the camera's brightness range to convertRangeValue.
                // It then locks the slider and saves the choice. Turning it off only unlocks the
                // slider and saves. The write runs on the main thread.
                mBrightnessSettings.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    cameraInfo.setAutoBrightness(isChecked);

                    if (isChecked) {
                        mBrightnessSeekBar.setProgress(50);
                        try {
                            cameraInfo.setBrightness(CameraUtils.convertRangeValue(50,
                                    new int[]{0, 100},
                                    cameraInfo.getBrightnessRange()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mBrightnessSeekBar.setEnabled(false);
                        CameraSettingSharedPref.instance().setAutoAdjustBrightness(true);
                    } else {
                        mBrightnessSeekBar.setEnabled(true);
                        CameraSettingSharedPref.instance().setAutoAdjustBrightness(false);
                    }
                });

                // Same behavior as the brightness switch, applied to contrast.
                mContrastSettings.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    cameraInfo.setAutoContrast(isChecked);

                    if (isChecked) {
                        mContrastSeekBar.setProgress(50);
                        try {
                            cameraInfo.setContrast(CameraUtils.convertRangeValue(50,
                                    new int[]{0, 100},
                                    cameraInfo.getContrastRange()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mContrastSeekBar.setEnabled(false);
                        CameraSettingSharedPref.instance().setAutoAdjustContrast(true);
                    } else {
                        mContrastSeekBar.setEnabled(true);
                        CameraSettingSharedPref.instance().setAutoAdjustContrast(false);
                    }
                });

                // Same behavior as the brightness switch, applied to exposure value.
                mExposureSettings.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    cameraInfo.setAutoExposure(isChecked);

                    if (isChecked) {
                        mExposureSeekBar.setProgress(50);
                        try {
                            cameraInfo.setExposureValue(CameraUtils.convertRangeValue(50,
                                    new int[]{0, 100},
                                    cameraInfo.getExposureRange()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mExposureSeekBar.setEnabled(false);
                        CameraSettingSharedPref.instance().setAutoAdjustExposure(true);
                    } else {
                        mExposureSeekBar.setEnabled(true);
                        CameraSettingSharedPref.instance().setAutoAdjustExposure(false);
                    }
                });

                // Initial slider positions come from the camera values and ranges converted to the
                // 0–100 scale. They are set before the seek listeners below are attached.
                if (mCurrentlyConnectedWifiCameraObject != null) {
                    mBrightnessSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getBrightness(),
                            cameraInfo.getBrightnessRange(),
                            new int[]{0, 100}));
                    mContrastSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getContrast(),
                            cameraInfo.getContrastRange(),
                            new int[]{0, 100}));
                    mExposureSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getExposureValue(),
                            cameraInfo.getExposureRange(),
                            new int[]{0, 100}));
                }

                if (mCurrentlyConnectedUsbCameraObject != null) {
                    mBrightnessSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getBrightness(),
                            cameraInfo.getBrightnessRange(),
                            new int[]{0, 100}));
                    mContrastSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getContrast(),
                            cameraInfo.getContrastRange(),
                            new int[]{0, 100}));
                    mExposureSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getExposureValue(),
                            cameraInfo.getExposureRange(),
                            new int[]{0, 100}));
                }

                // Only releasing the slider writes to the camera, so a drag produces one write.
                // The progress is read on the main thread and captured by the lambda, and the
                // write runs on a new thread.
                mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        new Thread(() -> {
                            try {
                                cameraInfo.setBrightness(CameraUtils.convertRangeValue(progress,
                                        new int[]{0, 100},
                                        cameraInfo.getBrightnessRange()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                });

                // Same release-only write as brightness, for contrast.
                mContrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        new Thread(() -> {
                            try {
                                cameraInfo.setContrast(CameraUtils.convertRangeValue(progress,
                                        new int[]{0, 100},
                                        cameraInfo.getContrastRange()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                });

                // Same release-only write as brightness, for exposure value.
                mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        new Thread(() -> {
                            try {
                                cameraInfo.setExposureValue(CameraUtils.convertRangeValue(progress,
                                        new int[]{0, 100},
                                        cameraInfo.getExposureRange()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                });

                // setChecked runs before the listener on the next lines is attached, so it
                // triggers no callback. updateAutoSettings is called explicitly instead.
                mChangeSettings.setChecked(CameraSettingSharedPref.instance().getAutoAdjustValues());
                // This comes after the three per-setting switch listeners are attached, so when
                // manual mode restores their saved states, any state change reaches those
                // listeners.
                updateAutoSettings(CameraSettingSharedPref.instance().getAutoAdjustValues());
                mChangeSettings.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateAutoSettings(isChecked);
                });
            });
        }).start();
    }

    /**
     * Binds views, loads resource arrays and fills the mode reference table. It runs in
     * onViewCreated before cameraSettings, whose posted work uses all of these.
     */
    private void getReferences(View view) {

        // The order is significant: each name's index is the numeric camera mode used in reads and
        // writes.
        mCameraModeRefTable.add("Text");
        mCameraModeRefTable.add("Graphic");
        mCameraModeRefTable.add("Motion");
        mCameraModeRefTable.add("Microscope");
        mCameraModeRefTable.add("Macro");
        mCameraModeRefTable.add("Infinite");
        mCameraModeRefTable.add("Normal Mode");
        mCameraModeRefTable.add("High Quality");

        mSpinnerCameraName = view.findViewById(R.id.spinner_camera_name);
        mSpinnerResolution = view.findViewById(R.id.spinner_resolution);
        mSpinnerCameraMode = view.findViewById(R.id.spinner_camera_mode);
        mSpinnerImageFrequency = view.findViewById(R.id.spinner_image_frequency);
        manualLayout = view.findViewById(R.id.layout_manual_settings);

        mBtnExpandManually = view.findViewById(R.id.btn_manually_expand);
        mChangeSettings = view.findViewById(R.id.switch_mode);
        mBrightnessSettings = view.findViewById(R.id.switch_brightness);
        mContrastSettings = view.findViewById(R.id.switch_contrast);
        mExposureSettings = view.findViewById(R.id.switch_exposure);

        mBrightnessSeekBar = view.findViewById(R.id.seekbar_brightness);
        mContrastSeekBar = view.findViewById(R.id.seekbar_contrast);
        mExposureSeekBar = view.findViewById(R.id.seekbar_exposure);
        modeLayout = view.findViewById(R.id.mode_lyt);
        freqencyLayout = view.findViewById(R.id.freq_lyt);
        lineView = view.findViewById(R.id.line_view);
        mTxtManually = view.findViewById(R.id.txt_manually);

        // defaultModeList is used only when the camera reports no modes. mCameraImageFrequency
        // supplies both the popup entries and the displayed labels.
        defaultModeList = getResources().getStringArray(R.array.camera_mode_spinner);
        mCameraImageFrequency = getResources().getStringArray(R.array.camera_image_frequency);

        mTimer = new Timer();

        // Created with the fragment's context and made non-cancelable, so the user cannot close it
        // while a resolution change is in progress; it is closed by a delayed handler.
        mProgressDialogForResolution = new ProgressDialog(getContext());
        mProgressDialogForResolution.setMessage(getString(R.string.set_resolution_message));
        mProgressDialogForResolution.setCancelable(false);

        mBrightnessSeekBar.setEnabled(true);
        mContrastSeekBar.setEnabled(true);
        mExposureSeekBar.setEnabled(true);
    }

    /**
     * Sets mState first and then opens the popup; onItemClick depends on that order to know what
     * the clicked position refers to.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinner_camera_mode:
                mState = CAMERA_MODE_ID;
                // The popup shows translated labels, but clicked positions index the untranslated
                // mSupportedCameraModeList, which has the same order.
                displayDropDown(getTranslatedCameraModes(mSupportedCameraModeList), mSpinnerCameraMode);
                break;
            case R.id.spinner_image_frequency:
                mState = CAMERA_IMAGE_FREQUENCY_ID;
                displayDropDown(mCameraImageFrequency, mSpinnerImageFrequency);
                break;
            case R.id.spinner_resolution:
                mState = CAMERA_RESOLUTION_ID;
                displayDropDown(cameraInfo.getResolutionList(), mSpinnerResolution);
                break;
            case R.id.spinner_camera_name:
                mState = CAMERA_NAME_ID;
                displayDropDown(cameraInfo.getResolutionList(), mSpinnerCameraName);
                break;
        }
    }

    // Helper method. Translates an array of strings and returns them as another array.
    // translations MUST exist in map otherwise it will come back as null
    private String[] getTranslatedCameraModes(String[] stringsToTranslate) {
        String[] translatedStrings = new String[stringsToTranslate.length];
        for (int i = 0; i < stringsToTranslate.length; i++) {
            translatedStrings[i] =  cameraModeResStrs.get(stringsToTranslate[i]);
        }
        return translatedStrings;
    }

    /**
     * Does nothing when the fragment has no context, for example after detach. Each call replaces
     * listPopupWindow with a new modal popup anchored under the given view.
     */
    private void displayDropDown(String[] list, View anchor) {
        if (getContext() != null) {
            listPopupWindow = new ListPopupWindow(getContext());
            listPopupWindow.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_item, R.id.txt_spinner_title, list));
            listPopupWindow.setAnchorView(anchor);
            listPopupWindow.setContentWidth(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            listPopupWindow.setVerticalOffset(10);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(this);
            listPopupWindow.show();

            // The background drawable is applied after show.
            listPopupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_view_background));
        }
    }

    /**
     * The position is an index into the same array passed to displayDropDown for the current
     * mState.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mState) {
            case CAMERA_NAME_ID:
                mSpinnerCameraName.setText(cameraInfo.getResolutionList()[position]);
                listPopupWindow.dismiss();
                break;
            // The resolution text is updated before any check, so it changes even on paths that
            // return early.
            case CAMERA_RESOLUTION_ID:
                mSpinnerResolution.setText(cameraInfo.getResolutionList()[position]);
                if (mCurrentlyConnectedWifiCameraObject != null) {
                    String oldResolutionIndex = cameraInfo.getResolutionValue();
                    String resolutionIndex = cameraInfo.getResolutionIndex(cameraInfo.getResolutionList()[position]);

                    // When the camera has no index for the chosen label, the position itself is
                    // used, for example position 2 becomes "2".
                    if (Strings.isNullOrEmpty(resolutionIndex)) {
                        resolutionIndex = position + "";
                    }

                    // Nothing is sent when the current value is unknown or when the choice matches
                    // it.
                    if (Strings.isNullOrEmpty(oldResolutionIndex)) {
                        return;
                    } else if (resolutionIndex.equals(oldResolutionIndex)) {
                        return;
                    }

                    // The host is told to expect a reconnection before the write starts, because
                    // the WiFi camera reconnects after a resolution change. The write and the
                    // cache update then run on a background thread.
                    mResolutionCallback.expectReconnection();
                    String finalResolutionIndex = resolutionIndex;
                    new Thread(() -> {
                        try {
                            cameraInfo.setResolutionValue(finalResolutionIndex);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        CoreApplication.getsInstance().setCameraSettingsInfo(cameraInfo);
                    }).start();
                } else if (mCurrentlyConnectedUsbCameraObject != null) {
                    // USB path: shows the dialog, restarts the player at the chosen resolution,
                    // updates the camera object and saves the choice per camera model.
                    mProgressDialogForResolution.show();

                    //Update resolution info
                    mResolutionCallback.restartUsbPlayer(cameraInfo.getResolutionList()[position]);
                    mCurrentlyConnectedUsbCameraObject.setResolution(cameraInfo.getResolutionList()[position]);
                    CameraSettingSharedPref.instance().setCameraResolution(mCurrentlyConnectedUsbCameraObject.getCameraModel(), cameraInfo.getResolutionList()[position]);

                    // Dismiss the progress dialog after a fixed delay
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (mProgressDialogForResolution != null && mProgressDialogForResolution.isShowing()) {
                            try{
                                mProgressDialogForResolution.dismiss();
                            } catch (IllegalArgumentException e) {
                                Log.d(TAG, "Dialog does not attach to window manager.");
                            }
                        }
                    }, 2000);
                }

                listPopupWindow.dismiss();
                break;
            case CAMERA_MODE_ID:
                // The displayed mode changes right away; the camera is updated later.
                setSpinnerCameraModeText(mSupportedCameraModeList[position]);

                // USB mode changes need confirmation. usbMode is the name's index in the reference
                // table, for example "Graphic" gives 1, or 0 when the name is not found. The
                // dialog applies it.
                if (mCurrentlyConnectedUsbCameraObject != null) {
                    int usbMode = 0;
                    if (mCameraModeRefTable.contains(mSupportedCameraModeList[position])) {
                        usbMode = mCameraModeRefTable.indexOf(mSupportedCameraModeList[position]);
                    }
                    showErrorDialog(getString(R.string.cam_mode_change_restart_message), usbMode, getString(R.string.next));
                    return;
                }

                // WiFi target mode is the name's index in the reference table, for example "Macro"
                // gives 4. A name not in the table gives 0.
                int newMode = 0;
                if (mCurrentlyConnectedWifiCameraObject != null
                        && mCameraModeRefTable.contains(mSupportedCameraModeList[position])) {
                    newMode = mCameraModeRefTable.indexOf(mSupportedCameraModeList[position]);
                }

                // Choosing the current mode returns without writing.
                if (newMode == cameraInfo.getCameraMode()) {
                    return;
                }

                listPopupWindow.dismiss();
                // As with resolution, the host is warned of a reconnection before the background
                // write of the new mode.
                if (mCurrentlyConnectedWifiCameraObject != null) {
                    mResolutionCallback.expectReconnection();
                    int finalNewMode = newMode;
                    new Thread(() -> {
                        try {
                            cameraInfo.setCameraMode(finalNewMode);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
                break;
            case CAMERA_IMAGE_FREQUENCY_ID:
                // WiFi: position 0 gives 1, position 1 gives 2, and any other gives 0. USB:
                // position 1 keeps 1 and every other position gives 0. With no camera the value is
                // 0.
                int frequency = 1;
                mSpinnerImageFrequency.setText(mCameraImageFrequency[position]);
                if(mCurrentlyConnectedWifiCameraObject != null){
                    if (!mCameraImageFrequency[position].equals(mCameraImageFrequency[0])) {
                        if (mCameraImageFrequency[position].equals(mCameraImageFrequency[1])) {
                            frequency = 2;
                        } else{
                            frequency = 0;
                        }
                    }
                } else if (mCurrentlyConnectedUsbCameraObject != null){
                    if (mCameraImageFrequency[position].equals(mCameraImageFrequency[0]) ||
                            !mCameraImageFrequency[position].equals(mCameraImageFrequency[1])) {
                        frequency = 0;
                    }
                } else {
                    frequency = 0;
                }

                // Unlike resolution and mode, this write runs on the main thread. It is then
                // cached on the application.
                try {
                    cameraInfo.setCameraImageFrequency(frequency);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CoreApplication.getsInstance().setCameraSettingsInfo(cameraInfo);

                listPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Confirmation dialog for a USB mode change. modeValue is written only when the user confirms,
     * and msg labels the confirm button.
     */
    private void showErrorDialog(String message, int modeValue, String msg) {
        mAlertMsgDialog = new Dialog(getActivity());
        LayoutInflater dialogInflater = getLayoutInflater();
        View errorView = dialogInflater.inflate(R.layout.layout_alert_msg_dialog, null);
        mAlertMsgDialog.setContentView(errorView);
        mAlertMsgDialog.setCancelable(false);

        TextView txtMsg = errorView.findViewById(R.id.txt_modal_message);
        txtMsg.setText(message);

        Button doneBtn = errorView.findViewById(R.id.btn_done);
        doneBtn.setText(msg);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm: the host enters setting mode, the dialog closes and the progress
                // dialog shows the mode message. The mode is then written immediately on the main
                // thread.
                mCameraSettingCallback.startSettingMode();

                mAlertMsgDialog.dismiss();

                if(mProgressDialogForResolution == null){
                    mProgressDialogForResolution = new ProgressDialog(getContext());
                }

                mProgressDialogForResolution.setMessage(getString(R.string.set_mode_message));
                mProgressDialogForResolution.show();

                // After 3000 ms the progress dialog closes, ignoring the case where its window is
                // gone, and the host is asked to leave fullscreen.
                new Handler().postDelayed(() -> {
                    if (mProgressDialogForResolution != null && mProgressDialogForResolution.isShowing()) {
                        try{
                            mProgressDialogForResolution.dismiss();
                        } catch (IllegalArgumentException e) {
                            Log.d(TAG, "Dialog does not attach to window manager.");
                        }
                    }

                    mCameraSettingCallback.exitFullscreen();
                }, 3000);

                // Skips the write when no settings are loaded.
                if (cameraInfo != null) {
                    try {
                        cameraInfo.setCameraMode(modeValue);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Cancel only closes the dialog, and nothing is written to the camera.
        Button cancelBtn = errorView.findViewById(R.id.btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertMsgDialog.dismiss();
            }
        });

        mAlertMsgDialog.show();
    }

    /**
     * Switches between auto and manual adjustment, saving the choice in preferences. It is called
     * at load time and from the main switch.
     */
    private void updateAutoSettings(boolean isChecked) {

        if (isChecked) {
            manualLayout.setVisibility(View.GONE);
            mTxtManually.setTextColor(getResources().getColor(R.color.button_disabled_text_color));
            mBtnExpandManually.setBackground(getResources().getDrawable(R.drawable.ic_grey_arrow_up));
            CameraSettingSharedPref.instance().setAutoAdjustValues(true);

            // Auto mode resets all three sliders to 50 and writes the converted midpoints,
            // provided a camera was supplied.
            if (mCurrentlyConnectedWifiCameraObject != null || mCurrentlyConnectedUsbCameraObject != null) {
                mBrightnessSeekBar.setProgress(50);
                mContrastSeekBar.setProgress(50);
                mExposureSeekBar.setProgress(50);

                // All three writes share one try block, so a failure on brightness skips contrast
                // and exposure. The writes run on the calling main thread.
                try {
                    cameraInfo.setBrightness(CameraUtils.convertRangeValue(mBrightnessSeekBar.getProgress(),
                            new int[]{0, 100},
                            cameraInfo.getBrightnessRange()));
                    cameraInfo.setContrast(CameraUtils.convertRangeValue(mContrastSeekBar.getProgress(),
                            new int[]{0, 100},
                            cameraInfo.getContrastRange()));
                    cameraInfo.setExposureValue(CameraUtils.convertRangeValue(mExposureSeekBar.getProgress(),
                            new int[]{0, 100},
                            cameraInfo.getExposureRange()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Manual mode shows the per-setting controls and restores each auto switch from
            // preferences.
            manualLayout.setVisibility(View.VISIBLE);
            mTxtManually.setTextColor(getResources().getColor(R.color.text_header));
            mBtnExpandManually.setBackground(getResources().getDrawable(R.drawable.ic_purple_arrow_up));
            CameraSettingSharedPref.instance().setAutoAdjustValues(false);
            // A switch's change listener runs only when its checked state actually changes, so a
            // restored state equal to the current one triggers no write.
            mBrightnessSettings.setChecked(CameraSettingSharedPref.instance().getAutoAdjustBrightness());
            mContrastSettings.setChecked(CameraSettingSharedPref.instance().getAutoAdjustContrast());
            mExposureSettings.setChecked(CameraSettingSharedPref.instance().getAutoAdjustExposure());
        }
    }

    /**
     * An unknown mode name has no map entry, so the label is set to null.
     */
    private void setSpinnerCameraModeText(String newMode) {
        String translatedMode = cameraModeResStrs.get(newMode);
        mSpinnerCameraMode.setText(translatedMode);
    }

    // Stores the reported exposure, brightness and contrast values and refreshes the sliders
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until settings are loaded. Missing extras read as 0.
            if (intent == null || cameraInfo == null) {
                return;
            }

            // The values are assigned straight to the fields, not through the setters used
            // elsewhere in this class.
            cameraInfo.exposureValue = intent.getIntExtra("exposure_value", 0);
            cameraInfo.brightness = intent.getIntExtra("brightness_value", 0);
            cameraInfo.contrast = intent.getIntExtra("contrast_value", 0);

            // Each slider is refreshed from the new value converted to the 0–100 scale. The null
            // checks cover broadcasts that arrive before the views are bound.
            if (mBrightnessSeekBar != null) {
                mBrightnessSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getBrightness(),
                        cameraInfo.getBrightnessRange(),
                        new int[]{0, 100}));
            }

            if (mContrastSeekBar != null) {
                mContrastSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getContrast(),
                        cameraInfo.getContrastRange(),
                        new int[]{0, 100}));
            }

            if (mExposureSeekBar != null) {
                mExposureSeekBar.setProgress(CameraUtils.convertRangeValue(cameraInfo.getExposureValue(),
                        cameraInfo.getExposureRange(),
                        new int[]{0, 100}));
            }
        }
    };
}
