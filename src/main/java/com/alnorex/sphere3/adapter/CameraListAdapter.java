/*
 * Binds a list of DiscoveredCamera entries into camera cards in a RecyclerView. onBindViewHolder
 * picks one of four binders by camera type. AP and P2P entries get the unconnected style with a
 * connect button; WiFi and USB entries get the camera style with play, info and favorite buttons,
 * dimmed and disabled when offline. Every user action is passed to the host through Callback, and
 * WiFi favorites are read and written through the application's FavCameraMgr.
 * previousCameraInstance is shared across cards, so that starting a USB camera first disconnects
 * the one started before.
 */
package com.alnorex.sphere3.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.camera.mgr.WiFiP2pConnector;
import com.alnorex.sphere3.camera.model.ApModeCamera;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.model.WiFiP2pCamera;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.CoreContext;
import com.alnorex.sphere3.db.camera.entity.FavCamera;
import com.alnorex.sphere3.db.camera.mgr.FavCameraMgr;

import java.util.ArrayList;

public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.ViewHolder> {
    public static final String TAG = CameraListAdapter.class.getSimpleName();

    private CoreContext mCoreContext;
    private Context mContext;
    /**
     * Held by reference, not copied; the caller owns the list and must notify the adapter after
     * changing it.
     */
    private ArrayList<DiscoveredCamera> mDiscoveredCamList;
    private Callback mCallback;
    /**
     * The last camera started from a USB card. disconnectPreviousCamera disconnects it when a
     * different camera is picked; it is never reset to null here.
     */
    private Object previousCameraInstance;

    public CameraListAdapter(
            CoreContext coreContext,
            ArrayList<DiscoveredCamera> discoveredCameraList,
            Callback callback
    ) {
        mCoreContext = coreContext;
        mContext = coreContext.context();
        mDiscoveredCamList = discoveredCameraList;
        mCallback = callback;
    }

    /**
     * Looks up every child view once per inflated card, so binding only has to set state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootLayout;
        ImageView cardBg;
        ImageView deviceIcon;
        TextView cameraName;
        Button connectBtn;
        ConstraintLayout cameraActionLayout;
        Button playBtn;
        Button cameraInfoBtn;
        Button favoriteCameraBtn;
        TextView actionHint;
        LinearLayout cameraStatusLayout;
        TextView cameraStatus;

        ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_root);
            cardBg = (ImageView) itemView.findViewById(R.id.img_card_bg);
            deviceIcon = (ImageView) itemView.findViewById(R.id.img_device_icon);
            cameraName = (TextView) itemView.findViewById(R.id.txt_camera_name);
            connectBtn = (Button) itemView.findViewById(R.id.btn_connect);
            cameraActionLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_camera_action);
            playBtn = (Button) itemView.findViewById(R.id.btn_play);
            cameraInfoBtn = (Button) itemView.findViewById(R.id.btn_camera_info);
            favoriteCameraBtn = (Button) itemView.findViewById(R.id.btn_favorite_cameras);
            actionHint = (TextView)itemView.findViewById(R.id.txt_action_hint);
            cameraStatusLayout = (LinearLayout) itemView.findViewById(R.id.layout_camera_status);
            cameraStatus = (TextView) itemView.findViewById(R.id.txt_camera_status);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DiscoveredCamera discoveredCamera = mDiscoveredCamList.get(position);

        // Holders are recycled between camera types, so each binder resets the styling and
        // listeners it depends on before adding its own.
        switch (discoveredCamera.type()) {
            case WIFI:
                onBindWiFiCamView(holder, position, discoveredCamera, (WiFiCamera)discoveredCamera.averCameraObj());
                break;
            case USB:
                onBindUsbCamView(holder, position, discoveredCamera, (UsbCamera)discoveredCamera.averCameraObj());
                break;
            case WIFI_AP:
                onBindApView(holder, position, discoveredCamera, (ApModeCamera)discoveredCamera.averCameraObj());
                break;
            case WIFI_P2P:
                onBindWiFiP2pApView(holder, position, discoveredCamera, (WiFiP2pCamera)discoveredCamera.averCameraObj());
                break;
        }
    }

    /**
     * Style for cameras that are found but not yet connected. Clearing the action listeners stops
     * a holder recycled from a live camera card from keeping that camera's handlers.
     */
    private void onBindUnconnectedView(ViewHolder holder, int position) {
        holder.rootLayout.setBackground(mContext.getDrawable(R.drawable.camera_thumbnail_background));
        holder.cameraName.setTextColor(ContextCompat.getColor(mContext, R.color.cam_card_cam_name_deep_color));
        holder.connectBtn.setVisibility(View.VISIBLE);
        holder.actionHint.setVisibility(View.VISIBLE);
        holder.cameraActionLayout.setVisibility(View.GONE);
        holder.deviceIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_new_black_wifi));
        holder.cameraStatus.setText(mContext.getString(R.string.detected));
        holder.cameraStatusLayout.setBackground(mContext.getDrawable(R.drawable.bg_cam_status_detected));

        holder.playBtn.setOnClickListener(null);
        holder.cameraInfoBtn.setOnClickListener(null);
        holder.favoriteCameraBtn.setOnClickListener(null);
        holder.cameraStatus.setOnClickListener(null);
    }

    private void onBindApView(ViewHolder holder, int position, DiscoveredCamera discoveredCamera, ApModeCamera apModeCamera) {
        onBindUnconnectedView(holder, position);

        holder.cameraName.setText(discoveredCamera.cameraName());
        holder.connectBtn.setOnClickListener(v -> {
            // Connecting needs an Activity context; with any other context the tap is ignored.
            if (!(mContext instanceof Activity)) {
                return;
            }
            mCallback.onStartApModeActivity(discoveredCamera);
        });
    }

    private void onBindWiFiP2pApView(ViewHolder holder, int position, DiscoveredCamera discoveredCamera, WiFiP2pCamera wiFiP2pCamera) {
        onBindUnconnectedView(holder, position);

        holder.cameraName.setText(discoveredCamera.cameraName());
        holder.connectBtn.setOnClickListener(v -> {
            if (!(mContext instanceof Activity)) {
                return;
            }

            // A true result only means the scan-then-connect attempt began. A later failure
            // arrives through the lambda, which turns the device name into a network name before
            // reporting it. A false result is reported at once with the SSID.
            boolean maybeStartToConnect = mCoreContext.coreApplication().cameraManager().scanThenConnectP2p(wiFiP2pCamera.ssid(),
                    networkName -> mCallback.onFailToConnectP2p(WiFiP2pConnector.deviceNameToNetworkName(networkName)));
            if (maybeStartToConnect) {
                mCallback.onStartToConnectToP2p(wiFiP2pCamera.ssid());
            } else {
                mCallback.onFailToConnectP2p(wiFiP2pCamera.ssid());
            }
        });
    }

    /**
     * Style for cameras that can be previewed. The status listener is cleared because only a live
     * DIRECT WiFi card sets one again.
     */
    private void onBindCamView(ViewHolder holder, int position) {
        holder.rootLayout.setBackground(mContext.getDrawable(R.drawable.ic_camera_card));
        holder.cameraName.setTextColor(ContextCompat.getColor(mContext, R.color.cam_card_cam_name_light_color));
        holder.connectBtn.setVisibility(View.GONE);
        holder.actionHint.setVisibility(View.GONE );
        holder.cameraActionLayout.setVisibility(View.VISIBLE);

        holder.connectBtn.setOnClickListener(null);
        holder.cameraStatus.setOnClickListener(null);
    }
    @SuppressLint("WrongConstant")
    private void onBindWiFiCamView(ViewHolder holder, int position, DiscoveredCamera discoveredCamera, WiFiCamera wiFiCamera) {
        onBindCamView(holder, position);
        holder.deviceIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_wifi));

        // isDirect is worked out only for live cameras. For example, a camera named "Cam" with the
        // SSID "DIRECT-xy-Cam" shows "Cam (DIRECT)".
        boolean isDirect = false;
        if (!discoveredCamera.isCameraLive()) {
            holder.cameraName.setText(discoveredCamera.cameraName());
        } else {
            isDirect = wiFiCamera.ssid().startsWith("DIRECT-");
            if (isDirect) {
                holder.cameraName.setText(discoveredCamera.cameraName() + " (DIRECT)");
            } else {
                holder.cameraName.setText(discoveredCamera.cameraName());
            }
        }

        FavCameraMgr favCameraMgr = mCoreContext.coreApplication().favCameraMgr();
        // The button's selected flag mirrors whether the uuid is stored as a favorite; the click
        // handler below reads it back to choose between add and remove.
        if (favCameraMgr.contains(discoveredCamera.uuid())) {
            holder.favoriteCameraBtn.setBackground(mContext.getDrawable(R.drawable.ic_purple_cam_fav));
            holder.favoriteCameraBtn.setSelected(true);
        } else {
            holder.favoriteCameraBtn.setBackground(mContext.getDrawable(R.drawable.ic_grey_fav));
            holder.favoriteCameraBtn.setSelected(false);
        }

        boolean isLive = adjustAliveCamView(holder, position, discoveredCamera);
        // Offline cards stop here with their buttons disabled by adjustAliveCamView, so no action
        // listeners are attached.
        if (!isLive) {
            return;
        }

        if (isDirect) {
            holder.cameraStatus.setOnClickListener(v -> {
                CameraManager cameraManager = ((CoreApplication)((Activity)mContext).getApplication()).cameraManager();

                String currentSsid = wiFiCamera.ssid();
                // Tapping the status label of a DIRECT camera drops the P2P link. The outcome is
                // reported through the same start and fail callbacks that a connect uses.
                boolean maybeStartToDisconnect = cameraManager.disconnectP2p(networkName -> {
                    mCallback.onFailToConnectP2p(WiFiP2pConnector.deviceNameToNetworkName(networkName));
                });
                if (maybeStartToDisconnect) {
                    mCallback.onStartToConnectToP2p(currentSsid);
                } else {
                    mCallback.onFailToConnectP2p(currentSsid);
                }
            });
        }

        holder.playBtn.setOnClickListener(v -> {
            mCallback.onShowWiFiPreview(discoveredCamera);
        });

        holder.cameraInfoBtn.setOnClickListener(v -> {
            mCallback.onShowWiFiCameraInfo(discoveredCamera);
        });

        holder.favoriteCameraBtn.setOnClickListener(v -> {
            // Not selected means the camera is not a favorite yet: store it and turn the button
            // purple. Otherwise remove it, turn the button grey and tell the host; removal is the
            // only case that notifies the callback.
            if (!v.isSelected()) {
                FavCamera favCamera = new FavCamera(
                        wiFiCamera.uuid(),
                        wiFiCamera.macAddress(),
                        discoveredCamera.cameraName()
                );
                favCameraMgr.setFavorite(favCamera, true);
                v.setSelected(true);
                holder.favoriteCameraBtn.setBackground(mContext.getDrawable(R.drawable.ic_purple_cam_fav));
            } else {
                favCameraMgr.setFavorite(
                        new FavCamera(
                                wiFiCamera.uuid(),
                                wiFiCamera.macAddress(),
                                discoveredCamera.cameraName()
                        ),
                        false
                );
                v.setSelected(false);
                holder.favoriteCameraBtn.setBackground(mContext.getDrawable(R.drawable.ic_grey_fav));
                mCallback.onFavoriteCameraRemoved(wiFiCamera.uuid());
            }
        });
    }

    private void onBindUsbCamView(ViewHolder holder, int position, DiscoveredCamera discoveredCamera, UsbCamera usbCamera) {
        onBindCamView(holder, position);
        holder.deviceIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_usb));

        holder.cameraName.setText(discoveredCamera.cameraName());

        // Favorites are not supported for USB cameras, so the button always shows the grey
        // unselected state and a tap only shows a toast.
        holder.favoriteCameraBtn.setBackground(mContext.getDrawable(R.drawable.ic_grey_fav));
        holder.favoriteCameraBtn.setSelected(false);

        // Unlike the WiFi binder, this does not return early when the camera is offline; the
        // disabled buttons keep taps from reaching the listeners below.
        adjustAliveCamView(holder, position, discoveredCamera);

        holder.playBtn.setOnClickListener(v -> {
            // A different camera picked earlier is disconnected first. This camera is then
            // disconnected and remembered, and the host is asked to send the preview command
            // (false) through sendCommand.
            disconnectPreviousCamera(discoveredCamera);

            try {
                usbCamera.disconnect();
                previousCameraInstance = usbCamera;

                mCallback.onShowConnectingToCameraDialog();
                mCallback.sendCommand(discoveredCamera, false);
            } catch (Exception e) {
                Log.e(TAG, "onBindUsbCamView: holder.playBtn.setOnClickListener: ", e);
            }
        });

        holder.cameraInfoBtn.setOnClickListener(v -> {
            disconnectPreviousCamera(discoveredCamera);

            try {
                usbCamera.disconnect();
                previousCameraInstance = usbCamera;

                mCallback.onShowConnectingToCameraDialog();
                // true asks the host for the camera info command instead of the preview.
                mCallback.sendCommand(discoveredCamera, true);
            } catch (Exception e) {
                Log.e(TAG, "onBindUsbCamView: holder.cameraInfoBtn.setOnClickListener: ", e);
            }
        });

        holder.favoriteCameraBtn.setOnClickListener(v -> {
            Toast.makeText(mContext, mContext.getString(R.string.not_supported_fetaure_usb_camera), Toast.LENGTH_LONG).show();
        });
    }

    private boolean adjustAliveCamView(ViewHolder holder, int position, DiscoveredCamera discoveredCamera) {
        if (discoveredCamera.isCameraLive()) {
            holder.playBtn.setEnabled(true);
            holder.cameraInfoBtn.setEnabled(true);
            holder.favoriteCameraBtn.setEnabled(true);

            // mutate gives this view its own drawable state, so the alpha change does not spread
            // to other views sharing the same drawable. 255 is fully opaque.
            holder.rootLayout.getBackground().mutate().setAlpha(255);
            holder.playBtn.getBackground().mutate().setAlpha(255);
            holder.cameraInfoBtn.getBackground().mutate().setAlpha(255);
            holder.cameraStatus.setText(mContext.getString(R.string.live));
            holder.cameraStatusLayout.setBackground(mContext.getDrawable(R.drawable.bg_cam_status_live));
        } else {
            holder.playBtn.setEnabled(false);
            holder.cameraInfoBtn.setEnabled(false);
            holder.favoriteCameraBtn.setEnabled(false);

            // 128 draws the card and buttons at about half opacity to mark the camera as offline.
            holder.rootLayout.getBackground().mutate().setAlpha(128);
            holder.playBtn.getBackground().mutate().setAlpha(128);
            holder.cameraInfoBtn.getBackground().mutate().setAlpha(128);
            holder.cameraStatus.setText(mContext.getString(R.string.offline));
            holder.cameraStatusLayout.setBackground(mContext.getDrawable(R.drawable.bg_cam_status_detected));
        }

        return discoveredCamera.isCameraLive();
    }

    private void disconnectPreviousCamera(DiscoveredCamera discoveredCamera) {
        // Nothing happens when no camera was picked before, or when the same camera (by equals) is
        // picked again.
        if (previousCameraInstance != null && !previousCameraInstance.equals(discoveredCamera.averCameraObj())) {
            if (previousCameraInstance instanceof WiFiCamera) {
                ((WiFiCamera)previousCameraInstance).disconnectAtUiThread();
            } else if (previousCameraInstance instanceof UsbCamera) {
                ((UsbCamera)previousCameraInstance).disconnect();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDiscoveredCamList.size();
    }

    /**
     * Implemented by the host screen. The adapter starts no activities itself and sends every
     * action through these methods.
     */
    public interface Callback {
        void onStartApModeActivity(DiscoveredCamera discoveredCamera);
        void onStartToConnectToP2p(String networkName);
        void onFailToConnectP2p(String networkName);
        void onShowWiFiPreview(DiscoveredCamera discoveredCamera);
        void onShowWiFiCameraInfo(DiscoveredCamera discoveredCamera);
        void onShowConnectingToCameraDialog();
        void onFavoriteCameraRemoved(String uuid);
        void sendCommand(DiscoveredCamera discoveredCamera, boolean isCameraInfoCommand);
    }
}
