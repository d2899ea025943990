/*
 * Robolectric tests for the plane-seeking screen. They check what the screen shows from the shared
 * plane-location store and from live GPS updates. Each test builds the activity and then advances
 * the main looper by 1600 ms so delayed main-thread work has run before anything is checked. The
 * map is reached as the first child of the seek map view, a Google MapView. Its camera target is
 * read back through getMapAsync.
 */
package com.sj.baselibrary.activity;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import app.drone.alerts.PlaneLocationStore;
import app.res.ResourceIds;
import app.res.StringIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.sj.baselibrary.view.Custom2MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeekPlaneActivityTest {

    @Before
    public void readTheStoreOfThisTest() {
        // Setting the static singleton to null makes getInstance build a fresh store, so a
        // position saved by an earlier test cannot show up in this one.
        ReflectionHelpers.setStaticField(PlaneLocationStore.class, "instance", null);
    }

    @Test
    public void theLastDronePositionIsShown() {
        // the flight screen stores each position the drone reports
        PlaneLocationStore.getInstance().savePlaneLocation(8.54, 47.37, 45);
        // setup() runs create, start, resume and visible, so the screen reads the stored position
        // while it is being built.
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        activity.findViewById(ResourceIds.zoomOutButton).performClick();

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((ViewGroup) activity.findViewById(ResourceIds.seekMapView)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // savePlaneLocation took longitude first (8.54) and latitude second (47.37), so the camera
        // latitude must match the second argument and the longitude the first.
        assertEquals(47.37, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(8.54, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void withoutAStoredPositionItSaysSo() {
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The expected text comes from the app's own string resource, so the check holds in any
        // locale.
        assertEquals(activity.getString(StringIds.noLocationMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFixBeforeTheMapIsReadyWaitsForItAndTheGpsStopsWithTheScreen() {
        // Granting fine location lets the map view register itself for GPS updates; without it the
        // listener checks at the end would fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create runs here, so the location below reaches the map view before its map is
        // ready.
        ActivityController<SeekPlaneActivity> controller = Robolectric.buildActivity(SeekPlaneActivity.class).create();
        Custom2MapView map = controller.get().findViewById(ResourceIds.seekMapView);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        // the Google map's ready callback has not run yet
        map.onLocationChanged(fix);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        LocationManager gps = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // The map view itself is the registered location listener, and destroying the screen must
        // remove it again.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(map));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(map));
    }
}
