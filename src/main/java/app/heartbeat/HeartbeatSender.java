/*
 * Sends a five-byte packet through AppContext once a second. setIntervalValue writes a 0x9 lead
 * byte and the value's four bytes into the shared static array, and each tick reads that array
 * afresh, so a change goes out on the next tick.
 */
package app.heartbeat;

import app.ui.AppContext;

import com.valdelix.baselibrary.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatSender {

    private static byte[] packet = new byte[5];

    private static HeartbeatSender instance;

    private Timer timer;

    private HeartbeatSender() {
    }

    public static HeartbeatSender getInstance() {
        if (instance == null) {
            instance = new HeartbeatSender();
        }
        return instance;
    }

    public void setIntervalValue(int value) {
        packet[0] = 0x9;
        System.arraycopy(ByteUtils.intToBytes(value), 0, packet, 1, 4);
    }

    public void startHeartbeat() {
        // Cancelling first keeps a repeat call from leaving two timers sending at once.
        if (timer != null) {
            timer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppContext.getInstance().sendData(packet);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }
}
