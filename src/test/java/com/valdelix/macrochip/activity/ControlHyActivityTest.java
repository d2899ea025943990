/*
 * Robolectric tests for ControlHyActivity, the flight screen for the HACK_FLY protocol with drone
 * type 3. Before building the screen, open() sets these statics, connects the DroneLink rule,
 * detaches the UDP handler and waits for the small map. close() puts the statics back so that
 * other test classes see the SJ protocol. Incoming data is built as 'X' frames with x() and handed
 * to FrameDispatcher.dispatchCommand, then the looper is drained. Outgoing data is checked through
 * 68-prefixed frames on link.drone: the 13-byte control frame's flag word, and the orbit, waypoint
 * and follow frames.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.drone.alerts.FrameDispatcher;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;
import app.flight.settings.FlightLimitFragment;
import app.net.socket.UdpReceiver;
import app.res.ResourceIds;
import app.res.StringIds;
import app.ui.DroneLink;

import com.amap.api.maps.TextureMapView;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.LoadingDialog;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.Predicate;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HACK_FLY flight screen ("F7" on Welcome) against the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ControlHyActivityTest {

    /**
     * A fresh rule per test gives each test its own link and message log.
     */
    @Rule
    public DroneLink link = new DroneLink();

    /**
     * Set only by open(). close() skips teardown when it is null.
     */
    private ActivityController<ControlHyActivity> controller;
    private ControlHyActivity activity;

    /** Opens the screen with "F7" picked: the HACK_FLY protocol, drone type 3. */
    private ControlHyActivity open(Intent intent) throws Exception {
        // Protocol, drone type and the flying flag are statics shared by every test. They must be
        // set before setup so the screen is built for HACK_FLY.
        FlightMapActivity.isFlying = false;
        DroneApplication.protocol = ProtocolEnum.HACK_FLY;
        DroneApplication.droneType = 3;
        // The link is connected first so that the screen's first control frames have somewhere to
        // go.
        link.connect();
        // The drone's UDP flight data would reach DroneApplication.onPacketReceived, whose SJ branch
        // (its marker is a blank hidden string) takes every packet and sets the protocol back to
        // SJ; its HACK_FLY branch is never reached. The tests hand the stand-in's 'X' frames to
        // FrameDispatcher.dispatchCommand, as that branch does, and keep the protocol picked.
        UdpReceiver.getInstance().setHandler(null);
        // The intent may be null, which builds the activity with a default intent. The Welcome
        // test passes the one Welcome started.
        controller = Robolectric.buildActivity(ControlHyActivity.class, intent).setup();
        activity = controller.get();
        // Every test waits up to 10 s for the small map here, because several later steps, such as
        // taps on the map and swaps, need it ready.
        assertTrue(DroneLink.await(() -> activity.flyMapView.getVisibility() == View.VISIBLE, 10000));
        return activity;
    }

    /**
     * The first idle lets queued tasks finish before teardown. The second runs anything that
     * destroy itself posts.
     */
    @After
    public void close() {
        idle();
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            idle();
        }
        // Without this reset, HACK_FLY and a flying state would leak into the next test class that
        // uses DroneApplication.
        DroneApplication.protocol = ProtocolEnum.SJ;
        FlightMapActivity.isFlying = false;
    }

    /**
     * Runs only tasks that are already due. Held flags and timed dialogs need idleFor to move the
     * clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An 'X' frame from the drone: 58 cmd len payload xor. */
    private static byte[] x(int cmd, byte[] payload) {
        // Four fixed bytes surround the payload: 'X', the command, the payload length and the XOR.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 'X';
        frame[1] = (byte) cmd;
        // Unlike the SJ frame, this length counts only the payload, not the command byte.
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        // The XOR starts at the command byte and skips the 'X'. For example, x(0x84, {1}) gives 84
        // ^ 01 ^ 01 = 84 as its last byte.
        for (int i = 1; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    private void dispatch(byte[] frame) {
        // The dispatcher is given the activity as its target, which mirrors what the HACK_FLY
        // branch of the packet handler would do.
        FrameDispatcher.dispatchCommand(activity, frame);
        idle();
    }

    /** The position (8C) and the status (9C) that make the screen update. */
    private void position(double lon, double lat, int altitudeDm, int speedDm, int distance) {
        // 16 little-endian bytes: longitude and latitude as floats times 1e7, altitude plus 1000,
        // then distance, speed and a zero short.
        ByteBuffer gps = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The 1000 offset is added on sending. The test that sends 456 expects "H 45.6", so the
        // screen takes the offset off and divides by 10.
        gps.putFloat((float) (lon * 1e7)).putFloat((float) (lat * 1e7)).putShort((short) (altitudeDm + 1000))
                .putShort((short) distance).putShort((short) speedDm).putShort((short) 0);
        dispatch(x(0x8C, gps.array()));
        // In the 28-byte status, offset 5 is the battery percentage and offsets 7-8 hold the
        // distance again. Offset 9 is the remote percentage, and the rest stays zero, including
        // offset 19 (MagNeedCal).
        ByteBuffer status = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        status.put((byte) 0).putShort((short) 11800).put((byte) 0).put((byte) 0).put((byte) 80)  // BatPer 80
                .put((byte) 0).putShort((short) distance).put((byte) 90);                         // RmoteVol 90
        // The status is sent after the position because the existing doc says this pair makes the
        // screen update. The test that sends only 8B and then 9C relies on that order as well.
        dispatch(x(0x9C, status.array()));
    }

    /** A control frame 68 01 0D whose flag bytes (payload 8-9) have the given bits. */
    private Predicate<byte[]> controlWith(int flags) {
        // The flags are read as a little-endian word from m[11] and m[12], and every requested bit
        // must be set. For example, 1 << 5 is 0x20, so bit 5 of m[11] has to be on.
        return m -> startsWith(0x68, 0x01, 0x0D).test(m) && m.length == 17
                && (((m[11] & 0xFF) | (m[12] & 0xFF) << 8) & flags) == flags;
    }

    /**
     * Opens the function popup and then clicks an item in it. The popup is found as the
     * application's latest one, so it must be the one just opened.
     */
    private void menu(int id) {
        activity.findViewById(R.id.function_btn).performClick();
        idle();
        // The assertion fails fast if the function button did not open a popup.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /**
     * The gesture is one down, one move and one up, each 50 ms apart. When the start and end
     * points are the same, it acts as a tap, which is how the fly line test places points.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Slides the latest dialog's slide-to-unlock view to its end. */
    private static void unlock(int sliderId) {
        // The slider id is a parameter because different dialogs use different slide views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View slider = dialog.findViewById(sliderId);
        // The drag runs from x = 1 to the full width at half height. That reaches the end of the
        // track, and the dialog closes as the assertion requires.
        drag(slider, 1, slider.getHeight() / 2f, slider.getWidth(), slider.getHeight() / 2f);
        assertFalse(dialog.isShowing());
    }

    /**
     * Several dialogs may be shown at once, so this picks the first one that is still showing and
     * contains the view. It returns null when none does, which is what the closed-dialog checks
     * rely on.
     */
    private static Dialog shownWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the real Welcome flow. Picking "F7" must switch the protocol and drone type,
     * and the control button must start ControlHyActivity.
     */
    @Test
    public void f7OnWelcomeOpensTheScreenWithVideoMapAndControlFrames() throws Exception {
        // Granting the storage, audio and location permissions up front keeps Welcome from
        // stopping to ask for them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The saved type starts at 1, so the type 3 asserted below can only come from picking F7.
        AppSettings.getInstance().setDroneType(1);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().findViewById(R.id.product_name_tv).performClick();
        idle();
        ViewGroup menu = (ViewGroup) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewWithTag("F7").performClick();
        idle();
        assertEquals(ProtocolEnum.HACK_FLY, DroneApplication.protocol);
        assertEquals(3, DroneApplication.droneType);
        welcome.get().findViewById(R.id.control_btn).performClick();
        idle();
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(ControlHyActivity.class.getName(), next.getComponent().getClassName());
        // Welcome is torn down before the flight screen is opened with the intent it produced.
        welcome.pause().stop().destroy();

        open(next);
        // the camera's frames reach the screen, the small map shows 142 x 80 dp
        assertTrue(DroneLink.await(() -> activity.cameraView.getForeground() instanceof BitmapDrawable, 10000));
        assertEquals(142, activity.flyMapView.getLayoutParams().width);
        // HACK_FLY control frames every 80 ms: 68 01 0D, 13 bytes, XOR of bytes 1..15; sticks centred
        byte[] control = link.drone.waitFor(startsWith(0x68, 0x01, 0x0D), 10000);
        assertNotNull(control);
        // 17 bytes: 3 header bytes, 13 payload bytes and the XOR.
        assertEquals(17, control.length);
        byte xor = 0;
        // The XOR runs over bytes 1 to 15, skipping the leading 0x68.
        for (int i = 1; i < 16; i++) {
            xor ^= control[i];
        }
        assertEquals(xor, control[16]);
        // 0x80 is the value the two stick bytes checked here hold while centred.
        assertEquals(0x80, control[3] & 0xFF);
        assertEquals(0x80, control[6] & 0xFF);
    }

    /**
     * The orbit dialog's bars set the altitude and radius. After the slide, one circle frame goes
     * out, and the orbit flag is then held for a second in the control frames.
     */
    @Test
    public void orbitSendsItsCircleAndHoldsTheOrbitFlagForASecond() throws Exception {
        open(null);
        menu(R.id.surround_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.altitude_sb)).setProgress(10);   // 25 m
        ((android.widget.SeekBar) dialog.findViewById(R.id.radius_sb)).setProgress(3);      // 8 m
        // The circle frame is sent only after the slide completes.
        unlock(R.id.slide_view);
        // 68 03 0C: lon 0, lat 0, speed 0x28, altitude 250 dm, radius 80 dm, number 0 (int16 LE)
        byte[] circle = link.drone.waitFor(startsWith(0x68, 0x03, 0x0C), 10000);
        assertNotNull(circle);
        // The circle payload is the 12 bytes after the header, read as six little-endian shorts.
        ByteBuffer payload = ByteBuffer.wrap(circle, 3, 12).order(ByteOrder.LITTLE_ENDIAN);
        short[] values = new short[6];
        payload.asShortBuffer().get(values);
        // A progress of 10 gives 25 m, sent as 250 dm, and a progress of 3 gives 8 m, sent as 80
        // dm. The drone position is still zero because no position has been sent.
        assertEquals("[0, 0, 40, 250, 80, 0]", java.util.Arrays.toString(values));
        assertNotNull(link.drone.waitFor(controlWith(1 << 5), 2000));      // circleFly
        // Advancing 1 s ends the hold on the orbit flag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The count is taken now, and the test then waits for more than two further frames. That
        // way the last frame checked was built after the hold ended.
        int sent = link.drone.all(startsWith(0x68, 0x01, 0x0D)).size();
        assertTrue(DroneLink.await(() -> link.drone.all(startsWith(0x68, 0x01, 0x0D)).size() > sent + 2, 10000));
        List<byte[]> controls = link.drone.all(startsWith(0x68, 0x01, 0x0D));
        assertFalse(controlWith(1 << 5).test(controls.get(controls.size() - 1)));
    }

    /**
     * An 8B frame puts the drone into orbit mode, and a position just past the distance limit
     * follows. The screen must answer with the stop flag.
     */
    @Test
    public void orbitBeyondTheDistanceLimitIsCancelled() throws Exception {
        open(null);
        // Payload offsets 6 to 13 set to 1 read as healthy and calibrated, so only the mode byte
        // matters here.
        byte[] circling = new byte[34];
        for (int i = 6; i <= 13; i++) {
            circling[i] = 1;
        }
        circling[6 + 14] = 3;                                       // FlyMode: orbit
        dispatch(x(0x8B, circling));
        // The distance is the limit plus one, so it is just over the limit. The limit comes from
        // the live FlightLimitFragment singleton rather than a fixed number.
        position(113.9, 22.5, 200, 0, FlightLimitFragment.getInstance().getDistance() + 1);
        assertNotNull(link.drone.waitFor(controlWith(1 << 1), 2000));      // stop
    }

    /**
     * Two taps on the map make two points. Each point is sent as one 68 04 0C frame, and the
     * drone's 84 acknowledgement raises the point flight flag.
     */
    @Test
    public void flyLineSendsEachPointAndItsAcknowledgementStartsPointFlight() throws Exception {
        open(null);
        // The drone's altitude of 123 dm is sent first, because the points take it as their
        // height.
        position(113.9, 22.5, 123, 0, 0);                       // the drone at 12.3 m
        menu(R.id.fly_line_btn);
        View map = null;
        // The map view is whichever of the two map implementations the small map holds. The last
        // match is kept.
        for (int i = 0; i < activity.flyMapView.getChildCount(); i++) {
            View child = activity.flyMapView.getChildAt(i);
            if (child instanceof TextureMapView || child instanceof com.google.android.gms.maps.MapView) {
                map = child;
            }
        }
        drag(map, 100, 100, 100, 100);
        drag(map, 300, 200, 300, 200);
        List<LngLat> points = activity.flyMapView.getLngLatList();
        assertEquals(2, points.size());
        // The send button sits inside the map view, not in the activity layout, and it opens the
        // slide dialog with resSlider.
        activity.flyMapView.findViewById(ResourceIds.sendPointButton).performClick();
        idle();
        unlock(ResourceIds.resSlider);
        // one 68 04 0C frame per point: lon, lat (x 1e7, float), index, altitude dm, speed 4 | time 2
        for (int i = 0; i < 2; i++) {
            // The index is copied into a final local so the lambda can use it. Byte 11 selects the
            // frame for that point, since the frames may arrive in any order.
            final int index = i;
            byte[] frame = link.drone.waitFor(m -> startsWith(0x68, 0x04, 0x0C).test(m) && m[11] == index, 10000);
            assertNotNull(frame);
            // The reads are absolute from offset 0 of the whole frame, so offsets 3 and 7 land
            // just past the 3-byte header.
            ByteBuffer data = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals((float) (points.get(i).getLongitude() * 1e7), data.getFloat(3), 0);
            assertEquals((float) (points.get(i).getLatitude() * 1e7), data.getFloat(7), 0);
            // Each point carries the drone's current altitude of 123 dm, not one chosen in the
            // menu.
            assertEquals(123, data.getShort(12));
            assertEquals(0x24, frame[14]);
        }
        // the drone acknowledges the last point (84): point flight is flagged for a second
        dispatch(x(0x84, new byte[]{1}));
        assertNotNull(link.drone.waitFor(controlWith(1 << 6), 2000));     // popublicFly
    }

    /**
     * Turning follow on needs a phone fix and a drone position. The phone's position is then
     * streamed as 68 02 08 frames, and turning follow off sends stop.
     */
    @Test
    public void followStreamsThePhonePositionAfterTheFollowFlag() throws Exception {
        // Without the fine location permission, the location thread could not receive the
        // simulated fix.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(null);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5);
        phone.setLongitude(113.9);
        phone.setAccuracy(5);
        phone.setTime(System.currentTimeMillis());
        // The fix is given to the LocationManager shadow before follow starts, so the first
        // streamed frame already has it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
        idle();
        // A latitude difference of 0.0001 degrees puts the drone about 11 m from the phone.
        position(113.9, 22.5001, 100, 0, 10);                   // the drone 11 m away
        menu(R.id.follow_btn);
        // Follow runs a separate location thread, whose enabled state is checked directly.
        assertTrue(activity.locationThread.isEnabled());
        assertNotNull(link.drone.waitFor(controlWith(1 << 4), 2000));      // followMe
        // 68 02 08: the phone's lon, lat as int32 LE x 1e7
        byte[] frame = link.drone.waitFor(startsWith(0x68, 0x02, 0x08), 10000);
        assertNotNull(frame);
        ByteBuffer data = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        // 113.9 x 1e7 = 1139000000, which fits in an int32. The value is truncated toward zero in
        // the same way on both sides.
        assertEquals((int) (113.9 * 1e7), data.getInt(3));
        assertEquals((int) (22.5 * 1e7), data.getInt(7));
        // follow off: the cancel (stop) flag for a second, and the phone position stops
        menu(R.id.follow_btn);
        // Turning follow off again stops the thread and sends the stop flag.
        assertFalse(activity.locationThread.isEnabled());
        assertNotNull(link.drone.waitFor(controlWith(1 << 1), 2000));      // stop
    }

    /**
     * With units set to m and m/s, the status and position frames fill the texts. The calibration
     * dialogs then follow the 8B calibration fields.
     */
    @Test
    public void droneTelemetryReachesTheScreenAndItsCompassCalibrationDialogs() throws Exception {
        AppSettings.getInstance().setUnit(10);                     // m, m/s
        open(null);
        // the stand-in answers the control frames with an 8B status: nothing calibrated yet
        assertTrue(DroneLink.await(() -> !link.drone.sent().isEmpty(), 10000));
        // The first message from the drone is its 8B status, which the screen would otherwise
        // never see, because the UDP handler is detached.
        byte[] status = link.drone.sent().get(0);
        // Byte 1 is the command byte of an 'X' frame.
        assertEquals((byte) 0x8B, status[1]);
        dispatch(status);
        // The altitude of 456 dm becomes H 45.6. A speed of 100 dm/s becomes DS 10.0, and the
        // distance of 123 is shown as 123.0 m.
        position(113.9, 22.5, 456, 100, 123);
        assertEquals("D 123.0", text(R.id.distance_tv));
        assertEquals("H 45.6", text(R.id.height_tv));
        assertEquals("DS 10.0", text(R.id.horizontal_speed_tv));
        // Both percentages come straight from the status frame: BatPer is 80 and RmoteVol is 90.
        assertEquals("80%", text(R.id.plane_voltage_tv));
        assertEquals("90%", text(R.id.remote_control_tv));
        assertEquals(activity.getString(R.string.把飞机放在水平地面进行水平校准), text(R.id.plane_alert_tv));
        // The compass tip is the shown dialog that holds distanceText. Its title reads titleState3
        // while nothing is calibrated.
        Dialog compassTip = shownWith(ResourceIds.distanceText);
        assertNotNull(compassTip);
        assertEquals(activity.getString(StringIds.titleState3), ((TextView) compassTip.findViewById(ResourceIds.titleText)).getText().toString());
        assertNotNull(shownWith(ResourceIds.statusImage));          // level calibration picture

        // calibrated, 12 satellites, armed: the tip closes, the status picture shows for 3 s
        byte[] calibrated = new byte[34];
        // Payload offsets 6 to 13 set to 1 mark the sensors as ready and level and compass
        // calibration as done.
        for (int i = 6; i <= 13; i++) {
            calibrated[i] = 1;                                      // sensors OK, InsCalib, MagXY/Z calibrated
        }
        calibrated[6 + 13] = 2;                                     // Armed
        calibrated[6 + 22] = 12;                                    // GpsNum
        calibrated[6 + 23] = 1;                                     // GpsFine
        dispatch(x(0x8B, calibrated));
        // The screen only updates after a position and status pair, so one is sent again after the
        // 8B frame.
        position(113.9, 22.5, 456, 100, 123);
        assertNull(shownWith(ResourceIds.distanceText));
        assertNotNull(shownWith(ResourceIds.statusImage));
        assertEquals(activity.getString(R.string.水平校准成功), text(R.id.plane_alert_tv));
        // An armed drone sets the static flying flag, and to_fly_btn then shows its land image.
        assertTrue(FlightMapActivity.isFlying);
        assertEquals(R.drawable.ic_to_land_off, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.to_fly_btn)).getDrawable()).getCreatedFromResId());
        // Twelve satellites with a fine fix give the top GPS image.
        assertEquals(R.drawable.ic_gps_5, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.gps_status_iv)).getDrawable()).getCreatedFromResId());
        // The status picture closes itself 3 s after calibration succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shownWith(ResourceIds.statusImage));
    }

    /**
     * With level calibration still pending, the compass dialog from MagNeedCal must still open and
     * close. This shows the rest of the 9C handling runs as well.
     */
    @Test
    public void aPendingLevelCalibrationLetsTheCompassDialogCloseAndTheRestOfTheFrameRun() throws Exception {
        open(null);
        // Offsets 6 to 13 are 1 except offset 11 (InsCalib), which is cleared below.
        byte[] plane = new byte[34];
        for (int i = 6; i <= 13; i++) {
            plane[i] = 1;
        }
        plane[11] = 0;                                              // InsCalib: level calibration pending
        dispatch(x(0x8B, plane));
        byte[] status = new byte[28];
        status[9] = 90;                                             // RmoteVol
        status[19] = 1;                                             // MagNeedCal
        // The same status is sent twice before the dialog is checked. The dialog is expected to be
        // showing after the second one.
        dispatch(x(0x9C, status));
        dispatch(x(0x9C, status));
        // The dialog is kept in a private field, so it is read through reflection by that exact
        // name.
        LoadingDialog compass = ReflectionHelpers.getField(activity, "magNeedCalDialog");
        assertTrue(compass.isShowing());

        status[19] = 0;                                             // the compass is fine again
        // A status with MagNeedCal cleared must close the same dialog instance.
        dispatch(x(0x9C, status));
        assertFalse(compass.isShowing());
    }
}
