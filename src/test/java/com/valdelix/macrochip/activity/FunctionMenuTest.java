package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.flight.DroneApplication;
import app.res.ResourceIds;
import app.player.RecordManager;
import app.media.photo.CenterMode;
import app.ui.AppContext;
import app.ui.DroneLink;

import com.amap.api.maps.TextureMapView;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.view.ProgressAdjustPopup;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.macrochip.ruko.drone.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flight screen's function menu and the popups behind it, against the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class FunctionMenuTest {

    @Rule
    public DroneLink link = new DroneLink();

    /**
     * Kept as a field so `close()` can drive the lifecycle to destroy; it stays null if a test
     * fails before `open()` builds the activity.
     */
    private ActivityController<ControlActivity> controller;

    private ControlActivity open() throws Exception {
        // The link must be up before `setup()` runs the activity's create and resume, which is why
        // connecting comes first.
        link.connect();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        final ControlActivity activity = controller.get();
        // A visible flight map is the sign that the screen has finished coming up; after 10 s of
        // real time the assertion fails instead of the test hanging.
        assertTrue(await(() -> activity.flyMapView.getVisibility() == View.VISIBLE, 10000));
        return activity;
    }

    @After
    public void close() {
        // lets Butter Knife's click debouncing re-enable clicks for the next test
        idle();
        // Skipped when `open()` never got as far as building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        // These statics are written by the tests below: the stream type, zoom, image and gimbal
        // values, the popup value and the zone switches. Here they are set back to the values the
        // tests start from.
        PlayInfo.streamType = PlayInfo.StreamType.JPEG;
        RecordManager.setZoom(CenterMode.CENTER_INVARIANT, 1f);
        DroneApplication.imageBrightness = DroneApplication.imageContrast = DroneApplication.imageSaturation = 128;
        DroneApplication.gimbalPitch = DroneApplication.gimbalRoll = 128;
        ProgressAdjustPopup.value = 128;
        AppSettings.getInstance().saveZoneSetting(new ZoneSetting());
    }

    /**
     * Runs only what is already due on the main looper, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds. */
    private static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked after every looper step, so a true result comes within
            // about 20 ms of it holding.
            Thread.sleep(10);
        }
        return false;
    }

    /** Opens the function menu and taps one of its entries. */
    private static void menu(ControlActivity activity, int id) {
        // The same button opens the menu each time, so `menu` can be called again to toggle an
        // entry.
        activity.findViewById(R.id.function_btn).performClick();
        idle();
        // Taken as the latest popup, so the function menu must be the last popup shown before this
        // line.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Clicks the entry through the popup's own content view, because the entries are not in
        // the activity's hierarchy.
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /**
     * Sends one event straight into the view, with down time and event time both set to now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Obtained events come from a pool, so each one is returned once dispatched.
        event.recycle();
    }

    /**
     * A single move from the first point to the second. Equal start and end points make a tap,
     * which is how the waypoint test places points on the map.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /** Slides the latest slide-to-unlock dialog to its end. */
    private static void unlock() {
        // Only the most recent dialog is used, so this must follow the action that raised the
        // slide dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View slider = dialog.getWindow().getDecorView().findViewById(ResourceIds.resSlider);
        // Starts 1 px in from the slider's left edge and ends at its full width, both at half its
        // height.
        drag(slider, 1, slider.getHeight() / 2f, slider.getWidth(), slider.getHeight() / 2f);
    }

    /** The map view inside the flight map (AMap or Google, as the region chose). */
    private static View mapOf(ViewGroup parent) {
        // Looks only at direct children, so a map view nested any deeper is not found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextureMapView || child instanceof com.google.android.gms.maps.MapView) {
                return child;
            }
        }
        throw new AssertionError("no map");
    }

    @Test
    public void waypointLineGoesOutAsOneFrame() throws Exception {
        ControlActivity activity = open();
        menu(activity, R.id.fly_line_btn);
        // With the `mdpi` qualifier one dp is one pixel, so these taps land at those pixel
        // coordinates of the map.
        View map = mapOf(activity.flyMapView);
        // Two separate taps at (100,100) and (300,200) give the two points the next assertion
        // counts.
        drag(map, 100, 100, 100, 100);
        drag(map, 300, 200, 300, 200);
        List<LngLat> points = activity.flyMapView.getLngLatList();
        assertEquals(2, points.size());

        // Sending the route raises the slide-to-unlock dialog; nothing goes out until `unlock()`
        // completes it.
        activity.flyMapView.findViewById(ResourceIds.sendPointButton).performClick();
        idle();
        unlock();

        byte[] frame = link.drone.waitFor(startsWith(0x5A, 0x55, 0x81, 0x07), 10000);
        assertNotNull(frame);
        // 133 bytes are the 4-byte header, then 8-byte slots of longitude and latitude, then a
        // 1-byte checksum at index 132.
        assertEquals(133, frame.length);
        // `ByteBuffer` reads big-endian by default, so the coordinates in this frame are
        // big-endian.
        ByteBuffer data = ByteBuffer.wrap(frame);
        for (int i = 0; i < 2; i++) {
            // Point i has its longitude at 4 + 8i and its latitude at 8 + 8i, each as degrees ×
            // 1e7 truncated to an int. For example 113.9° becomes 1139000000, which still fits an
            // int.
            assertEquals((int) (points.get(i).getLongitude() * 1e7), data.getInt(4 + 8 * i));
            assertEquals((int) (points.get(i).getLatitude() * 1e7), data.getInt(8 + 8 * i));
        }
        // The 8 bytes after the second point are zero, so unused slots go out as zeros.
        assertEquals(0, data.getLong(20));
        // The checksum is the XOR of bytes 2 to 131, which skips the first two header bytes.
        byte xor = 0;
        for (int i = 2; i < 132; i++) {
            xor ^= frame[i];
        }
        assertEquals(xor, frame[132]);
    }

    @Test
    public void followMeStreamsThePhonePositionFlagged() throws Exception {
        // Granted before the activity starts, so the screen can subscribe to location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ControlActivity activity = open();
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5);
        phone.setLongitude(113.9);
        phone.setAccuracy(5);
        phone.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands this fix to the app's listeners as if the GPS had produced it.
        shadowOf(manager).simulateLocation(phone);
        idle();
        // the drone reports its position 10 m from the phone
        ByteBuffer position = ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The drone position frame, type 4034, carries a little-endian longitude and then
        // latitude, each as degrees × 1e7. A latitude of 22.5001 against the phone's 22.5 puts the
        // drone north of the phone.
        position.putInt((int) (113.9 * 1e7)).putInt((int) (22.5001 * 1e7));
        activity.onFrameData(4034, position.array());

        menu(activity, R.id.follow_btn);
        // Choosing follow turns on the thread that streams the phone's position to the drone.
        assertTrue(activity.locationThread.isEnabled());
        // Only frames with 0xFF (read as -1) at index 16 count, so the test passes only once a
        // frame carrying that flag byte goes out.
        byte[] frame = link.drone.waitFor(m -> startsWith(0x5A, 0x55, 0x0F, 0x01).test(m) && m[16] == -1, 10000);
        assertNotNull(frame);
        // Unlike the waypoint frame, this frame carries latitude first, at index 4, and longitude
        // at index 8.
        assertEquals((int) (22.5 * 1e7), ByteBuffer.wrap(frame).getInt(4));
        assertEquals((int) (113.9 * 1e7), ByteBuffer.wrap(frame).getInt(8));
    }

    @Test
    public void boxSelectedTargetTurnsTheGimbal() throws Exception {
        // the tracker gets the stand-in's JPEG frames as the app receives them
        ControlActivity activity = open();
        // Tracking is gated behind the slide dialog, and the processor exists only once the slide
        // has finished.
        menu(activity, R.id.track_btn);
        unlock();
        assertNotNull(activity.trackProcessor);
        View select = activity.rectSelectView;
        int w = select.getWidth();
        int h = select.getHeight();
        // The box spans 75–90 % of the width and 40–60 % of the height, so its centre sits at 82.5
        // % across, right of the middle.
        drag(select, w * 0.75f, h * 0.4f, w * 0.9f, h * 0.6f);
        // the target is right of the middle: the rate byte of the control frame goes above 0x80
        assertTrue(await(() -> !link.drone.all(m -> startsWith(0x5A, 0x55, 0x08, 0x02).test(m) && (m[8] & 0xFF) > 0x80).isEmpty(), 30000));
    }

    /** A YUV 4:2:0 frame, dark left of darkUntil and bright from there. */
    private static byte[] yuv(int width, int height, int darkUntil) {
        // Planar layout: a full-size luma plane followed by chroma taking half as many bytes
        // again. At 320×180 that is 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 16 and 235 are the black and white limits of video-range luma.
                frame[y * width + x] = (byte) (x < darkUntil ? 16 : 235);
            }
        }
        // Chroma at 128 is neutral, so the picture is grey and its shown colour follows the luma
        // alone.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    private static int shownLuma(ControlActivity activity, int x, int y) {
        Bitmap shown = ((BitmapDrawable) activity.cameraView.getForeground()).getBitmap();
        // The lowest byte of the ARGB pixel is blue, and in a grey picture blue tracks the luma.
        return shown.getPixel(x, y) & 0xFF;
    }

    @Test
    public void zoomPopupEnlargesTheMiddle() throws Exception {
        // Set before `open()`, so the screen comes up on the decoded-frame path that `onFrame`
        // feeds.
        PlayInfo.streamType = PlayInfo.StreamType.H264;
        ControlActivity activity = open();
        menu(activity, R.id.zoom_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(ResourceIds.resSeekBar)).setProgress(10);
        // The frame is dark in columns 0–79, the left quarter of 320.
        activity.onFrame(320, 180, yuv(320, 180, 80));
        // The processed picture is drawn as the camera view's foreground, so a `BitmapDrawable`
        // there means a frame has been shown.
        assertTrue(await(() -> activity.cameraView.getForeground() instanceof BitmapDrawable, 10000));
        // at 2x the dark left quarter is out of the picture
        assertTrue(shownLuma(activity, 5, 90) > 200);
    }

    @Test
    public void vrShowsTheFrameTwice() throws Exception {
        PlayInfo.streamType = PlayInfo.StreamType.H264;
        ControlActivity activity = open();
        menu(activity, R.id.vr_btn);
        // The frame is dark in its left half, columns 0–159.
        activity.onFrame(320, 180, yuv(320, 180, 160));
        assertTrue(await(() -> activity.cameraView.getForeground() instanceof BitmapDrawable, 10000));
        // Shown columns 5 and 165 are both dark only if a copy starts at each; one copy over the
        // full width would be bright at 165.
        assertTrue(shownLuma(activity, 5, 90) < 50);
        assertTrue(shownLuma(activity, 165, 90) < 50);
        menu(activity, R.id.vr_btn);
    }

    @Test
    public void gesturePhotoCountsDownAndTakesAPhoto() throws Exception {
        ControlActivity activity = open();
        // The number of files in the media folder before the countdown, to spot the new photo.
        int photos = new File(AppContext.mediaDir).list().length;
        menu(activity, R.id.gesture_photo_btn);
        unlock();
        // 3, 2, 1, then the shutter
        assertTrue(await(() -> new File(AppContext.mediaDir).list().length > photos, 8000));
        assertFalse(link.drone.all(m -> m.length == 0).isEmpty());
    }

    @Test
    public void gimbalPanelStepsTheGimbal() throws Exception {
        ControlActivity activity = open();
        menu(activity, R.id.ptz_angle_btn);
        assertEquals(View.VISIBLE, activity.ptzLayout.getVisibility());
        // The step button changes the seek bar first, and the command sent carries the bar's
        // progress read afterwards.
        activity.findViewById(R.id.ptz_down_btn).performClick();
        int angle = activity.ptzSeekBar.getProgress();
        // The command is matched exactly: 0xFF, "ST", 0x15, 0 and then the angle as an unsigned
        // byte.
        assertNotNull(link.drone.waitFor(m -> java.util.Arrays.equals(m, new byte[]{-1, 'S', 'T', 0x15, 0, (byte) angle}), 10000));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the settings sheet on one tab and taps one of its buttons. */
    private static void sheet(ControlActivity activity, int tab, int button) {
        // The sheet is a fragment tagged "setting"; its tabs and buttons are looked up in that
        // fragment's view, not in the activity.
        activity.findViewById(R.id.more).performClick();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("setting").getView();
        sheet.findViewById(tab).performClick();
        idle();
        sheet.findViewById(button).performClick();
        idle();
    }

    private static Predicate<byte[]> is(int... bytes) {
        // Matches by exact length as well as prefix, so a longer command that starts the same way
        // does not count.
        return m -> m.length == bytes.length && startsWith(bytes).test(m);
    }

    private int emptyCommands() {
        return link.drone.all(m -> m.length == 0).size();
    }

    @Test
    public void imageAdjustSendsEachSetting() throws Exception {
        ControlActivity activity = open();
        // This button opens the popup with the brightness, contrast and saturation bars.
        sheet(activity, ResourceIds.tabThird, ResourceIds.btn_return);
        View popup = latestPopup().getContentView();
        ((SeekBar) popup.findViewById(ResourceIds.brightnessBar)).setProgress(200);
        ((SeekBar) popup.findViewById(ResourceIds.contrastBar)).setProgress(100);
        ((SeekBar) popup.findViewById(ResourceIds.saturationBar)).setProgress(50);
        // Each bar sends its own command with the index 1, 2 or 3 followed by the new value, e.g.
        // brightness 200 goes out as 4, 1, 200.
        assertNotNull(link.drone.waitFor(is(0xFF, 'S', 'T', 4, 1, 200), 10000));
        assertNotNull(link.drone.waitFor(is(0xFF, 'S', 'T', 4, 2, 100), 10000));
        assertNotNull(link.drone.waitFor(is(0xFF, 'S', 'T', 4, 3, 50), 10000));
    }

    @Test
    public void lockStopsTheMotorsAfterTheSlide() throws Exception {
        ControlActivity activity = open();
        // Counted before the sheet opens, so only commands sent after it are compared.
        int before = emptyCommands();
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_stop);
        unlock();
        // the toggle-off and disarm commands (their payloads are blank in the code)
        assertTrue(await(() -> emptyCommands() >= before + 2, 10000));
    }

    @Test
    public void trimsGoOutAsStickValuesAndResetCentresThem() throws Exception {
        ControlActivity activity = open();
        // The trim step equals the current max speed level.
        int step = DroneApplication.maxSpeedLevel;
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_start);
        // Plus on this button moves the first trim value up one step from the middle, 128.
        latestPopup().getContentView().findViewById(ResourceIds.resPlus).performClick();
        // The popup is dismissed so the next `sheet` call's popup becomes the latest one.
        latestPopup().dismiss();
        // The second value is still 128 because this button trims only the first.
        assertNotNull(link.drone.waitFor(is(0xFF, 'S', 'T', 0x10, 128 + step, 128), 10000));
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_quaternary);
        latestPopup().getContentView().findViewById(ResourceIds.resMinus).performClick();
        latestPopup().dismiss();
        // Minus on the other button lowers the second value, while the first keeps its earlier
        // step.
        assertNotNull(link.drone.waitFor(is(0xFF, 'S', 'T', 0x10, 128 + step, 128 - step), 10000));
        // after a reset the next step starts from the middle again
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_reset);
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_start);
        latestPopup().getContentView().findViewById(ResourceIds.resPlus).performClick();
        // Reset puts both values back to 128, so the same plus sends the first command again and
        // the count goes from 1 to 2.
        assertTrue(await(() -> link.drone.all(is(0xFF, 'S', 'T', 0x10, 128 + step, 128)).size() == 2, 10000));
    }

    @Test
    public void valuePopupStepsTheValueAndSendsIt() throws Exception {
        ControlActivity activity = open();
        sheet(activity, ResourceIds.tabFourth, ResourceIds.btn_return_home);
        // Counted after the popup is open, so only commands from the plus tap are counted.
        int before = emptyCommands();
        latestPopup().getContentView().findViewById(ResourceIds.resPlus).performClick();
        // The popup value starts at 128 because `close()` sets it back, and one plus raises it by
        // exactly one step.
        assertEquals(128 + ProgressAdjustPopup.step, ProgressAdjustPopup.value);
        assertTrue(await(() -> emptyCommands() > before, 10000));
    }

    @Test
    public void countdownPingsTheDroneEverySecondUntilAnError() throws Exception {
        ControlActivity activity = open();
        // Frame type 4039 with byte 0 starts the countdown.
        activity.onFrameData(4039, new byte[]{0});
        Predicate<byte[]> ping = is(0xFF, 'S', 'T', 0x0F, 1);
        // Two pings within 10 s of real time show that it repeats.
        assertTrue(await(() -> link.drone.all(ping).size() >= 2, 10000));
        // Byte 3 on the same frame type ends the pings.
        activity.onFrameData(4039, new byte[]{3});
        idle();
        int pings = link.drone.all(ping).size();
        // Runs the looper and the real clock for 1.5 s without stopping early, long enough for at
        // least one more ping if the timer were still running.
        await(() -> false, 1500);
        assertEquals(pings, link.drone.all(ping).size());
    }

    @Test
    public void calibrationDialogsFollowTheDroneState() throws Exception {
        ControlActivity activity = open();
        // Frame type 4031 with byte 0 raises the dialog holding a status picture.
        activity.onFrameData(4031, new byte[]{0});
        Dialog picture = ShadowDialog.getLatestDialog();
        assertNotNull(picture.findViewById(ResourceIds.statusImage));
        // Byte 3 raises a second dialog whose animation is already running.
        activity.onFrameData(4031, new byte[]{3});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((android.graphics.drawable.AnimationDrawable) tip.findViewById(ResourceIds.animImage).getBackground()).isRunning());
        // Byte -1 (0xFF) closes both earlier dialogs.
        activity.onFrameData(4031, new byte[]{-1});
        assertFalse(picture.isShowing());
        assertFalse(tip.isShowing());
    }

    /**
     * Subscribes on the default bus and keeps the data of each type-501 message in the order
     * received. The no-fly test reads that data as inside/outside results.
     */
    public static class ZoneEvents {
        final List<Object> inside = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            if (message.type == 501) {
                inside.add(message.data);
            }
        }
    }

    @Test
    public void noFlyZoneWarningFollowsTheShippedZonesAndTheirSwitch() throws Exception {
        ControlActivity activity = open();
        ZoneEvents events = new ZoneEvents();
        // Unregistered in the `finally` block, so a failing assertion does not leave the
        // subscriber on the shared bus.
        EventBus.getDefault().register(events);
        try {
            TextView alert = activity.findViewById(R.id.plane_alert_tv);
            // the drone over Shenzhen Bao'an airport, a shipped aerodrome
            ByteBuffer position = ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            position.putInt((int) (113.8107 * 1e7)).putInt((int) (22.6393 * 1e7));
            // The first position report runs the zone check at once, giving exactly one true
            // result.
            activity.onFrameData(4034, position.array());
            assertEquals(Arrays.asList((Object) true), events.inside);
            assertEquals(View.VISIBLE, alert.getVisibility());
            assertEquals(activity.getString(R.string.no_fly_zone_warning), alert.getText().toString());

            // aerodromes switched off in the sheet's tab: when it closes the zone goes from the map
            sheet(activity, ResourceIds.tabFifth, ResourceIds.aerodromeSwitch);
            // The same tagged fragment that `sheet` used, still open after the switch was tapped.
            View sheet = activity.getSupportFragmentManager().findFragmentByTag("setting").getView();
            // The switch takes effect only when the sheet closes.
            sheet.findViewById(ResourceIds.resClose).performClick();
            idle();
            // the next check (at most one each 10 s) finds no zone, and the warning goes
            assertTrue(await(() -> {
                // The position is sent again on every round, because a check needs a report to
                // run; the 30 s budget covers the 10 s gap between checks.
                activity.onFrameData(4034, position.array());
                return events.inside.size() == 2;
            }, 30000));
            // The second result is false: the drone is no longer inside an enabled zone.
            assertEquals(false, events.inside.get(1));
            // The alert hides on a delay, so 5 s of looper time pass before its visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            assertEquals(View.GONE, alert.getVisibility());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
