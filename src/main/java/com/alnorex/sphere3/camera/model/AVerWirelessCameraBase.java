/*
 * Implements the WirelessCamera commands over one request/reply socket per connection. doConnect
 * opens the socket, negotiates the protocol, checks the password and reads the camera's config
 * file, then starts a single-thread scheduler. Every send*Cmd goes through request, which waits
 * for one reply and turns every failure into an IOException. The socket, listener and scheduler
 * form one connection state that onSocketClosed clears as a whole, and only for the socket that
 * state belongs to.
 */
package com.alnorex.sphere3.camera.model;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.data.CameraMode;
import com.alnorex.sphere3.camera.data.CameraModel;
import com.alnorex.sphere3.camera.data.CameraProfile01;
import com.alnorex.sphere3.camera.data.CameraProfile02;
import com.alnorex.sphere3.camera.data.CameraProfile03;
import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.data.WDCNetAccessConf;
import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.camera.wireless.cmd.FileCloseCmd;
import com.alnorex.sphere3.camera.wireless.cmd.FileOpenCmd;
import com.alnorex.sphere3.camera.wireless.cmd.FileReadCmd;
import com.alnorex.sphere3.camera.wireless.cmd.FileWriteCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetBatteryStsCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetBitRateCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetByteValueRangeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetExposureModeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetFirmwareVersionCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetFlickerCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetFreezeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetIntValueCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetPreviewModeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetProfile01Cmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetProfile02Cmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetProfile03Cmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetResolutionCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetResolutionTableCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetShortValueRangeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.GetUpdateInfoStatusCmd;
import com.alnorex.sphere3.camera.wireless.cmd.PasswordCheckCmd;
import com.alnorex.sphere3.camera.wireless.cmd.ProtocolNegotiationCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetBitRateCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetExposureModeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetFlickerCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetFocusCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetFreezeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetIntValueCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetPreviewModeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SetResolutionCmd;
import com.alnorex.sphere3.camera.wireless.cmd.SwitchCameraFuncModeCmd;
import com.alnorex.sphere3.camera.wireless.cmd.UpdateUpnpConfigCmd;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolFieldUtil;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.alnorex.sphere3.camera.wireless.worker.CameraSocket;
import com.alnorex.sphere3.protocol.wifi.WiFiReplyParser;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * The command side shared by the Wi-Fi cameras: one CameraSocket to port 9527 of the camera, and
 * each send*Cmd a request that waits for the camera's reply. While connected, the camera's update
 * info is polled every second for the listener, and the battery status when asked for.
 * Name and passcode live in the camera's WDCNetAccess.conf, Wi-Fi settings in its wpa_supplicant
 * file; both are read and written with the file commands.
 */
public abstract class AVerWirelessCameraBase implements WirelessCamera {
    /**
     * Applies to each request on its own. A file read in three chunks can therefore wait up to
     * three times this for the reads alone.
     */
    private static final long CMD_TIMEOUT_MS = 5000;
    /**
     * Serves as both the first delay and the gap between the end of one poll and the start of the
     * next, since the schedule is fixed-delay.
     */
    private static final long UPDATE_INFO_INTERVAL_MS = 1000;

    private final CameraModel mCameraModel;
    /**
     * Volatile because ipAddress reads it without the lock that changeIpAddress holds.
     */
    private volatile InetAddress mIpAddress;

    /**
     * Non-null only from the moment doConnect opens a socket until onSocketClosed. Readers copy it
     * to a local first, so a concurrent close cannot null it between the check and the use.
     */
    private volatile CameraSocket mSocket;
    private volatile Listener mListener;
    /**
     * Created for each successful connection and shut down with it. It runs the update poll and
     * the battery task on one thread, so those two never overlap.
     */
    private ScheduledExecutorService mTimer;
    /**
     * Set only while mTimer exists; it is cancelled when battery polling stops and dropped when
     * the connection closes.
     */
    private ScheduledFuture<?> mBatteryTask;

    /**
     * Starts as the passcode given to connect, then is replaced by the camera's own value once the
     * config file has been read.
     */
    private volatile String mPasscode;
    private volatile String mFirmwareVersion;
    private volatile String mMachineName;
    /**
     * Version of the config file as read at connect, written back unchanged by writeNetAccessConf;
     * the 1.0 defaults apply only before any successful read.
     */
    private byte mConfMajorVersion = 1;
    private byte mConfMinorVersion = 0;

    protected AVerWirelessCameraBase(CameraModel cameraModel, InetAddress ipAddress) {
        mCameraModel = cameraModel;
        mIpAddress = ipAddress;
    }

    @Override
    public CameraModel cameraModel() {
        return mCameraModel;
    }

    @Override
    public InetAddress ipAddress() {
        return mIpAddress;
    }

    @Override
    public String passcode() {
        return mPasscode;
    }

    @Override
    public String firmwareVersion() {
        return mFirmwareVersion;
    }

    @Override
    public String machineName() {
        return mMachineName;
    }

    /**
     * Refused while connected: the new address is used by the next connect.
     */
    @Override
    public synchronized boolean changeIpAddress(InetAddress newAddress) {
        // Checked under the same lock as doConnect, so the address cannot change partway through a
        // connect.
        if (isConnected()) {
            return false;
        }
        mIpAddress = newAddress;
        return true;
    }

    @Override
    public boolean changeListener(Listener listener) {
        // The listener can only be swapped while connected: doConnect sets it and onSocketClosed
        // clears it.
        if (!isConnected()) {
            return false;
        }
        mListener = listener;
        return true;
    }

    @Override
    public boolean isConnected() {
        CameraSocket socket = mSocket;
        return socket != null && socket.isConnected();
    }

    @Override
    public ConnectResult connectAsAdmin(Listener listener) {
        return doConnect(PasswordCheckCmd.buildRequestForAdmin(), null, listener);
    }

    @Override
    public ConnectResult connect(String passcode, Listener listener) {
        return doConnect(PasswordCheckCmd.buildRequest(ProtocolConstant.ROLE_NORMAL_ACCESS, passcode),
                passcode, listener);
    }

    /**
     * Opens the socket, agrees on the protocol version, checks the password, then reads the
     * firmware version, name and passcode. Any failure after the socket is open closes it again.
     */
    private synchronized ConnectResult doConnect(CameraPacket passwordReq, String passcode, Listener listener) {
        if (isConnected()) {
            return ConnectResult.ERROR_ALREADY_CONNECTED;
        }
        // A new socket is made for each attempt, and its SocketListener is bound to that exact
        // socket, so a late disconnect from it cannot clear a newer connection.
        CameraSocket socket = new CameraSocket(mIpAddress, ProtocolConstant.SOCKET_PORT);
        if (!socket.connect(new SocketListener(socket))) {
            return ConnectResult.ERROR_SOCKET;
        }
        // Published before the handshake because request reads mSocket.
        mSocket = socket;
        ConnectResult result = ConnectResult.ERROR_SOCKET;
        try {
            int version = (this instanceof ApModeCamera)
                    ? ProtocolConstant.PROTOCOL_VERSION_AP_MODE : ProtocolConstant.PROTOCOL_VERSION_STATION_MODE;
            // The steps are chained, so a failed negotiation sends no password and a wrong
            // password reads nothing.
            if (request(ProtocolNegotiationCmd.buildRequest(version), ProtocolNegotiationCmd.Response::parse).error) {
                result = ConnectResult.ERROR_NEGOTIATION;
            } else if (!request(passwordReq, PasswordCheckCmd.Response::parse).passed) {
                result = ConnectResult.ERROR_PASSWORD;
            } else {
                mPasscode = passcode;
                mFirmwareVersion = sendGetFirmwareVersionCmd();
                // The config file supplies the name, the passcode the camera holds, and the format
                // version used later when writing it back.
                WDCNetAccessConf conf = WDCNetAccessConf.parse(
                        ByteBuffer.wrap(readFile(ProtocolConstant.FILE_PATH_FOR_WIFI_CAM_CONFIG)));
                mConfMajorVersion = conf.majorVersion();
                mConfMinorVersion = conf.minorVersion();
                mMachineName = conf.machineName();
                mPasscode = conf.passcode();
                result = ConnectResult.SUCCESS;
            }
        } catch (IOException | RuntimeException e) {
            result = ConnectResult.ERROR_SOCKET;
        }
        if (result != ConnectResult.SUCCESS) {
            // mSocket still points at this socket, so onSocketClosed clears it and no socket,
            // listener or scheduler is left behind.
            socket.disconnect(false);
            onSocketClosed(socket);
            return result;
        }
        // The listener and scheduler are set only after success, so the poll never starts for a
        // failed connect.
        mListener = listener;
        // Each connection gets its own scheduler, because onSocketClosed shuts the previous one
        // down with shutdownNow and a shut-down executor cannot be reused.
        mTimer = Executors.newSingleThreadScheduledExecutor();
        mTimer.scheduleWithFixedDelay(this::pollUpdateInfo,
                UPDATE_INFO_INTERVAL_MS, UPDATE_INFO_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return result;
    }

    /**
     * Closing the socket does no network I/O, so this is safe on the UI thread.
     */
    @Override
    public void disconnectAtUiThread() {
        disconnectAtBackgroundThread(true);
    }

    /**
     * The protocol has no ending command, so both ways close the TCP connection at once. The
     * listener is not told of a disconnection asked for here.
     */
    @Override
    public void disconnectAtBackgroundThread(boolean forceDisconnect) {
        // mSocket is copied once, and onSocketClosed then acts only if no newer socket has
        // replaced it.
        CameraSocket socket = mSocket;
        if (socket != null) {
            socket.disconnect(false);
            onSocketClosed(socket);
        }
    }

    private synchronized void onSocketClosed(CameraSocket socket) {
        // A late close of an older socket must not tear down the connection that replaced it.
        if (mSocket != socket) {
            return;
        }
        mSocket = null;
        mListener = null;
        mBatteryTask = null;
        // shutdownNow interrupts a running poll or battery query. request turns that interrupt
        // into an InterruptedIOException, which both tasks catch.
        if (mTimer != null) {
            mTimer.shutdownNow();
            mTimer = null;
        }
    }

    private void pollUpdateInfo() {
        // Everything is caught, including listener exceptions, because a run that throws would
        // stop the fixed-delay schedule for good.
        try {
            GetUpdateInfoStatusCmd.Response resp = request(
                    GetUpdateInfoStatusCmd.buildRequest(), GetUpdateInfoStatusCmd.Response::parse);
            // Read after the reply arrives, so a listener swapped in the meantime gets the update;
            // hasUpdated drops replies that report nothing new.
            Listener listener = mListener;
            if (resp.hasUpdated && listener != null) {
                listener.onGetUpdateInfoStatusCmdResponse(resp);
            }
        } catch (Exception ignored) {
            // A lost connection reaches the listener through onDisconnected.
        }
    }

    /**
     * Sends one request and waits for the reply with the same command. A reply that never comes
     * would hold up every later one, so a timeout closes the connection.
     */
    private <T> T request(CameraPacket req, Function<CameraPacket, T> parser) throws IOException {
        // Local copy, so a concurrent onSocketClosed cannot null the socket between the check and
        // the send.
        CameraSocket socket = mSocket;
        if (socket == null) {
            throw new IOException("Not connected!");
        }
        CameraPacket reply;
        try {
            reply = socket.send(req).get(CMD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            socket.disconnect(true);
            throw new IOException("No reply to command 0x" + req.commandHexStr(), e);
        } catch (ExecutionException | CancellationException e) {
            throw new IOException("Disconnected while waiting for command 0x" + req.commandHexStr(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the calling thread, such as the scheduler
            // during shutdownNow, still sees it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        try {
            // Parser failures also become IOException, so callers handle one exception type for
            // every way a command can fail.
            return parser.apply(reply);
        } catch (RuntimeException e) {
            throw new IOException("Malformed reply to command 0x" + req.commandHexStr(), e);
        }
    }

    /** For the commands whose reply only acknowledges them. */
    private boolean sendAck(CameraPacket req) throws IOException {
        // The reply is waited for but not read. This returns true whenever no exception was
        // thrown, so a failure shows up as IOException, never as false.
        request(req, reply -> reply);
        return true;
    }

    private int openFile(CameraPacket openReq) throws IOException {
        FileOpenCmd.Response resp = request(openReq, FileOpenCmd.Response::parse);
        // A refused open throws instead of returning a handle, so readFile and writeFile never
        // send a close for a handle they did not get.
        if (resp.error) {
            throw new IOException("Camera could not open the file");
        }
        return resp.fileHandle;
    }

    private byte[] readFile(String path) throws IOException {
        int handle = openFile(FileOpenCmd.buildReadRequest(path));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ByteBuffer chunk;
            do {
                // The chunk size decides when to stop. With at most N bytes per read, a file of
                // 2N+5 bytes takes three reads (N, N, 5), and one of exactly 2N bytes takes a
                // third read that returns 0 bytes.
                chunk = request(FileReadCmd.buildRequest(handle), FileReadCmd.Response::parse).readBuf;
                // Only the first limit() bytes of the chunk's backing array are copied.
                out.write(chunk.array(), 0, chunk.limit());
            } while (chunk.limit() >= ProtocolConstant.MAX_SIZE_OF_FREAD);
        } finally {
            // The handle is closed even when a read fails, so the camera is not left with the file
            // open.
            sendAck(FileCloseCmd.buildRequest(handle));
        }
        return out.toByteArray();
    }

    private boolean writeFile(String path, byte[] data) throws IOException {
        int handle = openFile(FileOpenCmd.buildWriteRequest(path));
        try {
            // The whole file goes out in one write command, and success means the camera reports
            // writing every byte; for example, 298 of 300 gives false.
            return request(FileWriteCmd.buildRequest(handle, data), FileWriteCmd.Response::parse).nWrite == data.length;
        } finally {
            sendAck(FileCloseCmd.buildRequest(handle));
        }
    }

    private boolean writeNetAccessConf(String machineName, String passcode) throws IOException {
        // An empty or null name is refused before any I/O.
        if (Strings.isNullOrEmpty(machineName)) {
            return false;
        }
        // Keeps the version pair read at connect, so the file is written back in the format the
        // camera gave.
        WDCNetAccessConf conf = new WDCNetAccessConf(mConfMajorVersion, mConfMinorVersion, machineName, passcode);
        if (!writeFile(ProtocolConstant.FILE_PATH_FOR_WIFI_CAM_CONFIG, conf.toByteBuffer().array())) {
            return false;
        }
        // The cached values change only after the write succeeds, so after false or an exception
        // they still match what was last read or written.
        mMachineName = conf.machineName();
        mPasscode = conf.passcode();
        return true;
    }

    @Override
    public boolean sendSwitchCameraFuncModeCmd() throws IOException {
        return sendAck(SwitchCameraFuncModeCmd.buildRequest(ProtocolConstant.CONF_PATH_OF_WIFI_MODE));
    }

    @Override
    public CameraProfile01 sendGetProfile01Cmd() throws IOException {
        return request(GetProfile01Cmd.buildRequest(), GetProfile01Cmd.Response::parse).profile01;
    }

    @Override
    public boolean sendSetBitRateCmd(int kbps) throws IOException {
        return sendAck(SetBitRateCmd.buildRequest(kbps));
    }

    @Override
    public int sendGetBitRateCmd() throws IOException {
        return request(GetBitRateCmd.buildRequest(), GetBitRateCmd.Response::parse).bitRate;
    }

    @Override
    public CameraProfile02 sendGetProfile02Cmd() throws IOException {
        return request(GetProfile02Cmd.buildRequest(), GetProfile02Cmd.Response::parse).profile02;
    }

    @Override
    public CameraProfile03 sendGetProfile03Cmd() throws IOException {
        return request(GetProfile03Cmd.buildRequest(), GetProfile03Cmd.Response::parse).profile03;
    }

    @Override
    public boolean sendAutoFocusCmd() throws IOException {
        return sendAck(SetFocusCmd.buildAutoFocusRequest());
    }

    @Override
    public boolean sendIncFocusCmd() throws IOException {
        return sendAck(SetFocusCmd.buildIncFocusRequest());
    }

    @Override
    public boolean sendDecFocusCmd() throws IOException {
        return sendAck(SetFocusCmd.buildDecFocusRequest());
    }

    @Override
    public boolean sendGetExposureModeCmd() throws IOException {
        return request(GetExposureModeCmd.buildRequest(), GetExposureModeCmd.Response::parse).auto;
    }

    @Override
    public boolean sendSetExposureModeCmd(boolean auto) throws IOException {
        return sendAck(SetExposureModeCmd.buildRequest(auto));
    }

    @Override
    public IntRange sendGetExposureRangeCmd() throws IOException {
        return request(GetByteValueRangeCmd.buildGetExposureRangeRequest(), GetByteValueRangeCmd.Response::parse).range;
    }

    @Override
    public boolean sendSetExposureCmd(int compensationValue) throws IOException {
        return sendAck(SetIntValueCmd.buildSetExposureRequest(compensationValue));
    }

    @Override
    public int sendGetExposureCmd() throws IOException {
        return request(GetIntValueCmd.buildGetExposureRequest(), GetIntValueCmd.Response::parse).val;
    }

    @Override
    public IntRange sendGetBrightnessRangeCmd() throws IOException {
        return request(GetByteValueRangeCmd.buildGetBrightnessRangeRequest(), GetByteValueRangeCmd.Response::parse).range;
    }

    @Override
    public boolean sendSetBrightnessCmd(int value) throws IOException {
        return sendAck(SetIntValueCmd.buildSetBrightnessRequest(value));
    }

    @Override
    public int sendGetBrightnessCmd() throws IOException {
        return request(GetIntValueCmd.buildGetBrightnessRequest(), GetIntValueCmd.Response::parse).val;
    }

    @Override
    public IntRange sendGetContrastRangeCmd() throws IOException {
        return request(GetByteValueRangeCmd.buildGetContrastRangeRequest(), GetByteValueRangeCmd.Response::parse).range;
    }

    @Override
    public boolean sendSetContrastCmd(int value) throws IOException {
        return sendAck(SetIntValueCmd.buildSetContrastRequest(value));
    }

    @Override
    public int sendGetContrastCmd() throws IOException {
        return request(GetIntValueCmd.buildGetContrastRequest(), GetIntValueCmd.Response::parse).val;
    }

    @Override
    public CameraFlicker sendGetFlickerCmd() throws IOException {
        return request(GetFlickerCmd.buildRequest(), GetFlickerCmd.Response::parse).flicker;
    }

    @Override
    public boolean sendSetFlickerCmd(CameraFlicker flicker) throws IOException {
        return sendAck(SetFlickerCmd.buildRequest(flicker));
    }

    @Override
    public boolean sendGetFreezeCmd() throws IOException {
        return request(GetFreezeCmd.buildRequest(), GetFreezeCmd.Response::parse).freezeStatus;
    }

    @Override
    public boolean sendSetFreezeCmd(boolean freeze) throws IOException {
        return sendAck(SetFreezeCmd.buildRequest(freeze));
    }

    @Override
    public ImmutableList<CameraResolution> sendGetResolutionTableCmd() throws IOException {
        return request(GetResolutionTableCmd.buildRequest(), GetResolutionTableCmd.Response::parse).resolutionTable;
    }

    @Override
    public CameraResolution sendGetResolutionCmd() throws IOException {
        return request(GetResolutionCmd.buildRequest(), GetResolutionCmd.Response::parse).resolution;
    }

    /** The camera picks the resolution by its level, i.e. its index in the resolution table. */
    @Override
    public boolean sendSetResolutionCmd(CameraResolution reso) throws IOException {
        return sendAck(SetResolutionCmd.buildRequest(reso.level()));
    }

    @Override
    public int sendGetFocusPosCmd() throws IOException {
        return request(GetIntValueCmd.buildGetFocusPosRequest(), GetIntValueCmd.Response::parse).val;
    }

    @Override
    public IntRange sendGetFocusRangeCmd() throws IOException {
        return request(GetShortValueRangeCmd.buildGetFocusRangeRequest(), GetShortValueRangeCmd.Response::parse).range;
    }

    @Override
    public boolean sendSetFocusPosCmd(int position) throws IOException {
        return sendAck(SetFocusCmd.buildSetFocusPosRequest(position));
    }

    @Override
    public CameraMode sendGetPreviewModeCmd() throws IOException {
        return request(GetPreviewModeCmd.buildRequest(), GetPreviewModeCmd.Response::parse).cameraMode;
    }

    @Override
    public boolean sendSetPreviewModeCmd(CameraMode mode) throws IOException {
        return sendAck(SetPreviewModeCmd.buildRequest(mode));
    }

    @Override
    public String sendGetFirmwareVersionCmd() throws IOException {
        return request(GetFirmwareVersionCmd.buildRequest(), GetFirmwareVersionCmd.Response::parse).fwVersion;
    }

    @Override
    public boolean sendUpdateWiFiConfCmd(@Nonnull String strSSID, @Nonnull String strPwd) throws IOException {
        // The whole Wi-Fi configuration is built locally and written in one go; the result is true
        // only if every byte was written.
        return writeFile(ProtocolConstant.FILE_PATH_FOR_CONFIG_WIFI, ProtocolFieldUtil.createWiFiConfBytes(strSSID, strPwd));
    }

    @Override
    public boolean sendUpdateOpenWiFiConfCmd(@Nonnull String strSSID) throws IOException {
        return writeFile(ProtocolConstant.FILE_PATH_FOR_CONFIG_WIFI, ProtocolFieldUtil.createWiFiConfBytesForOpenNetwork(strSSID));
    }

    @Override
    public boolean sendUpdateNameCmd(String strMachineName) throws IOException {
        // Reuses the cached passcode, so only the name changes.
        return writeNetAccessConf(strMachineName, mPasscode);
    }

    @Override
    public boolean sendUpdateNameAndPasscodeCmd(String strMachineName, String strPassword) throws IOException {
        return writeNetAccessConf(strMachineName, strPassword);
    }

    /**
     * Makes the camera apply its name and passcode to what it advertises; its reply carries the
     * passcode now in force.
     */
    @Override
    public boolean sendUpdateUpnpConfigCmd() throws IOException {
        // The reply is parsed by the Wi-Fi reply parser, and a parse error still reaches the
        // caller as IOException through request.
        mPasscode = request(UpdateUpnpConfigCmd.buildRequest(),
                reply -> WiFiReplyParser.parseUPnPConfiguration(reply.dataBuf())).passcode();
        return true;
    }

    @Override
    public synchronized void startSendingGetBatteryStsCmd(
            long sendingDelay, long timeBetweenSendingEachCmd, GetBatteryStsCmdListener listener)
            throws IOException {
        // mTimer exists only while connected, so this check doubles as the connection check.
        if (mTimer == null) {
            throw new IOException("Not connected!");
        }
        // Only one battery task runs at a time, and a query already under way finishes, since
        // cancel(false) does not interrupt it.
        if (mBatteryTask != null) {
            mBatteryTask.cancel(false);
        }
        mBatteryTask = mTimer.scheduleWithFixedDelay(() -> {
            // resp stays null when the request fails, and the listener is still called, so it must
            // handle null.
            GetBatteryStsCmd.Response resp = null;
            try {
                resp = request(GetBatteryStsCmd.buildRequest(), GetBatteryStsCmd.Response::parse);
            } catch (IOException ignored) {
            }
            // If the listener throws, the scheduler suppresses every later run of this task.
            listener.onGetBatteryStsCmdResponse(resp);
        }, sendingDelay, timeBetweenSendingEachCmd, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopSendingGetBatteryStsCmd() throws IOException {
        // Stopping twice does nothing more; the scheduler keeps running the update poll.
        if (mBatteryTask != null) {
            mBatteryTask.cancel(false);
            mBatteryTask = null;
        }
    }

    /** Tells the camera's listener of a connection that dropped by itself. */
    private class SocketListener implements CameraSocket.Listener {
        private final CameraSocket mOwner;

        SocketListener(CameraSocket owner) {
            mOwner = owner;
        }

        @Override
        public void onDisconnected(Throwable cause) {
            // Read before onSocketClosed clears it, so this disconnection can still be reported.
            Listener listener = mListener;
            // Clears the connection state only if mOwner is still the current socket.
            onSocketClosed(mOwner);
            if (listener != null) {
                listener.onDisconnected(cause);
            }
        }
    }
}
