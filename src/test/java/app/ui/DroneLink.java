package app.ui;

import android.os.Looper;

import drone.standin.DroneStandIn;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the drone stand-in on 127.0.0.1 for one test, and the app's links to it (started by
 * the Application once the main looper runs).
 */
public class DroneLink extends ExternalResource {

    public DroneStandIn drone;

    @Override
    protected void before() throws Throwable {
        AppContext.deviceIp = "127.0.0.1";
        drone = new DroneStandIn().start();
    }

    @Override
    protected void after() {
        drone.close();
    }

    /** Runs the main looper until the condition holds; false if it does not within timeoutMs. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the pending main-looper tasks, since the app starts its links from
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits until the link is up and the drone has answered. */
    public void connect() throws InterruptedException {
        // Five seconds for the links to come up before the test fails.
        if (!await(AppContext::isReady, 5000)) {
            throw new AssertionError("no link to the drone stand-in");
        }
    }
}
