/*
 * Sends status request packets to the drone through DroneApplication.sendPacket, either once on
 * request or every 5 seconds from a background Timer.
 */
package app.drone.alerts;

import app.flight.DroneApplication;

import com.valdelix.baselibrary.utils.VLog;

import java.util.Timer;
import java.util.TimerTask;

public class StatusPoller {
    private static Timer pollTimer;

    public static void requestStatus() {
        byte[] packet = new byte[]{};
        DroneApplication.getInstance().sendPacket(packet);
    }

    public static void requestStatusAndCapacity() {
        VLog.logInfo("--获取状态和容量--");
        byte[] packet = new byte[]{};
        DroneApplication.getInstance().sendPacket(packet);
    }

    public static void startPolling() {
        pollTimer = new Timer();
        // The first request comes after 5 s, then one every 5 s, each on the timer's thread.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestStatusAndCapacity();
            }
        }, 5000, 5000);
    }

    public static void stopPolling() {
        // Cancels only the timer that startPolling last stored, and does nothing harmful when none
        // is running.
        if (pollTimer != null) pollTimer.cancel();
        pollTimer = null;
    }
}
