/*
 * Declares the command interface shared by network-connected cameras: identity getters, connection
 * handling, and one method per camera command, each of which may fail with IOException. A caller
 * connects with connectAsAdmin or connect and checks the returned ConnectResult. It then sends
 * commands and finally disconnects on the UI thread or a background thread. Disconnection and
 * update-info status responses reach the Listener given at connect time, which changeListener can
 * replace. Battery status arrives through a separate listener that is started and stopped
 * explicitly.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.data.CameraMode;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.CameraProfile01;
import com.alnorex.sphere3.camera.data.CameraProfile02;
import com.alnorex.sphere3.camera.data.CameraProfile03;
import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.camera.wireless.cmd.GetBatteryStsCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.InetAddress;

import javax.annotation.Nonnull;

public interface WirelessCamera {
    /**
     * SUCCESS or one failure reason: an existing connection, a socket failure, a failed
     * negotiation or a rejected passcode.
     */
    enum ConnectResult {
        SUCCESS,
        ERROR_ALREADY_CONNECTED,
        ERROR_SOCKET,
        ERROR_NEGOTIATION,
        ERROR_PASSWORD
    }

    /**
     * Narrower than ConnectResult, with no already-connected or socket case, only negotiation and
     * passcode failures.
     */
    enum LoginResult {
        SUCCESS,
        ERROR_NEGOTIATION,
        ERROR_PASSWORD
    }

    interface GetBatteryStsCmdListener {
        // When failed or any exceptions occurred, 'response' will be null.
        void onGetBatteryStsCmdResponse(GetBatteryStsCmd.Response response);
    }

    /**
     * Session callbacks: onDisconnected receives the Throwable that ended the connection, and
     * update-info status responses arrive here too.
     */
    interface Listener {
        void onDisconnected(Throwable cause);
        void onGetUpdateInfoStatusCmdResponse(GetUpdateInfoStatusCmd.Response resp);
    }

    CameraModel cameraModel();
    InetAddress ipAddress();
    String passcode();  // camera-passcode.
    String firmwareVersion();
    String machineName();

    /**
     * Both change methods return a boolean for the caller to check.
     */
    boolean changeIpAddress(InetAddress newAddress);
    boolean changeListener(Listener listener);

    boolean isConnected();

    /**
     * Connect to camera as admin with no passcode.
     * @param listener after connection established, note that we haven't contacted the remote side
     * @return ConnectResult
     */
    ConnectResult connectAsAdmin(Listener listener);

    /**
     * Connect to camera with specific passcode.
     * @param passcode may be blank
     * @param listener after connection established, note that we haven't contacted the remote side
     * @return ConnectResult
     */
    ConnectResult connect(String passcode, Listener listener);

    /**
     * Disconnect from camera at UI thread.
     */
    void disconnectAtUiThread();
    /**
     * Disconnect from camera at background thread.
     * @param forceDisconnect true if we want to force closing the tcp connection.
     *                        Otherwise an ending message will be sent to camera before disconnecting.
     */
    void disconnectAtBackgroundThread(boolean forceDisconnect);

    /**
     * Every send method declares IOException, so each call must handle a failed exchange with the
     * camera apart from its returned value.
     */
    boolean sendSwitchCameraFuncModeCmd() throws IOException;

    CameraProfile01 sendGetProfile01Cmd() throws IOException;
    /**
     * Bit rate is given and returned in kbps.
     */
    boolean sendSetBitRateCmd(int kbps) throws IOException;
    int sendGetBitRateCmd() throws IOException;

    CameraProfile02 sendGetProfile02Cmd() throws IOException;
    CameraProfile03 sendGetProfile03Cmd() throws IOException;
    boolean sendAutoFocusCmd() throws IOException;
    boolean sendIncFocusCmd() throws IOException;
    boolean sendDecFocusCmd() throws IOException;

    boolean sendGetExposureModeCmd() throws IOException;
    /**
     * Exposure mode is a boolean, where true selects auto.
     */
    boolean sendSetExposureModeCmd(boolean auto) throws IOException;
    /**
     * Exposure, brightness, contrast and focus each pair a range query returning IntRange with set
     * and get commands for the same setting.
     */
    IntRange sendGetExposureRangeCmd() throws IOException;
    boolean sendSetExposureCmd(int compensationValue) throws IOException;
    int sendGetExposureCmd() throws IOException;

    IntRange sendGetBrightnessRangeCmd() throws IOException;
    boolean sendSetBrightnessCmd(int value) throws IOException;
    int sendGetBrightnessCmd() throws IOException;

    IntRange sendGetContrastRangeCmd() throws IOException;
    boolean sendSetContrastCmd(int value) throws IOException;
    int sendGetContrastCmd() throws IOException;

    CameraFlicker sendGetFlickerCmd() throws IOException;
    boolean sendSetFlickerCmd(CameraFlicker flicker) throws IOException;

    boolean sendGetFreezeCmd() throws IOException;
    boolean sendSetFreezeCmd(boolean freeze) throws IOException;

    /**
     * Returns an immutable Guava list, so callers cannot change the table; the set command takes a
     * single CameraResolution.
     */
    ImmutableList<CameraResolution> sendGetResolutionTableCmd() throws IOException;
    CameraResolution sendGetResolutionCmd() throws IOException;
    boolean sendSetResolutionCmd(CameraResolution reso) throws IOException;

    int sendGetFocusPosCmd() throws IOException;
    IntRange sendGetFocusRangeCmd() throws IOException;
    boolean sendSetFocusPosCmd(int position) throws IOException;

    CameraMode sendGetPreviewModeCmd() throws IOException;
    boolean sendSetPreviewModeCmd(CameraMode mode) throws IOException;

    String sendGetFirmwareVersionCmd() throws IOException;

    boolean sendUpdateWiFiConfCmd(@Nonnull String strSSID, @Nonnull String strPwd) throws IOException;
    boolean sendUpdateOpenWiFiConfCmd(@Nonnull String strSSID) throws IOException;
    boolean sendUpdateNameCmd(String strMachineName) throws IOException;
    boolean sendUpdateNameAndPasscodeCmd(String strMachineName, String strPassword) throws IOException;
    boolean sendUpdateUpnpConfigCmd() throws IOException;


    /**
     * Starts repeated battery queries. It waits sendingDelay before the first send, then spaces
     * sends by timeBetweenSendingEachCmd and passes each result to the listener.
     * stopSendingGetBatteryStsCmd ends the series.
     */
    void startSendingGetBatteryStsCmd(
            long sendingDelay,
            long timeBetweenSendingEachCmd,
            GetBatteryStsCmdListener listener) throws IOException;

    void stopSendingGetBatteryStsCmd() throws IOException;
}
