/*
 * A full-screen dialog takes a camera's IPv4 address from the user and hands it, with the cameras
 * already discovered, to AddCameraPresenter for validation. A non-cancelable progress dialog
 * covers the check until the presenter answers through the view interface. On an error it closes
 * the progress dialog and shows a toast. When a camera is found, its IP is added to the camera
 * manager's search list, it is wrapped as a DiscoveredCamera and SaveCameraNameDialog is opened in
 * place of this dialog. The presenter is created in onViewCreated and released with leave() in
 * onDestroy.
 */
package com.alnorex.sphere3.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.data.UPnPDevice;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WiFiCameraFactory;
import com.alnorex.sphere3.core.fragment.CoreBaseDialogFragment;
import com.alnorex.sphere3.mvx.AddCameraPageMVX;
import com.alnorex.sphere3.presenter.AddCameraPresenter;
import com.alnorex.sphere3.widget.IpV4EditText;
import com.google.common.base.Strings;

import java.util.ArrayList;

public class AddCameraDialog extends CoreBaseDialogFragment implements View.OnClickListener, AddCameraPageMVX.View {

    private IpV4EditText mIpV4EditText;
    private ProgressDialog mProgressDialog;
    private Handler mUiHandler;
    private AddCameraPresenter mAddCameraPresenter;
    private String mIpAddress;
    /**
     * Cameras already known, supplied through setData and passed to the presenter with every
     * address. The list stays null if setData is never called.
     */
    private ArrayList<DiscoveredCamera> mDiscoveredCameras;

    public AddCameraDialog() {

    }

    public void setData( ArrayList<DiscoveredCamera> discoveredCameras )
    {
        this.mDiscoveredCameras = discoveredCameras;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_camera, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The presenter is given a handler bound to the main looper, along with this view.
        mUiHandler = new Handler(Looper.getMainLooper());
        mIpV4EditText = view.findViewById(R.id.edit_txt_ip);
        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        Button nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // The progress dialog cannot be cancelled by the user. It closes only when
        // showErrorMessage or onCameraFound runs.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.add_camera_ip_address_validation));
        mProgressDialog.setCancelable(false);
        mAddCameraPresenter = new AddCameraPresenter(getContext(), mUiHandler, this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the dialog is destroyed.
        mAddCameraPresenter.leave();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_next:
                mIpAddress = mIpV4EditText.getIpString();
                // Empty fields read as 0, so an empty entry gives 0.0.0.0. It is rejected as
                // empty before the progress dialog is shown.
                if (Strings.isNullOrEmpty(mIpAddress) || mIpAddress.equals("0.0.0.0")) {
                    showErrorMessage(getString(R.string.add_camera_enter_ip_address));
                    return;
                }

                mProgressDialog.show();
                // The presenter is expected to answer later through showErrorMessage or
                // onCameraFound.
                mAddCameraPresenter.addIpAddr(mIpAddress,mDiscoveredCameras);
                break;
            default:
                break;
        }
    }

    @Override
    public void showErrorMessage(String errMsg) {
        // Results can arrive after the dialog is detached. They are then ignored, with no toast.
        if(!isAdded()) return;

        if( mProgressDialog.isShowing() )
            mProgressDialog.dismiss();
        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraFound( UPnPDevice upnpDevice ) {
        if(!isAdded()) return;

        if( mProgressDialog.isShowing() )
            mProgressDialog.dismiss();

        // The camera's IP goes into the manager's search list before the naming dialog opens.
        coreApplication().cameraManager().addIpToSearchList(upnpDevice.getIpAddress());
        WiFiCamera wifiCameraObject = WiFiCameraFactory.create(upnpDevice);
        DiscoveredCamera discoveredCamera = DiscoveredCamera.create(wifiCameraObject,true);
        SaveCameraNameDialog saveCameraNameDialog = new SaveCameraNameDialog();
        saveCameraNameDialog.setData(upnpDevice.getFriendlyName(), discoveredCamera);
        // The naming dialog cannot be cancelled, so the user must finish naming the camera.
        saveCameraNameDialog.setCancelable(false);
        saveCameraNameDialog.show(getActivity().getSupportFragmentManager(), SaveCameraDialog.class.getSimpleName());
        // This dialog closes only after the next one is shown, handing the flow over to it.
        dismiss();
    }
}
