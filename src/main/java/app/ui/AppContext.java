package app.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.lifecycle.ActivityLifecycleTracker;
import app.lifecycle.FrameDataListener;

import java.io.File;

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

    public static Context context;

    /** The drone's address on its Wi-Fi network. */
    public static String deviceIp = System.getProperty(DEVICE_IP_PROPERTY, "172.16.10.1");

    /** The album folder: photos and videos taken and downloaded. */
    public static String mediaDir;

    /** Free and total size of the drone's SD card, in KB. */
    public static long cardSize;
    public static long maxCardSize;

    private static AppContext instance;

    protected FrameDataListener frameListener;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        File dir = getExternalFilesDir("media");
        if (dir == null) {
            dir = new File(getFilesDir(), "media");
        }
        dir.mkdirs();
        mediaDir = dir.getPath();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(mainHandler));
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

    protected void handleMessage(Message msg) {
        if (msg.what == MSG_EXIT_APP) {
            releaseResources();
        }
    }

    /** Stops the links to the drone. */
    public void releaseResources() {
    }
}
