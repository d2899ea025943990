package com.sj.baselibrary.activity;

import android.os.Looper;
import android.view.ViewGroup;

import app.drone.alerts.PlaneLocationStore;
import app.res.ResourceIds;
import app.res.StringIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeekPlaneActivityTest {

    @Before
    public void readTheStoreOfThisTest() {
        ReflectionHelpers.setStaticField(PlaneLocationStore.class, "instance", null);
    }

    @Test
    public void theLastDronePositionIsShown() {
        // the flight screen stores each position the drone reports
        PlaneLocationStore.getInstance().savePlaneLocation(8.54, 47.37, 45);
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        activity.findViewById(ResourceIds.zoomOutButton).performClick();

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((ViewGroup) activity.findViewById(ResourceIds.seekMapView)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(47.37, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(8.54, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void withoutAStoredPositionItSaysSo() {
        SeekPlaneActivity activity = Robolectric.buildActivity(SeekPlaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(activity.getString(StringIds.noLocationMessage), ShadowToast.getTextOfLatestToast());
    }
}
