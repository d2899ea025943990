/*
 * Tests TabsFragment on a bare FragmentActivity, without the flight screen. Switches and radio
 * buttons must write to AppSettings at once, and version frames given to FrameDispatcher with a
 * null target must show up in the version rows. Firmware upgrade must require a reachable drone,
 * the statistics must survive their view being rebuilt, and a recreated sheet must keep one page
 * per tab. AppSettings and FlightLimitFragment are cleared before each test. Afterwards the
 * protocol returns to SJ and deviceIp is restored from the system property, keeping its current
 * value if the property is unset.
 */
package app.flight.settings;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.drone.alerts.AppSettings;
import app.drone.alerts.FrameDispatcher;
import app.drone.flight.db.FlyRecordStore;
import app.flight.DroneApplication;
import app.res.ResourceIds;
import app.ui.AppContext;

import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.view.TabsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSheetTest {


    @Before
    public void readTheSettingsOfThisTest() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(FlightLimitFragment.class, "instance", null);
    }

    @After
    public void backToSj() {
        DroneApplication.protocol = ProtocolEnum.SJ;
        AppContext.deviceIp = System.getProperty(AppContext.DEVICE_IP_PROPERTY, AppContext.deviceIp);
    }

    /**
     * Each call sets up a new activity and sheet, so a second call reads only what was stored.
     * Idling after show creates the view, and idling after the tab click attaches that tab's page.
     */
    static View openTab(int tabId) {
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
        // Every switch is set on and then military alone is set off, so the stored state differs
        // from a uniform one in exactly one place.
        for (int id : ids) {
            ((Switch) root.findViewById(id)).setChecked(true);
        }
        ((Switch) root.findViewById(ResourceIds.militarySwitch)).setChecked(false);

        ZoneSetting z = AppSettings.getInstance().getZoneSetting();
        // The getters follow the same order as ids, so stored[i] pairs with ids[i]. Every entry
        // must be true except military's.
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
    public void versionsFromTheDroneAreShown() {
        // the drone's model/version/id frame (09) and the gimbal's version (FF 'S' 'T' 17)
        byte[] frame = new byte[4 + 28 + 1];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = 29;
        frame[3] = 0x09;
        System.arraycopy("SJ19BF1100".getBytes(), 0, frame, 4, 10);
        byte[] version = {1, 2, 3, 0, 0, 12};
        System.arraycopy(version, 0, frame, 14, 6);
        for (int i = 0; i < 12; i++) {
            frame[20 + i] = (byte) (0xA0 + i);
        }
        FrameDispatcher.handleVersionFrame(null, frame);
        // -1 is the 0xFF lead byte of a status frame. Sub code 0x17 carries the gimbal version
        // bytes 01 0A.
        FrameDispatcher.handleStatusFrame(null, new byte[]{-1, 'S', 'T', 0x17, 0x01, 0x0A});

        View root = openTab(ResourceIds.tabSpecial);
        // The 12 id bytes, 0xA0 to 0xAB, appear as lowercase hex pairs.
        assertEquals("UAV ID:    a0a1a2a3a4a5a6a7a8a9aaab", text(root, ResourceIds.tv_uav_id));
        // Each version byte appears as two decimal digits, so 1,2,3,0,0,12 reads as 010203000012.
        assertEquals("UAV Version:    010203000012", text(root, ResourceIds.tv_uav_version));
        // The gimbal version is added to the app version row as hex pairs, so 01 0A becomes
        // "_010a".
        assertTrue(text(root, ResourceIds.tv_app_version).endsWith("_010a"));
    }

    @Test
    public void firmwareUpgradeAsksForTheDroneFirst() {
        // no drone answers at this address
        AppContext.deviceIp = "127.0.0.2";
        DroneApplication.protocol = ProtocolEnum.HACK_FLY;
        View root = openTab(ResourceIds.tabSpecial);
        View upgrade = root.findViewById(ResourceIds.btn_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // With nothing answering at deviceIp, the click shows only the connect_aircraft toast and
        // opens no dialog.
        assertEquals(root.getContext().getString(app.res.StringIds.connect_aircraft), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsCountEachStoredFlightOnceWhenTheirPageIsMadeAgain() {
        // Clearing liteOrm makes the store open its database again, and the record is saved before
        // the sheet reads it.
        ReflectionHelpers.setStaticField(FlyRecordStore.class, "liteOrm", null);
        FlyInfoBean flight = new FlyInfoBean();
        flight.setFlightDuration(150);
        flight.setMaxDistance(40);
        new FlyRecordStore(RuntimeEnvironment.getApplication()).saveRecord(flight);
        View root = openTab(ResourceIds.tabSecond);
        // FragmentManager.findFragment(root) returns the sheet that owns root. Its child manager
        // holds the tab pages, and one of them is FlightStatsFragment.
        FragmentManager pages = FragmentManager.findFragment(root).getChildFragmentManager();
        Fragment stats = null;
        for (Fragment page : pages.getFragments()) {
            if (page instanceof FlightStatsFragment) {
                stats = page;
            }
        }
        // The stored duration of 150 shows as 150 ÷ 60 = 2.5 min.
        assertEquals("2.5 min", text(stats.getView(), ResourceIds.tv_total_duration));

        // the page's view is made again, as when it comes back from the back stack
        pages.beginTransaction().detach(stats).commitNow();
        pages.beginTransaction().attach(stats).commitNow();
        assertEquals("2.5 min", text(stats.getView(), ResourceIds.tv_total_duration));
        assertEquals("40.0 m", text(stats.getView(), ResourceIds.tv_total_distance));
    }

    @Test
    public void aSheetMadeAgainKeepsOnePageOfEachTab() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new TabsFragment().show(controller.get().getSupportFragmentManager(), "settings");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity makes the fragment manager restore the sheet and its child pages
        // from saved state, alongside any the sheet creates again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        TabsFragment sheet = (TabsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("settings");
        sheet.getView().findViewById(ResourceIds.tabSecond).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int limitPages = 0;
        int shown = 0;
        // After the restore and a tab click, exactly one FlightLimitFragment may exist among the
        // sheet's child pages, and exactly one page may be visible.
        for (Fragment page : sheet.getChildFragmentManager().getFragments()) {
            limitPages += page instanceof FlightLimitFragment ? 1 : 0;
            shown += page.isHidden() ? 0 : 1;
        }
        assertEquals(1, limitPages);
        assertEquals(1, shown);
    }
}
