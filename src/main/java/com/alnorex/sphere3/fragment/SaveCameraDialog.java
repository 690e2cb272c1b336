/*
 * Collects a camera name and an optional passcode in a full-screen dialog fragment and passes them
 * to a Callback. setData must be called before the view is created: onViewCreated reads the stored
 * name to prefill the field, and onClick reads the stored camera and callback. onViewCreated binds
 * the fields and routes both buttons to onClick. onClick validates the input, dismisses the dialog
 * and then reports onInput or onCancel. A separate click handler on the indicator toggles whether
 * the passcode is masked.
 */
package com.alnorex.sphere3.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.widget.CustomEditText;
import com.google.common.base.Strings;

public class SaveCameraDialog extends CoreBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = SaveCameraDialog.class.getSimpleName();

    protected DiscoveredCamera mCamera;
    protected Callback mCallback;
    protected String mCameraName;
    protected ProgressDialog mProgressDialog;
    protected EditText mCameraNameEditText;
    protected CustomEditText mPasscodeEditText;
    protected TextView mPasswordIndicatorTextView;
    /**
     * True while the passcode is shown as plain text; it starts false to match the masked field,
     * so the first tap on the indicator reveals it.
     */
    protected boolean mIsShowPasswordClicked;

    public enum NextStep {
        SAVE_NAME,
        SAVE_NAME_AND
    }

    /**
     * Any value may be null: a null name leaves the field as inflated, and a null callback makes
     * Save and Cancel only dismiss.
     */
    public void setData(String cameraName, DiscoveredCamera camera, Callback callback) {
        mCameraName = cameraName;
        mCamera = camera;
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_save_camera, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stretches the window to the full screen in both directions and asks for the soft
        // keyboard to be visible when the dialog opens.
        getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mCameraNameEditText = view.findViewById(R.id.edit_txt_camera_name);
        mPasscodeEditText = view.findViewById(R.id.edit_txt_passcode);
        mPasswordIndicatorTextView = view.findViewById(R.id.password_indicator);
        if (mCameraName != null) {
            mCameraNameEditText.setText(mCameraName);
        }

        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        mProgressDialog = new ProgressDialog(SaveCameraDialog.this.getActivity());
        mProgressDialog.setMessage(SaveCameraDialog.this.getString(R.string.camera_update_info_message));
        mProgressDialog.setCancelable(false);

        // Clearing the transformation method shows the passcode as plain text, and a new
        // PasswordTransformationMethod masks it again; the label and icon are swapped to name what
        // the next tap will do.
        mPasswordIndicatorTextView.setOnClickListener(v -> {
            if (!mIsShowPasswordClicked) {
                mPasscodeEditText.setTransformationMethod(null);
                mIsShowPasswordClicked = true;
                mPasswordIndicatorTextView.setText(SaveCameraDialog.this.getString(R.string.password_hide_text));
                mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_hide,
                        0, 0, 0);
            } else {
                mPasscodeEditText.setTransformationMethod(new PasswordTransformationMethod());
                mIsShowPasswordClicked = false;
                mPasswordIndicatorTextView.setText(SaveCameraDialog.this.getString(R.string.password_show_text));
                mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_show,
                        0, 0, 0);
            }
            // Puts the caret back at the end of the text after the transformation changes, so
            // typing continues where it left off.
            mPasscodeEditText.setSelection(mPasscodeEditText.length());
        });
    }

    /**
     * onInput receives the camera given to setData, a non-empty name, and a passcode that is
     * either empty or at least the minimum length.
     */
    public interface Callback {
        void onInput(DiscoveredCamera camera, String name, String passcode);

        void onCancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save: {
                String name = mCameraNameEditText.getText().toString();

                if (Strings.isNullOrEmpty(name)) {
                    showErrorMessage(getString(R.string.add_camera_enter_camera_name));
                } else {
                    String passcode = Strings.nullToEmpty(mPasscodeEditText.getText().toString());
                    // An empty passcode passes. A non-empty one that is one character short of
                    // PASSCODE_MIN_LEN gets a toast and keeps the dialog open, while one of
                    // exactly that length is accepted.
                    if (!passcode.isEmpty() && passcode.length() < ProtocolConstant.PASSCODE_MIN_LEN) {
                        showErrorMessage(getString(R.string.passcode_lenght_message));
                    } else {
                        // The form is dismissed before onInput runs, so a callback that opens its
                        // own dialog does so after this one is gone.
                        dismiss();
                        if (mCallback != null) {
                            mCallback.onInput(mCamera, name, passcode);
                        }
                    }
                }
                break;
            }
            case R.id.txt_cancel: {
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            }
        }
    }

    private void showErrorMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
