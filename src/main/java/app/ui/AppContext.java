/*
 * Runs as the process's Application: onCreate records a static instance and context, picks the
 * album folder and defers startLinks to the main looper. All socket layers post to one main-thread
 * Handler, so handleMessage runs on the main thread and turns their codes into the connected and
 * ready flags, the two packet hooks subclasses override, and the FrameDataListener's lost and
 * reconnected notices. Outgoing bytes go through sendData for the data link and sendPacket for
 * commands, and each prefers the USB accessory whenever it reports connected. A lost TCP link is
 * reopened at once from handleMessage.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.heartbeat.HeartbeatSender;
import app.lifecycle.ActivityLifecycleTracker;
import app.lifecycle.FrameDataListener;
import app.net.socket.AccessoryConnection;
import app.net.socket.NetworkBinder;
import app.net.socket.QueuedTcpSocket;
import app.net.socket.StreamManager;
import app.net.socket.UdpManager;
import app.net.socket.UdpReceiver;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Base Application of the app: holds the application context, the album folder, the drone's address
 * and the link state, and hands the drone's packets to {@link #onPacketReceived} and
 * {@link #onSecondaryPacket}.
 */
public class AppContext extends Application {

    /** Message posted by {@link ActivityLifecycleTracker} after the app has stayed in the background. */
    public static final int MSG_EXIT_APP = 1700001;

    /** System property that points the app at another drone address (the tests' and the start's stand-in). */
    public static final String DEVICE_IP_PROPERTY = "drone.ip";

    /**
     * Set in onCreate, so static callers that run before then get null.
     */
    public static Context context;

    /** The drone's address on its Wi-Fi network. */
    public static String deviceIp = System.getProperty(DEVICE_IP_PROPERTY, "172.16.10.1");

    /** The album folder: photos and videos taken and downloaded. */
    public static String mediaDir;

    /** Free and total size of the drone's SD card, in KB. */
    public static long cardSize;
    public static long maxCardSize;

    /** The drone's TCP port of the camera module's data link (its video and photos use it too). */
    public static final int DATA_PORT = 8888;
    /** The drone's UDP port for commands; it answers to the port they came from. */
    public static final int COMMAND_PORT = 8080;
    /** The phone's UDP port that the drone sends its flight data to. */
    public static final int RECEIVE_PORT = 8090;

    /** Listener codes with no drone bytes: the link was lost, the link came back. */
    public static final int NOTIFY_DISCONNECTED = 2016;
    public static final int NOTIFY_TCP_RECONNECT = 2025;

    /**
     * Set in onCreate; isConnected and isReady return false while it is still null.
     */
    private static AppContext instance;

    /**
     * connected is set by message 2701 or by the accessory at start, and is cleared by 2703 and
     * releaseResources; ready is set by any inbound packet and cleared on the same paths. linkLost
     * is set only by 2703, so the next 2701 reports a reconnect after a loss, never on the first
     * connect.
     */
    private boolean connected;
    private boolean ready;
    private boolean linkLost;
    private QueuedTcpSocket tcpSocket;
    /**
     * Null before startLinks runs and after a failed lookup; sendPacket then passes null to
     * UdpManager.
     */
    private InetAddress deviceAddress;

    /**
     * notifyListener gives it only the two no-byte codes, with null data.
     */
    protected FrameDataListener frameListener;

    /**
     * Bound to the main looper, so handleMessage and the flag changes it makes run on the main
     * thread one message at a time, in posting order.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AppContext.this.handleMessage(msg);
        }
    };

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** The data link to the drone is up (TCP, or the USB accessory). */
    public static boolean isConnected() {
        return instance != null && instance.connected;
    }

    /** Connected, and the drone has sent something since. */
    public static boolean isReady() {
        return isConnected() && instance.ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // getExternalFilesDir can return null when shared storage is unavailable; the internal
        // files folder is then used instead.
        File dir = getExternalFilesDir("media");
        if (dir == null) {
            dir = new File(getFilesDir(), "media");
        }
        dir.mkdirs();
        mediaDir = dir.getPath();
        // The tracker posts MSG_EXIT_APP to this handler, which handleMessage turns into
        // releaseResources.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(mainHandler));
        // After the subclasses' onCreate: NetworkBinder needs AppUtils.init.
        mainHandler.post(this::startLinks);
    }

    /**
     * Opens the links to the drone at {@link #deviceIp}: the USB accessory when the build uses it
     * and one is attached, the UDP command and receive sockets, the TCP data link, and the
     * heartbeat. UdpManager, UdpReceiver, the accessory and the heartbeat run for the life of the
     * process.
     */
    protected void startLinks() {
        try {
            // A failed lookup is only logged and leaves deviceAddress null; the rest of startup
            // still runs.
            deviceAddress = InetAddress.getByName(deviceIp);
        } catch (UnknownHostException e) {
            VLog.logError(e);
        }
        NetworkBinder.getInstance().bindNetworks();
        StreamManager.getInstance().setIpAddress(deviceIp);
        AccessoryConnection accessory = AccessoryConnection.getInstance();
        // Without permission the accessory is only asked for it and is not started here, and
        // startLinks does not come back to start it.
        if (ConfigureInfo.USB_TRANSPORT && accessory.findAccessory()) {
            if (accessory.hasPermission()) {
                accessory.setHandler(mainHandler);
                accessory.start();
                // The flag reflects the accessory right after start; a later TCP 2701 can set it
                // again.
                connected = accessory.isConnected();
            } else {
                accessory.requestPermission();
            }
        }
        // TCP is opened only under this flag, so with it off tcpSocket stays null and sendData
        // drops bytes unless the accessory is connected.
        if (ConfigureInfo.NETWORK_TRANSPORT_CONTROL) {
            UdpManager.getInstance().setHandler(mainHandler);
            UdpReceiver.getInstance().setHandler(mainHandler);
            UdpReceiver.getInstance().startReceiving(RECEIVE_PORT);
            connectTcp();
        }
        HeartbeatSender.getInstance().setIntervalValue(1000);
        HeartbeatSender.getInstance().startHeartbeat();
    }

    /** (Re)opens the TCP data link; the previous one, if any, is closed without further notice. */
    private void connectTcp() {
        // The handler is detached before close so that the old socket's messages no longer reach
        // handleMessage; a 2703 from it would otherwise start yet another reconnect.
        if (tcpSocket != null) {
            tcpSocket.setHandler(null);
            tcpSocket.close();
        }
        tcpSocket = new QueuedTcpSocket();
        tcpSocket.setHost(deviceIp);
        tcpSocket.setPort(DATA_PORT);
        tcpSocket.setHandler(mainHandler);
        // Success arrives later as message 2701 and loss or silence as 2703, both through
        // mainHandler.
        tcpSocket.connect();
    }

    /** Sends on the data link: the USB accessory when it is attached, else the TCP link. */
    public void sendData(byte[] data) {
        // The accessory is checked on every send, so traffic switches paths as soon as it connects
        // or drops.
        if (AccessoryConnection.getInstance().isConnected()) {
            AccessoryConnection.getInstance().sendData(data);
        } else if (tcpSocket != null) {
            tcpSocket.enqueue(data);
        }
    }

    /** Sends a command: the USB accessory when it is attached, else UDP to the command port. */
    public void sendPacket(byte[] data) {
        if (AccessoryConnection.getInstance().isConnected()) {
            AccessoryConnection.getInstance().sendCommand(data);
        } else {
            // Sent to deviceAddress, which is null before startLinks or after a failed lookup.
            UdpManager.getInstance().send(data, deviceAddress, COMMAND_PORT);
        }
    }

    /** The drone's record notices are not in the code; the start and stop are only logged. */
    public void notifyRecordStart() {
        VLog.logInfo("record start");
    }

    public void notifyRecordStop() {
        VLog.logInfo("record stop");
    }

    public void notifyUdpRecordStart() {
        VLog.logInfo("udp record start");
    }

    public void notifyUdpRecordStop() {
        VLog.logInfo("udp record stop");
    }

    /** Called when the link to the drone is set up anew. */
    public void onReset() {
    }

    /** A packet from the drone's flight controller. */
    public void onPacketReceived(byte[] bytes) {
    }

    /** A packet from the drone's companion board ({@code FF 'S' 'T'} status frames). */
    public void onSecondaryPacket(byte[] bytes) {
    }

    public void setFrameDataListener(FrameDataListener listener) {
        frameListener = listener;
    }

    /**
     * The socket layer's messages: 2701 TCP connected, 2702 TCP (or accessory data) bytes, 10001
     * UDP command replies (or accessory commands), 11001 UDP flight data, 2703 TCP lost or silent.
     */
    protected void handleMessage(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            case MSG_EXIT_APP:
                releaseResources();
                break;
            case 2701:
                connected = true;
                // Runs on every 2701, including the first connect and each reconnect after
                // releaseResources.
                onReset();
                if (linkLost) {
                    linkLost = false;
                    notifyListener(NOTIFY_TCP_RECONNECT);
                }
                break;
            // Data-link bytes go to onSecondaryPacket and both UDP codes to onPacketReceived; each
            // marks the link ready.
            case 2702:
                ready = true;
                onSecondaryPacket((byte[]) msg.obj);
                break;
            case 10001:
            case 11001:
                ready = true;
                onPacketReceived((byte[]) msg.obj);
                break;
            // Example: the TCP link drops, the flags are cleared, the listener gets 2016 and a new
            // socket is opened; when it connects, 2701 sets connected and calls onReset, and
            // because linkLost was set, the listener also gets 2025.
            case 2703:
                connected = false;
                ready = false;
                linkLost = true;
                notifyListener(NOTIFY_DISCONNECTED);
                connectTcp();
                break;
        }
    }

    /**
     * Sends only the code with null data, and does nothing when no listener is set.
     */
    private void notifyListener(int code) {
        if (frameListener != null) {
            frameListener.onFrameData(code, null);
        }
    }

    /**
     * Lets go of the data link held for the screen being left and sets it up anew, so that the
     * next screen starts on a fresh link (onReset runs again once it is up).
     */
    public void releaseResources() {
        // The flags are cleared first, so isConnected is false until the new socket posts 2701.
        // linkLost is not set, so that reconnect sends no NOTIFY_TCP_RECONNECT. Without a TCP
        // socket (accessory only, or before startLinks) only the flags change.
        connected = false;
        ready = false;
        if (tcpSocket != null) {
            connectTcp();
        }
    }
}
