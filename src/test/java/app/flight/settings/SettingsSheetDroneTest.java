package app.flight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.flight.DroneApplication;
import app.res.ResourceIds;
import app.ui.DroneLink;

import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.view.FlyMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.Predicate;

import static app.flight.settings.SettingsSheetTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings sheet's jobs that talk to the drone (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SettingsSheetDroneTest {

    @Rule
    public DroneLink link = new DroneLink();

    @Before
    public void readTheSettingsOfThisTest() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(FlightLimitFragment.class, "instance", null);
    }

    @After
    public void backToSj() {
        DroneApplication.protocol = ProtocolEnum.SJ;
    }

    @Test
    public void limitsAreResentUntilTheDroneAcknowledges() throws Exception {
        link.connect();
        View root = openTab(ResourceIds.tabFirst);
        ((Switch) root.findViewById(ResourceIds.limitSwitch)).setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) root.findViewById(ResourceIds.distanceSeekBar)).setProgress(90);
        ((SeekBar) root.findViewById(ResourceIds.heightSeekBar)).setProgress(40);
        ((SeekBar) root.findViewById(ResourceIds.goHomeSeekBar)).setProgress(20);
        assertEquals("200", ((TextView) root.findViewById(ResourceIds.distanceValue)).getText().toString());
        root.findViewById(ResourceIds.saveButton).performClick();

        // height 50, distance 100 (200 as a short), return altitude 30, limit off, XOR of bytes 2..10
        byte[] frame = {0x5A, 0x55, 0x08, 0x06, 50, 100, 30, 0x20, 0, (byte) 200, 0, 0};
        for (int i = 2; i < 11; i++) {
            frame[11] ^= frame[i];
        }
        Predicate<byte[]> limits = m -> Arrays.equals(m, frame);
        assertTrue(DroneLink.await(() -> link.drone.all(limits).size() >= 2, 5000));

        // the drone's acknowledgement (4030, mode 0) makes the flight screen save the settings
        FlightLimitFragment.getInstance().saveSettings();
        AppSettings settings = AppSettings.getInstance();
        assertFalse(settings.isNovice());
        assertEquals(100, settings.getDistance());
        assertEquals(50, settings.getFlyAltitude());
        assertEquals(30, settings.getReturnAltitude());
        assertEquals(200, FlyMapView.warningRadius);
        int sent = link.drone.all(limits).size();
        DroneLink.await(() -> false, 2500);
        assertEquals(sent, link.drone.all(limits).size());
    }

    @Test
    public void firmwareUpgradeIsConfirmedWithTheDroneConnected() throws Exception {
        DroneApplication.protocol = ProtocolEnum.HACK_FLY;
        View upgrade = openTab(ResourceIds.tabSpecial).findViewById(ResourceIds.btn_upgrade);
        link.connect();
        upgrade.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
    }
}
