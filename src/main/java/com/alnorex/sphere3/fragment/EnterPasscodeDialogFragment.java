/*
 * Asks the user for a camera passcode in a full-screen dialog and reports the outcome through
 * Callback. Before the dialog is shown, setData supplies the camera, the callback and the next
 * step. onViewCreated then sizes the window, picks the hint from the next step, and wires a
 * show/hide toggle plus the Done and Cancel controls. Done checks the entry's length and, when the
 * next step is preview or info, compares it with the passcode the WiFi camera holds; it then
 * passes the entry on and closes. Cancel reports a cancel and closes.
 */
package com.alnorex.sphere3.fragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.misc.EnterPasscodeNextStep;
import com.alnorex.sphere3.widget.CustomEditText;

public class EnterPasscodeDialogFragment extends CoreBaseDialogFragment implements View.OnClickListener {
    public String TAG = EnterPasscodeDialogFragment.class.getSimpleName();
    private DiscoveredCamera mCamera;
    /**
     * Set only when the discovered camera is of WIFI type; Done relies on it for the stored
     * passcode.
     */
    private WiFiCamera mWiFiCamera;
    /**
     * Decides both the hint text and whether the entry must equal the camera's current passcode.
     */
    private EnterPasscodeNextStep mNextStep;

    private TextView mPasscodeHintTxt;
    private CustomEditText mPasscodeEditText;
    private TextView mErrorTxt;
    private TextView mPasswordIndicatorTxt;
    /**
     * True while the passcode is shown as plain text; flipped on each tap of the indicator.
     */
    private boolean mIsShowPasswordClicked = false;

    /**
     * Done with a valid entry calls onEnteredPasscode; Cancel, or Done without a WiFi camera,
     * calls onCancelledEnteringPasscode.
     */
    public interface Callback {
        void onEnteredPasscode(DiscoveredCamera camera, String passcode, EnterPasscodeNextStep nextStep);
        void onCancelledEnteringPasscode(DiscoveredCamera camera);
    }
    private Callback mCallback;

    /**
     * Must be called before the dialog is shown, because the view setup and clicks read all three
     * values. For non-WIFI cameras mWiFiCamera stays null, and Done then acts as a cancel. A dialog
     * the system re-creates without them closes itself.
     */
    public void setData(DiscoveredCamera dcamera, Callback callback, EnterPasscodeNextStep nextStep) {
        mCamera = dcamera;
        if (mCamera.type() == DiscoveredCamera.Type.WIFI) {
            mWiFiCamera = (WiFiCamera) mCamera.averCameraObj();
        }
        mCallback = callback;
        mNextStep = nextStep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enter_password, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCallback == null) {
            dismiss();
            return;
        }
        // Centres the window, stretches it to full screen and asks for the soft keyboard to be
        // shown with it.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mPasscodeHintTxt = view.findViewById(R.id.txt_passcode_hint);
        mPasscodeEditText = view.findViewById(R.id.edit_txt_passcode);
        mPasswordIndicatorTxt = view.findViewById(R.id.password_indicator);
        mErrorTxt = view.findViewById(R.id.txt_error_msg);

        // Customize hint
        if (mNextStep == EnterPasscodeNextStep.CAMERA_PREVIEW || mNextStep == EnterPasscodeNextStep.CAMERA_INFO) {
            mPasscodeHintTxt.setText(String.format(getString(R.string.plz_enter_vaild_passcode), mCamera.cameraName()));
        } else if (mNextStep == EnterPasscodeNextStep.CHANGE_PASSCODE) {
            mPasscodeHintTxt.setText(R.string.cam_new_passcode_message);
        }
        // Clears any error text so the dialog opens without a message.
        mErrorTxt.setText("");

        // Customize button
        ((Button)view.findViewById(R.id.btn_next)).setText(R.string.done);

        mPasswordIndicatorTxt.setOnClickListener(v -> {
            if (!mIsShowPasswordClicked) {
                // A null transformation shows the characters; a PasswordTransformationMethod masks
                // them again.
                mPasscodeEditText.setTransformationMethod(null);
                mIsShowPasswordClicked = true;
                mPasswordIndicatorTxt.setText(getString(R.string.password_hide_text));
                mPasswordIndicatorTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_hide, 0, 0, 0);
            }else {
                mPasscodeEditText.setTransformationMethod(new PasswordTransformationMethod());
                mIsShowPasswordClicked = false;
                mPasswordIndicatorTxt.setText(getString(R.string.password_show_text));
                mPasswordIndicatorTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_show, 0, 0, 0);
            }
            // Places the cursor after the last character so typing continues at the end.
            mPasscodeEditText.setSelection(mPasscodeEditText.length());
        });
        view.findViewById(R.id.btn_next).setOnClickListener(this::onClick);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Without a WiFi camera no passcode can be checked, so the attempt is reported as
                // cancelled with a failure toast.
                if (mWiFiCamera == null) {
                    mCallback.onCancelledEnteringPasscode(mCamera);
                    Toast.makeText(getActivity(), getString(R.string.failed_to_connect_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
                String passcode = mPasscodeEditText.getText().toString();

                // An entry that is too short shows an error and keeps the dialog open for another
                // try.
                if (passcode.length() < ProtocolConstant.PASSCODE_MIN_LEN) {
                    mErrorTxt.setText(R.string.passcode_lenght_message);
                    return;
                }
                // Only preview and info must match the camera's current passcode; for
                // change-passcode, any entry of sufficient length is passed on as the new one.
                if (mNextStep == EnterPasscodeNextStep.CAMERA_PREVIEW || mNextStep == EnterPasscodeNextStep.CAMERA_INFO) {
                    if (!passcode.equals(mWiFiCamera.passcode())) {
                        mErrorTxt.setText(R.string.passcode_wrong_message);
                        return;
                    }
                }

                mCallback.onEnteredPasscode(mCamera, passcode, mNextStep);
                dismiss();
                break;
            case R.id.txt_cancel:
                mCallback.onCancelledEnteringPasscode(mCamera);
                dismiss();
                break;
        }
    }
}
