/*
 * Runs the app under Robolectric as a start command rather than a test. It starts the drone and an
 * FTP album holding one picture, grants every requested permission and opens the launcher
 * activity. From then on run drives the main looper, opening each activity the app starts, and
 * shot writes a PNG of it. Taps named in start.taps are found by find across all windows, newest
 * first, and a popup or dialog that a tap brings up is shot too. The resumed list, filled by the
 * lifecycle callbacks, tells activity windows from other windows.
 */
package app.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.ui.AppContext;

import drone.standin.DroneFtpServer;
import drone.standin.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test: the README's start command runs it). Robolectric creates the
 * manifest's Application; this launches its launcher activity as Android does, grants the
 * permissions the manifest asks for, keeps the main looper running, prints each activity that
 * opens and writes a PNG of its screen to target/screens/. The drone stand-in (camera, commands and
 * FTP album) runs on 127.0.0.1 meanwhile. System properties: start.taps (view id
 * names to tap in order), start.seconds (how long to run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class AppStart {

    /**
     * Activities between resume and pause, in the order they resumed.
     */
    private final List<Activity> resumed = new ArrayList<>();
    private final File screens = new File(System.getProperty("start.screens", "target/screens"));

    @Test
    public void start() throws Exception {
        DroneStandIn drone = new DroneStandIn().start();
        // The album folder sits beside the screens folder, so target/drone-album by default.
        DroneFtpServer album = new DroneFtpServer(new File(screens.getParentFile(), "drone-album"));
        // One 640x360 picture is written before the server starts, so the album is not empty.
        try (FileOutputStream out = new FileOutputStream(new File(album.getPictureDir(), "P0001.jpg"))) {
            out.write(drone.picture(640, 360));
        }
        album.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + ", drone at " + AppContext.deviceIp);
        // GET_PERMISSIONS fills requestedPermissions, which are then granted in one call.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // As on a phone, an intent that no installed app takes fails.
        shadowOf(app).checkActivities(true);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { System.out.println("Opened " + a.getClass().getName()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        screens.mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        String taps = System.getProperty("start.taps", "");
        // An empty start.taps splits into one empty name, which the check below skips.
        for (String name : taps.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            // Lets the current screen settle before its views are searched.
            run(1500);
            // getIdentifier returns 0 for a name with no id resource.
            View view = find(app.getResources().getIdentifier(name.trim(), "id", app.getPackageName()));
            System.out.println(view == null ? "No view " + name : "Tap " + name);
            if (view != null) {
                view.performClick();
                run(1500);
                // The newest window after the tap, as roots lists windows oldest first.
                View top = roots().get(roots().size() - 1);
                boolean screen = false;
                for (Activity activity : resumed) {
                    screen |= activity.getWindow().getDecorView() == top;
                }
                // Activity windows are already shot in open, so only another window, such as a
                // dialog, is shot here.
                if (!screen) {
                    shot(top, "after_" + name.trim());
                }
            }
        }
        // Whole seconds; a value that is not a number throws NumberFormatException.
        run(Long.parseLong(System.getProperty("start.seconds", "5")) * 1000);
        album.stop();
        drone.close();
    }

    /** Runs the main looper for the given time, opening the activities the app starts. */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock 50 ms per round while 50 ms pass in real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // open runs the looper itself, so an activity started while another is opening is
                // handled in that nested run.
                open(next);
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // Intents with no component, such as implicit ones, are only printed.
        if (intent.getComponent() == null) {
            System.out.println("Intent " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup brings the activity up to resumed and visible, with the launching intent as its
        // own.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(1000);
        // The PNG is named after the class, so a class opened twice overwrites its first shot.
        shot(activity.getWindow().getDecorView(), type.getSimpleName());
    }

    /** Writes a PNG of a window's views. */
    private void shot(View root, String name) throws Exception {
        // At least 1 pixel each way, since createBitmap rejects a zero width or height, as a
        // window not yet laid out would have.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + png.getPath());
    }

    /** The root views of the open windows, the newest last (popups and dialogs included). */
    @SuppressWarnings("unchecked")
    private List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // mViews is a hidden field read by reflection; the list is copied so windows added or
        // removed later do not change it.
        return new ArrayList<>((List<View>) views.get(instance));
    }

    /** Finds a shown view by id in the open windows, the newest first. */
    private View find(int id) throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            // Views that are not shown are passed over, so the search goes on to older windows.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
