/*
 * Robolectric tests that drive ControlActivity on an 800 x 400 dp landscape mdpi screen, with the
 * drone reached through the DroneLink rule. Each test calls open(), which clears the static flying
 * flag, connects the link and runs the activity through setup; close() tears it down afterwards
 * unless the test already did. Incoming drone data is injected directly: SJ frames go to
 * FrameDispatcher.handleVersionFrame and status bytes go to DroneApplication.onSecondaryPacket.
 * After each injection the main looper is drained, so that posted UI work has run before anything
 * is asserted. Outgoing traffic is checked by waiting up to 10 s on link.drone for a message that
 * matches a predicate.
 */
package com.valdelix.macrochip.activity;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.drone.alerts.FrameDispatcher;
import app.drone.alerts.SoundPlayer;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;
import app.res.ResourceIds;
import app.res.VoiceCue;
import app.ui.DroneLink;

import com.bravetra.activity.MediaActivity;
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

import java.time.Duration;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen size, which the dp widths asserted below (142 for the small
 * window, -1 for full screen) depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ControlActivityTest {

    /**
     * JUnit creates a fresh rule for each test, so every test gets its own connection and message
     * log through link.drone.
     */
    @Rule
    public DroneLink link = new DroneLink();

    /**
     * Set only by open(). close() uses a null here to skip tests that never built the screen.
     */
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;

    /**
     * Must run before any helper that reads activity. Connecting the link before setup matters
     * because the screen starts talking to the drone while it is being created.
     */
    private ControlActivity open() throws Exception {
        // This is a static, so a flying state left over from an earlier test would otherwise
        // change which action to_fly_btn takes.
        FlightMapActivity.isFlying = false;
        link.connect();
        // setup() runs create, start, postCreate, resume and visible, so the views exist and are
        // attached when this returns.
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Tests that finish or destroy the activity themselves are covered too. The isDestroyed check
     * keeps the lifecycle from being driven a second time after the Bluetooth test has already
     * destroyed the activity.
     */
    @After
    public void close() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs every task already queued on the paused main looper without moving the clock forward.
     * Delayed work such as the 5 s alert timeout needs idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SJ frame from the drone: 5A 55 len sub payload xor, as FrameDispatcher reads it. */
    private void telemetry(int sub, int... payload) {
        // The frame size is the payload plus five fixed bytes: two marker bytes, the length, the
        // sub-command and the XOR. The length byte counts the sub-command and the payload
        // together; for example, a 2-byte payload gives a length of 3 in a 7-byte frame.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) sub;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        // The XOR covers the length, sub-command and payload bytes, but not the two markers or the
        // last byte. For example, telemetry(0x00, 126, 39) gives 03 ^ 00 ^ 7E ^ 27 = 5A as its
        // last byte.
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        // The frame goes straight into the dispatcher with the activity as its target, so no
        // network path is involved.
        FrameDispatcher.handleVersionFrame(activity, frame);
        idle();
    }

    /** An FF 'S' 'T' status frame from the drone's link. */
    private static void status(int... bytes) {
        // The bytes are copied exactly as given, without any checksum. The callers pass the whole
        // FF 'S' 'T' frame themselves.
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        DroneApplication.getInstance().onSecondaryPacket(frame);
        idle();
    }

    /**
     * The return is generic so that callers can assign the result to a TextView or ImageView
     * without a cast. A wrong type only shows up as a ClassCastException at the point of use.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * The Robolectric shadow remembers the resource id that a drawable was inflated from, which
     * lets the tests compare it with R.drawable ids. Drawables built in code do not carry such an
     * id.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * This reads the id from the background because remoteControlVIv and camera_shut show their
     * state there rather than in an image.
     */
    private static int backgroundOf(View view) {
        Drawable background = view.getBackground();
        return shadowOf(background).getCreatedFromResId();
    }

    /** Drags the thumb of the latest slide-unlock dialog to the end of its track. */
    private static void slideToUnlock() {
        // The latest dialog is whichever one was shown most recently, so this must be called right
        // after the click that opens the slide dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View slider = dialog.findViewById(ResourceIds.resSlider);
        // Event times rise by 50 ms per step so that the three events read as a single gesture.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The press starts at x = 1, on the left edge at half height. The move then drags to the
        // full width, which is the end of the track.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        idle();
        // The dialog closing is the sign that the slide counted as complete and that the confirmed
        // action has been sent.
        assertFalse(dialog.isShowing());
    }

    /**
     * This checks that the camera is asked for video, that its frames arrive, that the small map
     * appears and that control frames go out, all within 10 s each.
     */
    @Test
    public void screenOpensWithLiveVideoAndTheSmallMap() throws Exception {
        open();
        // the camera module is asked for video and its frames reach the screen
        assertNotNull(link.drone.waitFor(m -> m.length >= 11 && m[m.length - 2] == 0x28, 10000));
        // The decoded video frame is set as the foreground of cameraView, so a BitmapDrawable
        // there means at least one frame was decoded.
        assertTrue(DroneLink.await(() -> activity.cameraView.getForeground() instanceof BitmapDrawable, 10000));
        assertEquals(640, ((BitmapDrawable) activity.cameraView.getForeground()).getBitmap().getWidth());
        // the small map shows once it is ready, 142 x 80 dp at the bottom left
        assertTrue(DroneLink.await(() -> activity.flyMapView.getVisibility() == View.VISIBLE, 10000));
        // Under mdpi one dp is one pixel, so the 142 dp width reads back as 142.
        assertEquals(142, activity.flyMapView.getLayoutParams().width);
        // the control frames go out every 80 ms
        assertNotNull(link.drone.waitFor(startsWith(0x5A, 0x55, 0x08, 0x02), 10000));
    }

    /**
     * Setting unit 15 before open() makes the screen start with km/h units. The speed bytes are
     * then converted: 10 m/s times 3.6 gives the DS 36.0 asserted below.
     */
    @Test
    public void telemetryUpdatesTheTextsAndAlertsWithVoiceCues() throws Exception {
        AppSettings.getInstance().setUnit(15);
        open();
        assertEquals("km/h", ((TextView) view(R.id.horizontal_speed_unit_tv)).getText().toString());

        // Voltages arrive in tenths of a volt, so 126 is shown as 12.6V. A full pack gives a
        // progress of 100 and the third pack image.
        telemetry(0x00, 126, 39);               // plane 12.6 V (full), remote 3.9 V
        assertEquals("12.6V", ((TextView) view(R.id.plane_voltage_tv)).getText().toString());
        assertEquals(100, activity.voltageSeekBar.getProgress());
        assertEquals(R.drawable.ic_plane_v_3, imageOf(activity.planeVoltageIv));
        assertEquals("3.9V", ((TextView) view(R.id.remote_control_tv)).getText().toString());
        assertEquals(R.drawable.ic_remote_control_3, backgroundOf(activity.remoteControlVIv));

        // D 12.3 m, H 45.6 m, DS 10 m/s, VS 2 m/s; state byte 0 three times = flying
        for (int i = 0; i < 3; i++) {
            // Distance and height are big-endian pairs in decimetres: 0,123 is 12.3 m, and 1,200
            // is 256 + 200 = 456, giving 45.6 m. The speeds 0,100 and 0,20 are 10 and 2 m/s.
            telemetry(0x02, 0, 123, 1, 200, 0, 100, 0, 20, 0);
        }
        assertEquals("D 12.3", ((TextView) view(R.id.distance_tv)).getText().toString());
        assertEquals("H 45.6", ((TextView) view(R.id.height_tv)).getText().toString());
        assertEquals("DS 36.0", ((TextView) view(R.id.horizontal_speed_tv)).getText().toString());
        assertEquals("VS 2.0", ((TextView) view(R.id.vertical_speed_tv)).getText().toString());
        assertEquals(R.drawable.ic_to_land_off, imageOf(view(R.id.to_fly_btn)));

        // The two characters form the alert code. The rest of the payload is the text placed in
        // plane_alert_tv, as the assertion on "low" shows.
        telemetry(0x05, '0', '8', 'l', 'o', 'w');   // low voltage alert: text and voice
        TextView alert = view(R.id.plane_alert_tv);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("low", alert.getText().toString());
        // Robolectric's SoundPool only plays a sound after it has been reported loaded. Marking
        // the cue loaded here lets the play that is already waiting go through.
        shadowOf(SoundPlayer.getSoundPool()).notifyResourceLoaded(VoiceCue.lowVoltage, true);
        assertTrue(shadowOf(SoundPlayer.getSoundPool()).wasResourcePlayed(VoiceCue.lowVoltage));
        // Advancing the clock by 5 s runs the delayed task that hides the alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, alert.getVisibility());

        telemetry(0x05, '3', '0');                  // returning home
        assertEquals(R.drawable.ic_go_home_on, imageOf(view(R.id.go_home_btn)));
    }

    /**
     * Each displayed voltage only goes down: a higher reading is ignored while a lower one is
     * shown. While the remote signal is lost, remote readings stay hidden for a 5 s pause; a
     * disconnect clears the stored minimums.
     */
    @Test
    public void voltagesOnlyFallAndRemoteReadingsPauseWhileItsSignalIsLost() throws Exception {
        open();
        TextView plane = view(R.id.plane_voltage_tv);
        TextView remote = view(R.id.remote_control_tv);
        telemetry(0x00, 120, 40);
        // 12.4 V and 4.1 V are above the 12.0 V and 4.0 V already shown, so both texts stay as
        // they were.
        telemetry(0x00, 124, 41);               // higher readings are not shown
        assertEquals("12.0V", plane.getText().toString());
        assertEquals("4.0V", remote.getText().toString());

        telemetry(0x05, '3', '1');              // remote signal lost
        assertEquals("", remote.getText().toString());
        assertEquals(R.drawable.ic_remote_control_no, backgroundOf(activity.remoteControlVIv));
        // The plane reading still updates during the pause, since 11.9 V is below 12.0 V. Only the
        // remote text stays empty.
        telemetry(0x00, 119, 38);
        assertEquals("11.9V", plane.getText().toString());
        assertEquals("", remote.getText().toString());
        // Once 5 s have passed, the next reading, 3.8 V, is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        telemetry(0x00, 119, 38);
        assertEquals("3.8V", remote.getText().toString());

        // Event 2016 with no data stands for a disconnect. Afterwards 12.4 V and 4.1 V are shown
        // even though they are higher than before.
        activity.onFrameData(2016, null);       // disconnected: the next readings show again
        telemetry(0x00, 124, 41);
        assertEquals("12.4V", plane.getText().toString());
        assertEquals("4.1V", remote.getText().toString());
    }

    /**
     * Each action sends the same 12-byte SJ control frame, sub-command 2. The action is coded in
     * the flag byte m[4]: 1 for takeoff, 2 for landing, and bit 4 held while returning home.
     */
    @Test
    public void takeoffLandReturnHomeAndGimbalButtonsReachTheDrone() throws Exception {
        open();
        // one-key takeoff: slide to unlock, then the speed bit for one second
        click(R.id.to_fly_btn);
        // The button stays disabled for the one second the takeoff flag is held, and becomes
        // enabled again once the clock has moved past it.
        slideToUnlock();
        assertFalse(view(R.id.to_fly_btn).isEnabled());
        assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && m[4] == 1, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(R.id.to_fly_btn).isEnabled());

        // flying (state byte not 15): the same button lands, with the turn bit
        for (int i = 0; i < 3; i++) {
            // Three frames with a state byte of 0 are needed before the screen counts as flying,
            // so the next press of the button lands instead.
            telemetry(0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        click(R.id.to_fly_btn);
        slideToUnlock();
        assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && m[4] == 2, 10000));

        // return home holds the height bit until pressed again
        click(R.id.go_home_btn);
        slideToUnlock();
        assertEquals(R.drawable.ic_go_home_on, imageOf(view(R.id.go_home_btn)));
        // The height bit is checked with a mask because other bits may be set in the same byte.
        assertNotNull(link.drone.waitFor(m -> m.length == 12 && m[3] == 2 && (m[4] & 4) != 0, 10000));
        // The second press turns return home off without any slide dialog.
        click(R.id.go_home_btn);
        assertEquals(R.drawable.ic_go_home_off, imageOf(view(R.id.go_home_btn)));

        // gimbal down/up: 5 steps on the bar, sent as FF 'S' 'T' 15
        int angle = activity.ptzSeekBar.getProgress();
        // Each down press raises the bar by 5 and each up press lowers it by 5. Two downs and one
        // up leave it at angle + 5, and each step sends its own angle, angle + 10 and then angle +
        // 5.
        click(R.id.ptz_down_btn);
        click(R.id.ptz_down_btn);
        click(R.id.ptz_up_btn);
        assertEquals(angle + 5, activity.ptzSeekBar.getProgress());
        assertNotNull(link.drone.waitFor(startsWith(0xFF, 'S', 'T', 0x15, 0, angle + 10), 10000));
        assertNotNull(link.drone.waitFor(startsWith(0xFF, 'S', 'T', 0x15, 0, angle + 5), 10000));
    }

    /**
     * Swapping map and camera needs the map to be ready, so the test waits for it to become
     * visible first.
     */
    @Test
    public void screenButtonsSwapViewsAndShowTheirStates() throws Exception {
        open();
        // the small map is ready (shown) before its place is swapped
        assertTrue(DroneLink.await(() -> activity.flyMapView.getVisibility() == View.VISIBLE, 10000));
        // photo / video mode
        click(R.id.camera_shut);
        assertEquals(R.drawable.icon_camera, backgroundOf(view(R.id.camera_shut)));
        click(R.id.camera_shut);
        assertEquals(R.drawable.icon_video, backgroundOf(view(R.id.camera_shut)));

        // map / camera swap: the map goes full screen, the camera to the small window
        click(R.id.windows_btn);
        // A width of -1 is MATCH_PARENT, so the map fills the screen while the camera takes the
        // 142 dp window.
        assertEquals(-1, activity.flyMapView.getLayoutParams().width);
        assertEquals(142, activity.cameraView.getLayoutParams().width);
        // The SD card bar is hidden while the map is full screen.
        assertEquals(View.GONE, view(R.id.sd_stream_layout).getVisibility());
        click(R.id.windows_btn);
        assertEquals(142, activity.flyMapView.getLayoutParams().width);
        assertEquals(-1, activity.cameraView.getLayoutParams().width);

        // direction finder in place of the small map
        click(R.id.show_angle_btn);
        // The direction finder takes the small map's place, so the map is hidden rather than
        // moved.
        assertEquals(View.VISIBLE, view(R.id.angle_view).getVisibility());
        assertEquals(View.GONE, activity.flyMapView.getVisibility());
        // In this state the swap button closes the direction finder and brings the map back,
        // instead of swapping.
        click(R.id.windows_btn);
        assertEquals(View.GONE, view(R.id.angle_view).getVisibility());
        assertEquals(View.VISIBLE, activity.flyMapView.getVisibility());

        // SD card: sizes, no card, and the format question
        app.ui.AppContext.cardSize = 30720;
        app.ui.AppContext.maxCardSize = 61440;
        activity.onFrameData(2018, null);
        assertEquals("30.00G/60.00G", ((TextView) view(R.id.sd_stream_tv)).getText().toString());
        // Event 2019 means there is no card. Tapping the text then opens the dialog that asks
        // about formatting.
        activity.onFrameData(2019, null);
        assertEquals(activity.getString(R.string.no_card), ((TextView) view(R.id.sd_stream_tv)).getText().toString());
        click(R.id.sd_stream_tv);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // album, then back on a new screen
        click(R.id.album_btn);
        // The album opens as a new activity and this screen finishes, so that coming back builds a
        // new one.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The back button finishes the activity instead of only moving it behind another. close() then
     * sees it is not yet destroyed and tears it down.
     */
    @Test
    public void backClosesTheScreen() throws Exception {
        open();
        click(R.id.back_btn);
        assertTrue(activity.isFinishing());
    }

    /**
     * Status 0F with 0 starts a 180 s countdown that sends one 0F 1 ping per second. Status 07 1
     * and 07 0 show the reconnect popup and then its failure text.
     */
    @Test
    public void countdownDialogPingsForThreeMinutesAndReconnectPopupAsksForVideo() throws Exception {
        open();
        status(0xFF, 'S', 'T', 0x0F, 0);            // the drone starts the countdown
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        // The bar counts seconds, so its maximum of 180 is three minutes.
        ProgressBar bar = countdown.findViewById(ResourceIds.progressBar);
        assertEquals(180, bar.getMax());
        assertNotNull(link.drone.waitFor(startsWith(0xFF, 'S', 'T', 0x0F, 1), 10000));
        // Advancing 180 s runs every per-second tick. When the count reaches the maximum, the
        // dialog closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(180, bar.getProgress());
        assertFalse(countdown.isShowing());
        // The count is waited for because the pings leave through the link asynchronously after
        // their ticks.
        assertTrue(DroneLink.await(() -> link.drone.all(startsWith(0xFF, 'S', 'T', 0x0F, 1)).size() == 180, 10000));

        // Empty messages on the link are counted as video start requests. Taking the count first
        // lets the check below see only the request caused by status 07 1.
        int videoStarts = link.drone.all(m -> m.length == 0).size();
        status(0xFF, 'S', 'T', 0x07, 1);            // video restarting
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(DroneLink.await(() -> link.drone.all(m -> m.length == 0).size() > videoStarts, 10000));
        // A 07 0 status after the restart changes the text of the same popup to reconnect_failed,
        // rather than closing it.
        status(0xFF, 'S', 'T', 0x07, 0);
        TextView text = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ResourceIds.resPopupText);
        assertEquals(activity.getString(R.string.reconnect_failed), text.getText().toString());
    }

    /**
     * Advertising starts when the screen opens, with the device name included, and stops when the
     * screen is destroyed.
     */
    @Test
    public void screenAdvertisesOverBluetoothWhileOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the BLE feature and an enabled adapter must be in place before open(), or no
        // advertisement request is made.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        open();
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getIncludeDeviceName());
        // Destroying here means close() skips teardown. A request count of 0 shows that
        // advertising was stopped on the way down.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }
}
