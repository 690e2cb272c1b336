/*
 * Shows a full-screen dialog with the details of one discovered camera and lets the user rename a
 * WiFi camera, set, change or turn off its passcode, or pick the hotspot frequency of a USB
 * camera. setData must run before the view is created, because onViewCreated reads the camera's
 * type to decide which fields to fill, enable and show. Name and passcode changes run on a
 * background thread. That thread sends commands to the camera and posts its results back through a
 * main-looper Handler, which updates the progress dialog, toasts and passcode label. Closing
 * through Cancel or a finished rename dismisses the dialog and then disconnects from the camera.
 */
package com.alnorex.sphere3.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.data.WiFiFrequency;
import com.alnorex.sphere3.camera.model.AVerWiFiCamera;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.misc.EnterPasscodeNextStep;
import com.google.common.base.Strings;
import com.serenegiant.usbcameracommon.UVCCameraHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog fragment that acts as its own click listener for Cancel, Done and both passcode buttons;
 * onClick dispatches on the clicked view's id.
 */
public class CameraInfoFragment extends CoreBaseDialogFragment implements View.OnClickListener {
    public static final String TAG = CameraInfoFragment.class.getSimpleName();

    /**
     * Camera shown by this dialog, set by setData; its type (WIFI or USB) selects the binding and
     * field layout, and its wrapped object is cast to WiFiCamera or UsbCamera to match.
     */
    private DiscoveredCamera mCamera;
    /**
     * Receives the new name after a successful rename; it is called without a null check, so
     * setData must supply one before a WiFi camera is renamed.
     */
    private Callback mCallback;
    private EditText mCameraNameEditTxt;
    private EditText mCameraModelNameEditTxt;
    private EditText mCameraIpEditTxt;
    private EditText mCameraWiFiSsidEditTxt;
    private EditText mLocationEditTxt;
    private EditText mCameraMacAddrEditTxt;
    private EditText mCameraFirmwareVerEditTxt;
    /**
     * The label of this button doubles as the passcode state: onClick compares its text with the
     * turn-off string to choose between clearing the passcode and asking for a new one.
     */
    private TextView mPasscodeOnOffBtn;
    private TextView mChangePasscodeBtn;
    private Button mDeleteCameraBtn;
    private ProgressDialog mProgressDialog;

    /**
     * Tag values that record whether the hotspot spinner has already seen its first selection
     * event; the listener in bindUsbViews reads and flips them.
     */
    private static final String SPINNER_INIT_TAG = "Init";
    private static final String SPINNER_NORMAL_TAG = "";

    // UI Thread
    private Handler mUiHandler;

    /**
     * A single callback instance is handed to every passcode entry dialog this fragment opens.
     */
    private EnterPasscodeDialogFragmentCallback mEnterPasscodeDialogFragmentCallback;

    /**
     * Handler for the USB camera, opened in bindUsbViews and then given to the UsbCamera object
     * from a timer thread.
     */
    private UVCCameraHandler mCameraHandler;
    private Spinner mHotSpotFreqSpinner;

    /**
     * Must be called before the dialog is shown, since onViewCreated and the click handlers
     * dereference mCamera.
     */
    public void setData(final DiscoveredCamera camera,
                        final Callback callback) {
        mCamera = camera;
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_camera_info, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The window is stretched to fill the screen and the soft keyboard starts hidden, so it
        // does not open as the dialog appears.
        getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        getDialog().getWindow().
                setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                          LinearLayout.LayoutParams.MATCH_PARENT);

        getDialog().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initViews must run before the bind methods, because they write into the fields it looks
        // up and use the spinner adapter it installs.
        initViews(view);

        // Only WIFI and USB are handled here; for any other type no values are bound into the
        // fields.
        switch (mCamera.type()) {
            case WIFI: {
                bindWiFiViews(view, (WiFiCamera) mCamera.averCameraObj());
            }
            break;
            case USB: {
                bindUsbViews(view, (UsbCamera) mCamera.averCameraObj());
            }
            break;
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        mDeleteCameraBtn.setOnClickListener(this);

        // Created on the main thread here, so the background threads started later from button
        // clicks can post their results back to the UI.
        mUiHandler = new Handler(Looper.getMainLooper());
        mEnterPasscodeDialogFragmentCallback = new EnterPasscodeDialogFragmentCallback();
    }

    private void initViews(View view) {
        mDeleteCameraBtn = view.findViewById(R.id.btn_camera_info_delete);
        mDeleteCameraBtn.setVisibility(View.INVISIBLE);
        mCameraNameEditTxt = view.findViewById(R.id.edit_txt_camera_info_camera_name);
        mPasscodeOnOffBtn = view.findViewById(R.id.btn_camera_info_passcode_on_off);
        mChangePasscodeBtn = view.findViewById(R.id.btn_camera_info_change_passcode);
        mCameraModelNameEditTxt = view.findViewById(R.id.edit_txt_camera_info_model_name);
        mCameraIpEditTxt = view.findViewById(R.id.edit_txt_camera_ip);
        mCameraWiFiSsidEditTxt = view.findViewById(R.id.edit_txt_camera_info_wifi_ssid);
        mHotSpotFreqSpinner = view.findViewById(R.id.spinner_camera_info_hotspot_freq);
        mLocationEditTxt = view.findViewById(R.id.edit_txt_camera_info_location);
        mCameraMacAddrEditTxt = view
                .findViewById(R.id.edit_txt_camera_info_mac_address);
        mCameraFirmwareVerEditTxt = view
                .findViewById(R.id.edit_txt_camera_info_firmware_version);

        // The spinner lists every WiFiFrequency constant in declaration order, so a frequency's
        // ordinal equals its position; the USB timer relies on this when it selects
        // freq.ordinal().
        mHotSpotFreqSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout
                .simple_list_item_1, WiFiFrequency.values()));
        // Marks the spinner so that its first selection event is not sent to the camera.
        mHotSpotFreqSpinner.setTag(SPINNER_INIT_TAG);
        Log.i(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ  mHotSpotFreqSpinner.setTag(SPINNER_INIT_TAG) ");

        // Created once and reused by every show and dismiss call; those helpers return early while
        // it is still null.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.camera_update_info_message));
        mProgressDialog.setCancelable(false);

        //
        // Passcode stuff.
        //

        if (mCamera.type() == DiscoveredCamera.Type.WIFI) {
            final String passcode = ((WiFiCamera) mCamera.averCameraObj()).passcode();
            // A null or empty passcode counts as no passcode, so the button offers to turn one on;
            // otherwise it offers to turn it off.
            if (passcode != null && passcode.length() > 0) {
                // A passcode is set, allow user to turn off.
                mPasscodeOnOffBtn.setText(getString(R.string.camera_info_turn_passcode_off));
            } else {
                mPasscodeOnOffBtn.setText(getString(R.string.camera_info_turn_passcode));
            }
        }

        // Disable the fields that we don't allow user to edit.
        disableUneditableOptions();

        if (mCamera.type() == DiscoveredCamera.Type.USB) {
            setOptionsForUSB(view);
        } else {
            // Any type other than USB gets the WiFi layout, with the name and passcode controls
            // enabled.
            setOptionsForWiFi(view, true);
        }

        mChangePasscodeBtn.setOnClickListener(this);
        mPasscodeOnOffBtn.setOnClickListener(this);
    }

    /**
     * Fills the text fields from the WiFi camera; the location field is always cleared.
     */
    private void bindWiFiViews(View view, WiFiCamera camera) {
        mCameraNameEditTxt.setText(camera.machineName());
        mCameraModelNameEditTxt.setText(camera.cameraModel().modelName());
        mCameraIpEditTxt.setText(camera.ipAddress().getHostAddress());
        // SSID
        mCameraWiFiSsidEditTxt.setText(camera.ssid());
        mLocationEditTxt.setText("");
        mCameraMacAddrEditTxt.setText(camera.macAddress());
        mCameraFirmwareVerEditTxt.setText(camera.firmwareVersion());
    }

    private void bindUsbViews(View view, UsbCamera usbCamera) {
        // The USB handler is created and opened on the camera's control block on the UI thread,
        // before any delayed work runs.
        mCameraHandler = UVCCameraHandler.createHandler(getActivity(), null, 0, 1280, 720, 1);
        mCameraHandler.open(usbCamera.getUsbControlBlock());

        // After a 250 ms delay, a Timer thread hands the handler to the camera object and then
        // posts the firmware version and current hotspot frequency to the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Share the camera handler with the camera object.
                usbCamera.setUSBCameraHandler(mCameraHandler);

                final Activity activity = getActivity();
                // If the fragment has been detached by then, the UI update is skipped; the handler
                // has still been given to the camera.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // Reflect the firmware version on the screen.
                    final String firmwareVerString = usbCamera.getFirmwareVersion();
                    // A null or empty firmware string leaves the field as it was.
                    if (firmwareVerString != null && firmwareVerString.length() > 0) {
                        mCameraFirmwareVerEditTxt.setText(usbCamera.getFirmwareVersion());
                    }

                    final WiFiFrequency freq = usbCamera.queryHotSpotFrequency();

                    Log.i(TAG,
                          "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ  mHotSpotFreqSpinner" +
                                  ".setSelection(freq.ordinal()): ");

                    // Selecting by ordinal matches the adapter order set in initViews; this
                    // selection can itself fire the listener below.
                    mHotSpotFreqSpinner.setSelection(freq.ordinal());
                });
            }
        }, 250);

        // The listener is attached only for USB cameras; for WiFi the spinner is hidden and has
        // none.
        mHotSpotFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first selection event after setup, whatever triggers it, only switches the
                // tag to normal and sends nothing; each later selection sends the chosen frequency
                // to the camera from the UI thread.
                if (mHotSpotFreqSpinner.getTag().equals(SPINNER_INIT_TAG)) {
                    Log.i(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ onItemSelected: SPINNER_INIT_TAG");
                    mHotSpotFreqSpinner.setTag(SPINNER_NORMAL_TAG);
                } else {
                    Log.i(TAG, "QQQQQQQQQQQQQQQQQQQQQQQQQQQQQQ onItemSelected: SPINNER_NORMAL_TAG");
                    WiFiFrequency selectedItem =
                            (WiFiFrequency) (mHotSpotFreqSpinner.getSelectedItem());
                    usbCamera.sendHotSpotFrequency(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Name and model are set at once; firmware and frequency arrive later through the timer.
        mCameraNameEditTxt.setText(usbCamera.getCameraName());
        mCameraModelNameEditTxt.setText(usbCamera.getCameraModel().modelName());
    }

    /**
     * These fields are display-only for both camera types.
     */
    private void disableUneditableOptions() {
        mCameraModelNameEditTxt.setEnabled(false);
        mCameraIpEditTxt.setEnabled(false);
        mCameraWiFiSsidEditTxt.setEnabled(false);
        mLocationEditTxt.setEnabled(false);
        mCameraMacAddrEditTxt.setEnabled(false);
        mCameraFirmwareVerEditTxt.setEnabled(false);
    }

    /**
     * newState controls whether the name field and both passcode buttons are editable, while the
     * delete button is enabled either way; the hotspot frequency row is hidden because only the
     * USB layout shows it.
     */
    private void setOptionsForWiFi(View view, final boolean newState) {
        mDeleteCameraBtn.setEnabled(true);
        mCameraNameEditTxt.setEnabled(newState);
        mPasscodeOnOffBtn.setEnabled(newState);
        mChangePasscodeBtn.setEnabled(newState);

        // Set visibilities.
        mPasscodeOnOffBtn.setVisibility(View.VISIBLE);
        mChangePasscodeBtn.setVisibility(View.VISIBLE);
        view.findViewById(R.id.label_camera_info_ip_address).setVisibility(View.VISIBLE);
        mCameraIpEditTxt.setVisibility(View.VISIBLE);
        view.findViewById(R.id.label_camera_info_wifi_ssid).setVisibility(View.VISIBLE);
        mCameraWiFiSsidEditTxt.setVisibility(View.VISIBLE);
        view.findViewById(R.id.label_camera_info_hotspot_freq).setVisibility(View.GONE);
        mHotSpotFreqSpinner.setVisibility(View.GONE);
        view.findViewById(R.id.label_camera_info_mac_address).setVisibility(View.VISIBLE);
        mCameraMacAddrEditTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setOptionsForWiFi: the name and passcode controls are disabled, and among the
     * network rows only the hotspot frequency row stays visible.
     */
    private void setOptionsForUSB(View view) {
        mDeleteCameraBtn.setEnabled(true);
        mCameraNameEditTxt.setEnabled(false);
        mPasscodeOnOffBtn.setEnabled(false);
        mChangePasscodeBtn.setEnabled(false);

        // Set visibilities.
        mPasscodeOnOffBtn.setVisibility(View.GONE);
        mChangePasscodeBtn.setVisibility(View.GONE);
        view.findViewById(R.id.label_camera_info_ip_address).setVisibility(View.GONE);
        mCameraIpEditTxt.setVisibility(View.GONE);
        view.findViewById(R.id.label_camera_info_wifi_ssid).setVisibility(View.GONE);
        mCameraWiFiSsidEditTxt.setVisibility(View.GONE);
        view.findViewById(R.id.label_camera_info_hotspot_freq).setVisibility(View.VISIBLE);
        mHotSpotFreqSpinner.setVisibility(View.VISIBLE);
        view.findViewById(R.id.label_camera_info_mac_address).setVisibility(View.GONE);
        mCameraMacAddrEditTxt.setVisibility(View.GONE);
    }

    /**
     * Uses the standard update message; the overload below accepts any text.
     */
    private void showProgressBarDialog() {
        showProgressBarDialog(getString(R.string.camera_update_info_message));
    }

    /**
     * Show the progress dialog.
     *
     * @param message The message to show on the dialog.
     *                You usually need to call this method on the UI thread.
     */
    private void showProgressBarDialog(String message) {
        // Returns quietly if initViews has not yet created the dialog.
        if (mProgressDialog == null) {
            return;
        }

        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        // Showing only when not already visible lets repeated calls just replace the message.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismiss the progress dialog.
     *
     * @param message The message to show as a toast message.
     *                You usually need to call this method on the UI thread.
     */
    private void dismissProgressBarDialog(String message) {
        if (mProgressDialog == null) {
            return;
        }

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null or empty message dismisses silently; the successful rename passes null, so no
        // toast appears there.
        if (Strings.isNullOrEmpty(message)) {
            return;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    //we can reuse EnterPasscodeDialogFragment
    private void showEnterPasscodeDialog() {
        EnterPasscodeDialogFragment enterPasscodeDialogFragment =
                new EnterPasscodeDialogFragment();
        // CHANGE_PASSCODE is passed both for setting a first passcode and for changing one; the
        // result comes back to onEnteredPasscode.
        enterPasscodeDialogFragment.setData(
                mCamera, mEnterPasscodeDialogFragmentCallback,
                EnterPasscodeNextStep.CHANGE_PASSCODE);

        // The passcode dialog cannot be dismissed by back press or an outside touch.
        enterPasscodeDialogFragment.setCancelable(false);

        // Use FragmentManager backed by Activity.
        enterPasscodeDialogFragment
                .show(getActivity().getSupportFragmentManager(),
                        EnterPasscodeDialogFragment.class.getSimpleName());
    }

    //For reuse EnterPasscodeDialogFragment
    private class EnterPasscodeDialogFragmentCallback implements
            EnterPasscodeDialogFragment.Callback {
        @Override
        public void onCancelledEnteringPasscode(
                DiscoveredCamera camera) {
            // Ignored once this fragment is detached; a cancelled entry leaves this dialog open
            // with nothing changed.
            if (!isAdded()) {
                return;
            }

            if (camera.type() == DiscoveredCamera.Type.WIFI) {
                // Don't close the dialog when entering the passcode is cancelled.
            }
        }

        @Override
        public void onEnteredPasscode(
                DiscoveredCamera camera,
                String passcode,
                EnterPasscodeNextStep nextStep) {
            // Skips the update if this fragment is detached, the camera is not WiFi or it is no
            // longer connected; in each case nothing is sent and no message is shown.
            if (!isAdded()) {
                return;
            }

            if (camera.type() != DiscoveredCamera.Type.WIFI) {
                return;
            }

            if (!((AVerWiFiCamera) camera.averCameraObj()).isConnected()) {
                return;
            }
            // The entered passcode is applied as a set or change, so the messages and the
            // resulting label follow the non-turn-off branch.
            changePasscode(passcode, false /* turn off */);
        }
    }

    /**
     * Dismisses first, then disconnects; any exception from disconnecting is printed and
     * swallowed, so the dialog still closes.
     */
    private void closeDialog() {
        dismiss();

        try {
            // Also disconnect from the camera.
            if (mCamera.type() == DiscoveredCamera.Type.WIFI) {
                ((WiFiCamera) mCamera.averCameraObj()).disconnectAtUiThread();
            } else if (mCamera.type() == DiscoveredCamera.Type.USB) {
                ((UsbCamera) mCamera.averCameraObj()).disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera_info_change_passcode: {
                if (mCamera.type() == DiscoveredCamera.Type.WIFI) {
                    showEnterPasscodeDialog();
                }
            }
            break;
            case R.id.btn_camera_info_passcode_on_off: {
                Log.d(TAG, "Change passcode state on off ...");
                if (mCamera.type() == DiscoveredCamera.Type.WIFI) {
                    // A case-insensitive match against the turn-off label clears the passcode
                    // directly; any other label opens the entry dialog for a new one.
                    if (mPasscodeOnOffBtn.getText().toString()
                            .equalsIgnoreCase(
                                    getString(R.string.camera_info_turn_passcode_off))) {
                        turnOffPasscode();
                    } else {
                        showEnterPasscodeDialog();
                    }
                }
            }
            break;
            case R.id.btn_cancel: {
                closeDialog();
            }
            break;
            case R.id.btn_done: {
                // An empty name is rejected with a toast and the dialog stays open; a name of only
                // spaces passes this check.
                if (mCameraNameEditTxt.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.add_camera_enter_camera_name,
                                   Toast.LENGTH_SHORT).show();
                } else {
                    updateCameraDetails();
                }
            }
            break;
        }
    }

    private void updateCameraDetails() {
        // Only WiFi cameras can be renamed; for USB, Done just closes the dialog and disconnects.
        if (mCamera.type() != DiscoveredCamera.Type.WIFI) {
            closeDialog();
            return;
        }

        final String newName = mCameraNameEditTxt.getText().toString();
        // An unchanged name closes without sending any command, for example when Done is pressed
        // right after opening.
        if (newName.equals(mCamera.cameraName())) {
            // The name is not changed, just scrap the work.
            closeDialog();
            return;
        }

        showProgressBarDialog();

        // Network commands run off the UI thread; every UI change goes back through mUiHandler.
        new Thread(() -> {
            boolean result = false;
            WiFiCamera wifiCamera = (WiFiCamera) mCamera.averCameraObj();

            // An IOException leaves result false, so it is handled exactly like a command that
            // reported failure.
            try {
                // Apply the new name.
                result = wifiCamera.sendUpdateNameCmd(newName);
            } catch (IOException e) {
            }

            // On failure the progress dialog is dismissed with an error toast and the info dialog
            // stays open for another try.
            if (!result) {
                mUiHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // Toast the error message.
                    dismissProgressBarDialog(getString(R.string.failed_to_update_camera_name));
                });

                return;
            }

            result = false;

            try {
                // The UPnP configuration update runs only after the rename succeeded, and its
                // failure shows the same rename error.
                result = wifiCamera.sendUpdateUpnpConfigCmd();
            } catch (IOException e) {
            }

            if (!result) {
                mUiHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }

                    // Toast the error message.
                    dismissProgressBarDialog(getString(R.string.failed_to_update_camera_name));
                });
                return;
            }

            // On success the local model and the listener get the new name before the dialog
            // closes, which also disconnects from the camera.
            mUiHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }

                mCamera.setCameraName(newName);
                mCallback.updateCameraInfo(
                        mCamera.uuid(),
                        newName);

                dismissProgressBarDialog(null);

                closeDialog();
            });
        }).start();
    }

    private void turnOffPasscode() {
        // An empty passcode with turnOff set removes the passcode and selects the turn-off
        // messages and label.
        changePasscode("", true /* turn off */);
    }

    private void changePasscode(String newPasscode, boolean turnOff) {
        showProgressBarDialog();

        new Thread(() -> {
            boolean result = false;
            WiFiCamera wifiCamera = (WiFiCamera) mCamera.averCameraObj();

            try {
                // Apply the new passcode.
                result = wifiCamera.sendUpdateNameAndPasscodeCmd(
                        wifiCamera.machineName(),
                        newPasscode);
            } catch (IOException e) {}

            // Failure messages depend on turnOff: turning off and changing each have their own
            // error string.
            if (!result) {
                mUiHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (turnOff) {
                        dismissProgressBarDialog(
                                getString(R.string.failed_to_turn_off_passcode));
                    } else {
                        dismissProgressBarDialog(
                        getString(R.string.failed_to_change_passcode));
                   }
                });
                return;
            }

            try {
                // The UPnP update's result and any IOException are ignored; the passcode change
                // already counts as done.
                wifiCamera.sendUpdateUpnpConfigCmd();
            } catch (IOException e) {}

            mUiHandler.post(() -> {
                // The app-wide passcode record is updated before the isAdded check, so it is
                // stored even if this fragment has been detached.
                CoreApplication.getsInstance()
                               .setCameraPasscode(wifiCamera.uuid(),
                                                  wifiCamera.macAddress(),
                                                  newPasscode);
                if (!isAdded()) {
                    return;
                }
                // The label follows the new state: a passcode set or changed can be turned off.
                if (turnOff) {
                    mPasscodeOnOffBtn.setText(getString(R.string.camera_info_turn_passcode));
                    dismissProgressBarDialog(
                            getString(R.string.turned_off_camera_passcode_successfully));
                } else {
                    mPasscodeOnOffBtn.setText(getString(R.string.camera_info_turn_passcode_off));
                    dismissProgressBarDialog(
                            getString(R.string.change_passcode_successfully));
                }
            });
        }).start();
    }

    /**
     * Implemented by the screen that opens this dialog; updateCameraInfo is called on the UI
     * thread once the camera accepted a rename, with the camera's uuid and new name.
     */
    public interface Callback {
        void updateCameraInfo(String cameraUUID,
                              String newCameraName);
    }
}
