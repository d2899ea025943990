package app.flight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.drone.alerts.FrameDispatcher;
import app.drone.flight.db.FlyRecordStore;
import app.flight.DroneApplication;
import app.flight.FlightMapActivity;
import app.res.ResourceIds;
import app.ui.DroneLink;

import com.sj.baselibrary.flightRecord.ui.DetailActivity;
import com.sj.baselibrary.flightRecord.ui.MainActivity;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.FlyMapView;
import com.sj.baselibrary.view.TabsFragment;
import com.valdelix.macrochip.activity.ControlActivity;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings sheet opened from the flight screen's settings button, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class FlightScreenSheetTest {

    @Rule
    public DroneLink link = new DroneLink();

    /**
     * The controller and screen are built on first use, either by openSheet or directly by a test.
     * Later openSheet calls in the same test reuse the screen.
     */
    private ActivityController<ControlActivity> controller;
    private ControlActivity screen;
    private TabsFragment sheet;

    @Before
    public void freshState() {
        // Nulling these statics forces AppSettings, the limit fragment and the record store to be
        // created again from scratch.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(FlightLimitFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(FlyRecordStore.class, "liteOrm", null);
        FlightMapActivity.isFlying = false;
    }

    @After
    public void close() {
        DroneApplication.protocol = ProtocolEnum.SJ;
        // The activity is torn down only if a test built it and nothing has destroyed it yet.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The flight screen, then its settings button; returns the sheet's view with the tab chosen. */
    private View openSheet(int tabId) throws Exception {
        if (screen == null) {
            link.connect();
            controller = Robolectric.buildActivity(ControlActivity.class).setup();
            screen = controller.get();
        }
        screen.findViewById(R.id.more).performClick();
        idle();
        // The sheet exists only after the click has been processed by idling, and it is found by
        // the tag "setting".
        sheet = (TabsFragment) screen.getSupportFragmentManager().findFragmentByTag("setting");
        View root = sheet.getView();
        root.findViewById(tabId).performClick();
        idle();
        return root;
    }

    /** An SJ frame from the drone (5A 55 len sub payload xor), through FrameDispatcher to the screen. */
    private void telemetry(int sub, int... payload) {
        // The frame holds 2 header bytes, a length, the sub code, the payload and a checksum. The
        // length byte counts the sub code plus the payload. For example, telemetry(0x0b, 0) gives
        // 5A 55 02 0B 00 09, since 02 ^ 0B ^ 00 = 09.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) sub;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        // The last byte starts at 0, so XOR-ing bytes 2 through length-2 into it leaves exactly
        // the checksum that FrameDispatcher.checkXorChecksum verifies.
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        FrameDispatcher.handleVersionFrame(screen, frame);
        idle();
    }

    /** An FF 'S' 'T' status frame on the drone's link. */
    private static void status(int... bytes) {
        // Taking ints lets callers write 0xFF and other values above 127 without casting each one.
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        DroneApplication.getInstance().onSecondaryPacket(frame);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int emptyCommands() {
        // Zero-length messages are what the toggle action sends, so counting them shows whether a
        // tap reached the drone.
        return link.drone.all(m -> m.length == 0).size();
    }

    @Test
    public void limitsAreResentUntilTheDroneAcknowledges() throws Exception {
        View root = openSheet(ResourceIds.tabFirst);
        ((Switch) root.findViewById(ResourceIds.limitSwitch)).setChecked(false);
        // Turning the limit switch off raises a confirmation dialog, and the change takes effect
        // only through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((SeekBar) root.findViewById(ResourceIds.distanceSeekBar)).setProgress(90);
        ((SeekBar) root.findViewById(ResourceIds.heightSeekBar)).setProgress(40);
        ((SeekBar) root.findViewById(ResourceIds.goHomeSeekBar)).setProgress(20);
        // Distance progress 90 shows as 200 before anything is saved.
        assertEquals("200", text(root, ResourceIds.distanceValue));
        root.findViewById(ResourceIds.saveButton).performClick();

        // height 50, distance 100 (200 as a short), return altitude 30, limit off, XOR of bytes 2..10
        byte[] frame = {0x5A, 0x55, 0x08, 0x06, 50, 100, 30, 0x20, 0, (byte) 200, 0, 0};
        // Byte 11 starts at 0 and ends as the XOR of bytes 2 to 10, the same rule telemetry uses.
        for (int i = 2; i < 11; i++) {
            frame[11] ^= frame[i];
        }
        Predicate<byte[]> limits = m -> Arrays.equals(m, frame);
        // Two matching copies before any acknowledgement prove the limits frame is resent, not
        // sent once.
        assertTrue(DroneLink.await(() -> link.drone.all(limits).size() >= 2, 10000));

        // After the acknowledgement the settings are committed. AppSettings,
        // FlyMapView.warningRadius and the hidden save button all reflect the values sent.
        telemetry(0x0b, 0);                     // the drone acknowledges (4030, mode 0)
        AppSettings settings = AppSettings.getInstance();
        assertFalse(settings.isNovice());
        assertEquals(100, settings.getDistance());
        assertEquals(50, settings.getFlyAltitude());
        assertEquals(30, settings.getReturnAltitude());
        assertEquals(200, FlyMapView.warningRadius);
        assertEquals(View.GONE, root.findViewById(ResourceIds.saveButton).getVisibility());
        int sent = link.drone.all(limits).size();
        // A condition that never holds makes await act as a 2.5 s wait, and the count must not
        // grow during it, so resending has stopped.
        DroneLink.await(() -> false, 2500);
        assertEquals(sent, link.drone.all(limits).size());
    }

    @Test
    public void returnTabOpensItsAdjustmentAndClosesTheSheet() throws Exception {
        View root = openSheet(ResourceIds.tabThird);
        // The return button must both remove the sheet and leave a popup window showing.
        root.findViewById(ResourceIds.btn_return).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("setting"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void flightActionsReachTheDrone() throws Exception {
        View root = openSheet(ResourceIds.tabFourth);
        View toggle = root.findViewById(ResourceIds.btn_toggle);
        assertEquals(View.GONE, toggle.getVisibility());
        // eight quick taps reveal the hidden actions, usable after 1.5 s
        View unlock = root.findViewById(ResourceIds.btn_unlock);
        // Eight clicks in a row reveal the toggle, but it stays disabled at first.
        for (int i = 0; i < 8; i++) {
            unlock.performClick();
        }
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertFalse(toggle.isEnabled());
        DroneLink.await(() -> false, 10);
        // Advancing the main looper's clock by 1.5 s runs the delayed enable without a real wait
        // of that length.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(toggle.isEnabled());

        // Taking the baseline first means only the message caused by this tap counts.
        int empty = emptyCommands();
        toggle.performClick();
        assertTrue(DroneLink.await(() -> emptyCommands() > empty, 10000));
        status(0xFF, 'S', 'T', 0x02, 0x02);    // the drone reports the toggle on
        // The label changes only after the drone's status frame reports the new state, not on the
        // tap itself.
        assertTrue(text(root, ResourceIds.btn_toggle).endsWith("ON"));

        root.findViewById(ResourceIds.btn_read).performClick();
        // The read button stays disabled while waiting and is re-enabled by the 0x23 status frame,
        // whose value 42 is appended to its label.
        assertFalse(root.findViewById(ResourceIds.btn_read).isEnabled());
        status(0xFF, 'S', 'T', 0x23, 42);      // the value read
        assertTrue(text(root, ResourceIds.btn_read).endsWith(":42"));
        assertTrue(root.findViewById(ResourceIds.btn_read).isEnabled());

        // reset closes the sheet and puts the trims back to the middle
        DroneApplication.gimbalPitch = 140;
        root.findViewById(ResourceIds.btn_reset).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("setting"));
        assertEquals(128, DroneApplication.gimbalPitch);
    }

    @Test
    public void aFlightIsRecordedFromTakeoffToLandingAndListed() throws Exception {
        // The activity is built without the sheet, so openSheet later reuses this screen with its
        // recorded flight.
        link.connect();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        screen = controller.get();
        // position 8.54 E 47.37 N, then flying (state byte not 15) at H 12.0 m, D 30.0 m
        telemetry(0x01, 0xC0, 0x19, 0x17, 0x05, 0xA0, 0x16, 0x3C, 0x1C, 3, 0, 90);
        for (int i = 0; i < 3; i++) {
            telemetry(0x02, 1, 44, 0, 120, 0, 40, 0, 5, 0);
        }
        assertTrue(FlightMapActivity.isFlying);
        // The waits of about 2.2 s give the recorder time to take samples at the 12 m and then the
        // 20 m heights before landing.
        DroneLink.await(() -> false, 2200);
        telemetry(0x02, 1, 194, 0, 200, 0, 40, 0, 5, 0);   // H 20.0 m, D 45.0 m
        DroneLink.await(() -> false, 2200);
        for (int i = 0; i < 3; i++) {
            telemetry(0x02, 0, 0, 0, 0, 0, 0, 0, 0, 15);   // landed
        }
        // The landed frames, whose state byte is 15, clear the flying flag, which ends the
        // recording.
        assertFalse(FlightMapActivity.isFlying);

        // the statistics tab counts the flight and opens the records list
        View root = openSheet(ResourceIds.tabSecond);
        // The statistics come from the stored flight: one flight, with maxima of 45.0 m distance
        // and 20.0 m height from the second flying frame.
        assertEquals("1", text(root, ResourceIds.tv_flight_count));
        assertEquals("45.0 m", text(root, ResourceIds.tv_max_distance));
        assertEquals("20.0 m", text(root, ResourceIds.tv_max_altitude));
        root.findViewById(ResourceIds.btn_flight_record).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());

        // the list shows it; a tap opens its replay with the samples
        MainActivity records = Robolectric.buildActivity(MainActivity.class, list).setup().get();
        ListView listView = records.findViewById(R.id.flight_record_list);
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped record reaches DetailActivity as a serialized FlyInfoBean under the key
        // "FLY_INFO".
        FlyInfoBean flight = (FlyInfoBean) detail.getSerializableExtra("FLY_INFO");
        assertTrue(flight.getData().size() >= 3);
        // the recorder's thread takes the first sample as the flight starts, maybe before the
        // takeoff frame's height is read; the next one, a second later, has it
        assertEquals(12f, flight.getData().get(1).getH(), 0);
        assertEquals(20f, flight.getData().get(flight.getData().size() - 1).getH(), 0);
        assertEquals(47.37, flight.getData().get(0).getLat(), 1e-5);
    }

    @Test
    public void firmwareUpgradeIsConfirmedWithTheDroneConnected() throws Exception {
        View root = openSheet(ResourceIds.tabSecond);
        // The protocol switches after the sheet is open. Reselecting the tab then rebuilds it with
        // the HackFly-only upgrade button showing.
        DroneApplication.protocol = ProtocolEnum.HACK_FLY;
        root.findViewById(ResourceIds.tabSpecial).performClick();
        idle();
        View upgrade = root.findViewById(ResourceIds.btn_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // With the drone connected, the click leads to a confirmation dialog. SettingsSheetTest
        // covers the case where no drone answers.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
    }
}
