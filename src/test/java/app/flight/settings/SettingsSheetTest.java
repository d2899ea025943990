package app.flight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drone.alerts.AppSettings;
import app.res.ResourceIds;
import app.ui.DroneLink;

import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.view.FlyMapView;
import com.sj.baselibrary.view.TabsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSheetTest {

    @Rule
    public DroneLink link = new DroneLink();

    private View openTab(int tabId) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TabsFragment sheet = new TabsFragment();
        sheet.show(activity.getSupportFragmentManager(), "settings");
        shadowOf(Looper.getMainLooper()).idle();
        View root = sheet.getView();
        root.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void zoneSwitchesAreSavedAtOnce() {
        View root = openTab(ResourceIds.tabFifth);
        assertEquals(View.VISIBLE, root.findViewById(ResourceIds.tabFifth).getVisibility());
        int[] ids = {ResourceIds.aerodromeSwitch, ResourceIds.gliderportSwitch, ResourceIds.heliportSwitch,
                ResourceIds.seaplaneSwitch, ResourceIds.airportTrafficZoneSwitch, ResourceIds.controlAreaSwitch,
                ResourceIds.controlZoneSwitch, ResourceIds.dangerousSwitch, ResourceIds.navigationWarningSwitch,
                ResourceIds.noDroneAllowedSwitch, ResourceIds.prohibitedAreaSwitch, ResourceIds.restrictedAreaSwitch,
                ResourceIds.militarySwitch, ResourceIds.powerPlantSwitch, ResourceIds.powerLineSwitch,
                ResourceIds.generatorSwitch, ResourceIds.hospitalSwitch, ResourceIds.prisonSwitch};
        for (int id : ids) {
            ((Switch) root.findViewById(id)).setChecked(true);
        }
        ((Switch) root.findViewById(ResourceIds.militarySwitch)).setChecked(false);

        ZoneSetting z = AppSettings.getInstance().getZoneSetting();
        boolean[] stored = {z.isShowAerodrome(), z.isShowGliderport(), z.isShowHeliport(), z.isShowSeaplane(),
                z.isShowAirportTrafficZone(), z.isShowControlArea(), z.isShowControlZone(), z.isShowDangerous(),
                z.isShowNavigationWarning(), z.isShowNoDroneAllowed(), z.isShowProhibitedArea(),
                z.isShowRestrictedArea(), z.isShowMilitary(), z.isShowPowerPlant(), z.isShowPowerLine(),
                z.isShowGenerator(), z.isShowHospital(), z.isShowPrison()};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("switch " + i, ids[i] != ResourceIds.militarySwitch, stored[i]);
        }
        // a sheet opened again shows the stored state
        View again = openTab(ResourceIds.tabFifth);
        assertTrue(((Switch) again.findViewById(ResourceIds.prisonSwitch)).isChecked());
        assertFalse(((Switch) again.findViewById(ResourceIds.militarySwitch)).isChecked());
    }

    @Test
    public void unitsHintsAndVoiceAreSaved() {
        View root = openTab(ResourceIds.tabSpecial);
        ((Switch) root.findViewById(ResourceIds.switch_fly_line)).setChecked(false);
        ((Switch) root.findViewById(ResourceIds.switch_text_hint)).setChecked(false);
        ((Switch) root.findViewById(ResourceIds.switch_audio)).setChecked(false);
        ((RadioButton) root.findViewById(ResourceIds.rb_unit_feet)).performClick();

        AppSettings settings = AppSettings.getInstance();
        assertFalse(settings.isFlyLineShown());
        assertFalse(settings.isTextHintShown());
        assertFalse(settings.isAudioOpen());
        assertEquals(5, settings.getUnit());
        ((RadioButton) root.findViewById(ResourceIds.rb_unit_kmh)).performClick();
        assertEquals(15, settings.getUnit());
        // the app's version row is shown in this package
        assertTrue(((TextView) root.findViewById(ResourceIds.tv_app_version)).getText().toString().startsWith("APP Version:"));
    }

    @Test
    public void limitsAreResentUntilTheDroneAcknowledges() throws Exception {
        link.connect();
        View root = openTab(ResourceIds.tabFirst);
        ((Switch) root.findViewById(ResourceIds.limitSwitch)).setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
}
