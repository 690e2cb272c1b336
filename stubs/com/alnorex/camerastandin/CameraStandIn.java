/*
 * Stand-in for the Wi-Fi document camera, a device these machines lack. Plain Java, listening on
 * 127.0.0.1 only: the device description over HTTP (port 80, /SDC-650.xml), the control protocol on
 * TCP 9527 (frames, commands and password data as the app's own protocol classes define them) and
 * SSDP M-SEARCH sent to it on UDP 1900. It keeps what it is set to, in memory; like the camera, it
 * drops its viewer a second after a bit-rate, resolution or camera-mode change, for the app to reconnect.
 *
 * Run: java -cp target/classes:$(cat target/cp.txt) com.alnorex.camerastandin.CameraStandIn [name [passcode]]
 */
package com.alnorex.camerastandin;

import com.alnorex.sphere3.camera.data.WDCNetAccessConf;
import com.alnorex.sphere3.camera.mgr.SsdpConstant;
import com.alnorex.sphere3.camera.mgr.UpnpUtil;
import com.alnorex.sphere3.camera.util.RC4AlgorithmMachine;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.alnorex.sphere3.camera.wireless.worker.CameraSocketReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraStandIn {
    public static final int HTTP_PORT = 80;
    public static final String MODEL_NAME = "SDC-650";
    public static final String UUID = "7c1f6a52-0d3e-4b8a-9f21-5e6d7a8b9c0d";
    public static final String MAC_ADDRESS = "02:00:00:00:65:00";
    public static final String FIRMWARE_VERSION = "0.9.0-standin";
    private static final String[] RESOLUTIONS = {"1920x1080", "1280x720", "640x480"};

    private final InetAddress mHost = InetAddress.getLoopbackAddress();
    private final Map<CameraCommandID, Integer> mValues = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<Integer, OpenFile> mOpenFiles = new HashMap<>();
    private final AtomicInteger mNextHandle = new AtomicInteger(1);
    private volatile int mBatteryValue = 0x00010001; // green, charging
    private volatile String mConnectedClient = "";

    private HttpServer mHttpServer;
    private ServerSocket mControlServer;
    private Thread mAcceptThread;
    private Thread mSsdpThread;
    private DatagramSocket mSsdpSocket;
    private Socket mClient;

    public CameraStandIn(String machineName, String passcode) {
        mFiles.put(ProtocolConstant.FILE_PATH_FOR_WIFI_CAM_CONFIG,
                new WDCNetAccessConf((byte) 1, (byte) 0, machineName, passcode).toByteBuffer().array());
        mValues.put(CameraCommandID.SET_BRIGHTNESS, 128);
        mValues.put(CameraCommandID.SET_CONTRAST, 128);
        mValues.put(CameraCommandID.SET_EXPOSURE, 8);
        mValues.put(CameraCommandID.SET_EXPOSURE_MODE, 1);
        mValues.put(CameraCommandID.SET_FLICKER, 2);
        mValues.put(CameraCommandID.SET_FREEZE, 0);
        mValues.put(CameraCommandID.SET_PREVIEW_MODE, 6);
        mValues.put(CameraCommandID.SET_FOCUS, 300);
        mValues.put(CameraCommandID.SET_RESOLUTION, 0);
        mValues.put(CameraCommandID.SET_BIT_RATE, ProtocolConstant.MID_BIT_RATE);
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn(args.length > 0 ? args[0] : "Desk Camera",
                args.length > 1 ? args[1] : "");
        camera.start();
        System.out.println("Camera stand-in on " + camera.mHost.getHostAddress()
                + ": http " + HTTP_PORT + ", control " + ProtocolConstant.SOCKET_PORT
                + ", ssdp " + SsdpConstant.DEFAULT_PORT + ". Ctrl-C stops it.");
    }

    public synchronized void start() throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(mHost, HTTP_PORT), 0);
        mHttpServer.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/" + UpnpUtil.UPNP_FILE_NAME);
            byte[] body = (found ? description() : "Not found").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "text/xml; charset=utf-8" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mHttpServer.start();

        mControlServer = new ServerSocket();
        mControlServer.setReuseAddress(true);
        mControlServer.bind(new InetSocketAddress(mHost, ProtocolConstant.SOCKET_PORT));
        mAcceptThread = startDaemon(this::acceptLoop);

        mSsdpSocket = new DatagramSocket(new InetSocketAddress(mHost, SsdpConstant.DEFAULT_PORT));
        mSsdpThread = startDaemon(this::ssdpLoop);
    }

    public synchronized void stop() {
        mHttpServer.stop(0);
        closeQuietly(mControlServer);
        closeQuietly(mClient);
        mSsdpSocket.close();
        // The ports are free only once the threads blocked in accept() and receive() have returned.
        try {
            mAcceptThread.join(2000);
            mSsdpThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sets what the battery reports: a status 0 to 4 (dark, green, orange, red, red and flash). */
    public void setBattery(int status, boolean charging) {
        mBatteryValue = (status & 0xFFFF) | (charging ? 0x10000 : 0);
    }

    private static Thread startDaemon(Runnable r) {
        Thread t = new Thread(r, "camera-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized WDCNetAccessConf netAccessConf() {
        return WDCNetAccessConf.parse(ByteBuffer.wrap(mFiles.get(ProtocolConstant.FILE_PATH_FOR_WIFI_CAM_CONFIG)));
    }

    private String descriptionUrl() {
        return "http://" + mHost.getHostAddress() + "/" + UpnpUtil.UPNP_FILE_NAME;
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
                + "<deviceType>" + SsdpConstant.ST_AVER_DOCCAM + "</deviceType>\n"
                + "<friendlyName>" + xmlEscape(netAccessConf().machineName()) + "</friendlyName>\n"
                + "<modelName>" + MODEL_NAME + "</modelName>\n"
                + "<UDN>uuid:" + UUID + "</UDN>\n"
                + "<macAddress>" + MAC_ADDRESS + "</macAddress>\n"
                + "<SSID>StandInLan</SSID>\n<BSSID>02:00:00:00:00:01</BSSID>\n"
                + "<currentConnectedIP>" + mConnectedClient + "</currentConnectedIP>\n"
                + "</device>\n</root>\n";
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (!mSsdpSocket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                mSsdpSocket.receive(in);
                String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
                // Only searches for the camera's device type or for ssdp:all get a reply in this
                // stub, while a UPnP root device also answers searches for upnp:rootdevice and for
                // its own uuid.
                if (!msg.startsWith(SsdpConstant.SL_M_SEARCH)
                        || !(msg.contains(SsdpConstant.ST_AVER_DOCCAM) || msg.contains("ssdp:all"))) {
                    continue;
                }
                String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: " + descriptionUrl() + "\r\n"
                        + "SERVER: Linux/5 UPnP/1.0 CameraStandIn/1.0\r\n"
                        + "ST: " + SsdpConstant.ST_AVER_DOCCAM + "\r\n"
                        + "USN: uuid:" + UUID + "::" + SsdpConstant.ST_AVER_DOCCAM + "\r\n\r\n";
                byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
                // This stub sends the reply at once, though SSDP has a device wait a random time
                // up to the MX seconds the search names. It also never sends the NOTIFY alive and
                // byebye announcements that SSDP devices multicast unasked, so a client finds it
                // here only by searching.
                mSsdpSocket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or one bad datagram
            }
        }
    }

    /** One client at a time, as the camera serves one viewer; a new client replaces the old. */
    private void acceptLoop() {
        while (!mControlServer.isClosed()) {
            try {
                Socket client = mControlServer.accept();
                synchronized (this) {
                    closeQuietly(mClient);
                    mClient = client;
                }
                OutputStream out = client.getOutputStream();
                new CameraSocketReceiver(new DataInputStream(new BufferedInputStream(client.getInputStream())),
                        new CameraSocketReceiver.Listener() {
                            @Override
                            public void onPktReceived(CameraPacket request) {
                                CameraPacket reply = handle(request, client);
                                try {
                                    out.write(reply.toCompleteBuf().array());
                                    out.flush();
                                } catch (IOException e) {
                                    closeQuietly(client);
                                }
                            }

                            @Override
                            public void onDisconnected(Throwable cause) {
                                closeQuietly(client);
                                mConnectedClient = "";
                            }
                        }).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private synchronized CameraPacket handle(CameraPacket request, Socket client) {
        CameraCommandID id = CameraCommandID.fromVal(request.command());
        ByteBuffer data = request.dataBuf();
        ByteBuffer reply = null; // no data: a plain acknowledgement
        if (id == null) {
            return new CameraPacket(request.command(), CameraPacket.FLAGS_ENABLED);
        }
        switch (id) {
            case PROTOCOL_NEGOTIATION: {
                int version = data.getInt();
                boolean known = version == ProtocolConstant.PROTOCOL_VERSION_STATION_MODE
                        || version == ProtocolConstant.PROTOCOL_VERSION_AP_MODE;
                reply = ints(known ? version : -1, known ? version : ProtocolConstant.PROTOCOL_VERSION_STATION_MODE);
                break;
            }
            case PASSWORD_CHECK:
            case USER_CHANGE: {
                boolean passed = checkPassword(data);
                if (passed) mConnectedClient = client.getInetAddress().getHostAddress();
                reply = ints(passed ? 1 : 0);
                break;
            }
            case GET_FW_VERSION: reply = lengthPrefixed(FIRMWARE_VERSION); break;
            case GET_SERIAL_NUMBER: reply = lengthPrefixed("SN" + UUID.substring(0, 8)); break;
            case GET_DOCCAM_CONF_PATH: reply = lengthPrefixed(ProtocolConstant.FILE_PATH_FOR_WIFI_CAM_CONFIG); break;
            case UPDATE_UPNP_CONFIG: {
                byte[] passcode = netAccessConf().passcode().getBytes(StandardCharsets.US_ASCII);
                ByteBuffer b = ByteBuffer.allocate(1 + passcode.length);
                b.put((byte) passcode.length).put(passcode);
                reply = padded(b.array());
                break;
            }
            case SET_FOCUS: {
                int op = data.getInt();
                int value = data.getInt();
                int pos = mValues.get(CameraCommandID.SET_FOCUS);
                mValues.put(CameraCommandID.SET_FOCUS, op == 3 ? value : op == 1 ? pos + value : op == 2 ? pos - value : pos);
                break;
            }
            case SET_BIT_RATE: case SET_BRIGHTNESS: case SET_CONTRAST: case SET_PREVIEW_MODE:
            case SET_EXPOSURE_MODE: case SET_EXPOSURE: case SET_FLICKER: case SET_RESOLUTION:
            case SET_FREEZE: case SWITCH_CAMERA_FUNC_MODE:
                mValues.put(id, data.getInt());
                if (id == CameraCommandID.SET_BIT_RATE || id == CameraCommandID.SET_RESOLUTION || id == CameraCommandID.SET_PREVIEW_MODE) {
                    // The camera restarts its stream for these, dropping its viewer a moment later.
                    startDaemon(() -> {
                        try { Thread.sleep(1000); } catch (InterruptedException ignored) { }
                        closeQuietly(client);
                    });
                }
                break;
            case GET_BRIGHTNESS: reply = ints(mValues.get(CameraCommandID.SET_BRIGHTNESS)); break;
            case GET_CONTRAST: reply = ints(mValues.get(CameraCommandID.SET_CONTRAST)); break;
            case GET_PREVIEW_MODE: reply = ints(mValues.get(CameraCommandID.SET_PREVIEW_MODE)); break;
            case GET_FOCUS_POS: reply = ints(mValues.get(CameraCommandID.SET_FOCUS)); break;
            case GET_EXPOSURE_MODE: reply = ints(mValues.get(CameraCommandID.SET_EXPOSURE_MODE)); break;
            case GET_EXPOSURE: reply = ints(mValues.get(CameraCommandID.SET_EXPOSURE)); break;
            case GET_FLICKER: reply = ints(mValues.get(CameraCommandID.SET_FLICKER)); break;
            case GET_FREEZE: reply = ints(mValues.get(CameraCommandID.SET_FREEZE)); break;
            case GET_BITRATE: reply = ints(mValues.get(CameraCommandID.SET_BIT_RATE)); break;
            case GET_BATTERY_STS: reply = ints(mBatteryValue); break;
            case GET_RESOLUTION: {
                int level = mValues.get(CameraCommandID.SET_RESOLUTION);
                reply = lengthPrefixed(RESOLUTIONS[Math.max(0, Math.min(level, RESOLUTIONS.length - 1))] + "," + level);
                break;
            }
            case GET_RESOLUTION_TABLE: reply = lengthPrefixed(String.join(",", RESOLUTIONS)); break;
            case GET_UPDATEINFO_STATUS: break; // nothing changed at the camera itself
            case GET_BRIGHTNESS_RANGE: case GET_CONTRAST_RANGE: reply = padded(new byte[] {0, (byte) 255}); break;
            case GET_EXPOSURE_RANGE: reply = padded(new byte[] {0, 15}); break;
            case GET_FOCUS_RANGE: reply = ints(600 << 16); break; // shorts 0 and 600
            case GET_PROFILE_1: case GET_PROFILE_2: case GET_PROFILE_3: reply = ints(0x7F7F7F7F); break;
            case FOPEN: reply = ints(openFile(data)); break;
            case FREAD: {
                OpenFile f = mOpenFiles.get(data.getInt());
                int len = data.getInt();
                byte[] chunk = (f == null) ? new byte[0]
                        : Arrays.copyOfRange(f.content, f.pos, Math.min(f.content.length, f.pos + len));
                if (f != null) f.pos += chunk.length;
                ByteBuffer b = ByteBuffer.allocate(4 + chunk.length).order(ByteOrder.LITTLE_ENDIAN);
                b.putInt(chunk.length).put(chunk);
                reply = padded(b.array());
                break;
            }
            case FWRITE: {
                OpenFile f = mOpenFiles.get(data.getInt());
                byte[] chunk = new byte[data.getInt()];
                data.get(chunk);
                if (f != null) f.written.write(chunk, 0, chunk.length);
                reply = ints(f == null ? 0 : chunk.length);
                break;
            }
            case FCLOSE: {
                OpenFile f = mOpenFiles.remove(data.getInt());
                if (f != null && f.written != null) mFiles.put(f.path, f.written.toByteArray());
                break;
            }
            default:
                break;
        }
        return new CameraPacket(request.command(), CameraPacket.FLAGS_ENABLED, reply);
    }

    /**
     * The admin logs in with the fixed admin password, anyone else with the camera's passcode (or
     * with none, when the camera has none). The field holds the check text encrypted with RC4
     * under the password followed by the random key sent along.
     */
    private boolean checkPassword(ByteBuffer data) {
        String passcode = netAccessConf().passcode();
        byte[] expectedText = ProtocolConstant.PASSWORD_CHECK_ENCRYPTED_DATA.getBytes(StandardCharsets.US_ASCII);
        if (data.limit() < 8 + 32 + expectedText.length) {
            return passcode.isEmpty(); // an empty password is sent as a single 0
        }
        int role = data.getInt();
        data.getInt(); // algorithm: RC4 based
        byte[] authKey = new byte[32];
        data.get(authKey);
        byte[] encrypted = new byte[expectedText.length];
        data.get(encrypted);
        String password = (role == ProtocolConstant.ROLE_ADMIN) ? ProtocolConstant.PASSWORD_CHECK_ADMIN_PWD : passcode;
        if (role != ProtocolConstant.ROLE_ADMIN && passcode.isEmpty()) {
            return true;
        }
        byte[] pwd = password.getBytes(StandardCharsets.US_ASCII);
        byte[] key = Arrays.copyOf(pwd, pwd.length + authKey.length);
        System.arraycopy(authKey, 0, key, pwd.length, authKey.length);
        return Arrays.equals(new RC4AlgorithmMachine(key).crypt(encrypted), expectedText);
    }

    /** Returns the handle, or 0 when a file to read does not exist. */
    private int openFile(ByteBuffer data) {
        byte[] pathField = new byte[ProtocolConstant.MAX_FILE_PATH_LEN_PLUS_NULL_TERM];
        data.get(pathField);
        int end = 0;
        while (end < pathField.length && pathField[end] != 0) end++;
        String path = new String(pathField, 0, end, StandardCharsets.US_ASCII);
        boolean read = data.get() == 'r';
        if (read && !mFiles.containsKey(path)) {
            return 0;
        }
        int handle = mNextHandle.getAndIncrement();
        mOpenFiles.put(handle, new OpenFile(path, read ? mFiles.get(path) : null));
        return handle;
    }

    private static ByteBuffer ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        b.rewind();
        return b;
    }

    private static ByteBuffer lengthPrefixed(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(bytes.length).put(bytes);
        return padded(b.array());
    }

    /** Frame data is summed as ints, so it is zero-padded to a multiple of 4 bytes. */
    private static ByteBuffer padded(byte[] raw) {
        return ByteBuffer.wrap(Arrays.copyOf(raw, CameraPacket.calculateDataSize(raw.length)))
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    private static class OpenFile {
        final String path;
        final byte[] content;
        final ByteArrayOutputStream written;
        int pos;

        OpenFile(String path, byte[] content) {
            this.path = path;
            this.content = content;
            this.written = (content == null) ? new ByteArrayOutputStream() : null;
        }
    }
}
