/*
 * Robolectric tests for four of the flight screens' views, each built inside a plain
 * FragmentActivity. The map test checks the north-up and auto-rotate bearing, that a repeated
 * start point keeps a single marker, and that the GPS listener is removed on destroy. The other
 * tests cover the vertical bar, the zoom popup and the tracking box. Touches are sent as
 * single-pointer MotionEvents through the shared touch helper.
 */
package com.sj.baselibrary.view;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import app.res.ResourceIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sj.baselibrary.model.LngLat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flight screens' own views: the small map on the Google backend, the gimbal bar, the zoom popup, the tracking box. */
@RunWith(RobolectricTestRunner.class)
public class FlightViewsTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void theMapTurnsNorthUpPlacesOneStartAndStopsItsGpsWithTheScreen() {
        // Granting fine location lets the map register for GPS updates, which is checked at the
        // end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FlyMapView map = new FlyMapView(activity);
        activity.setContentView(map);
        // init runs after setContentView, so the map view is already attached when it starts its
        // map and location work.
        map.init(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) map.getChildAt(0)).getMapAsync(m -> google[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        // auto-rotate is off: an orientation update puts the map back north up; on, it follows
        map.setOrientation(45);
        assertEquals(0, google[0].getCameraPosition().bearing, 0);
        // The compass click switches auto-rotate on, so the same orientation now turns the map to
        // 45.
        map.findViewById(ResourceIds.compassView).performClick();
        map.setOrientation(45);
        assertEquals(45, google[0].getCameraPosition().bearing, 0);

        map.setStartPoint(new LngLat(8.54, 47.37));
        map.setStartPoint(new LngLat(8.55, 47.38));
        // overlays is a private field of the map object, read by reflection.
        List<Object> overlays = ReflectionHelpers.getField(google[0], "overlays");
        // The second start point replaces the first, so exactly one Marker remains.
        assertEquals(1, overlays.stream().filter(o -> o instanceof Marker).count());

        LocationManager gps = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(map));
        map.destroy();
        assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void theGimbalBarInAScrollingPanelStartsNoDragOnATremor() {
        VerticalSeekBar bar = new VerticalSeekBar(activity, null);
        activity.setContentView(bar, new FrameLayout.LayoutParams(40, 400));
        // Laying the bar out at 40x400 gives touches a real height to map onto.
        bar.layout(0, 0, 40, 400);
        bar.setMax(100);
        bar.setProgress(10);
        bar.setCanTouch(true);
        // Inside a scrolling container, a press is held back until it can be told apart from a
        // scroll. The 1 px move below is too small to start a drag, so the progress stays at 10.
        bar.setInScrollingContainer(true);
        touch(bar, MotionEvent.ACTION_DOWN, 20, 200);
        touch(bar, MotionEvent.ACTION_MOVE, 20, 201);
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void theZoomFollowsItsBarWithoutAListener() {
        ScalePopup zoom = ScalePopup.getInstance();
        // A null listener checks that moving the bar still updates the scale.
        zoom.setListener(null);
        zoom.showAtCenter(activity.getWindow().getDecorView());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(ResourceIds.resSeekBar)).setProgress(25);
        // Progress 25 maps to a scale of 3.5.
        assertEquals(3.5f, zoom.getScale(), 0.001f);
        // The popup is a shared singleton, so it is dismissed so it does not stay shown.
        zoom.dismiss();
    }

    @Test
    public void aTapAfterABoxIsChosenCancelsItInsteadOfChoosingItAgain() {
        RectSelectView box = new RectSelectView(activity);
        activity.setContentView(box);
        // A 1280x720 layout keeps every touch below inside the view.
        box.layout(0, 0, 1280, 720);
        box.setTouch(true);
        // Slot 0 counts selections and slot 1 counts cancellations.
        int[] chosen = new int[2];
        box.setOnFollowListener(new RectSelectView.OnFollowListener() {
            public void onRectSelected(int x, int y, int width, int height) {
                chosen[0]++;
            }

            public void onRectCancelled() {
                chosen[1]++;
            }
        });
        touch(box, MotionEvent.ACTION_DOWN, 100, 100);
        touch(box, MotionEvent.ACTION_MOVE, 300, 300);
        // The drag from (100, 100) to (300, 300) draws a 200x200 box and selects it.
        touch(box, MotionEvent.ACTION_UP, 300, 300);
        touch(box, MotionEvent.ACTION_DOWN, 600, 400);
        // The tap at (600, 400) after a box exists cancels it rather than selecting a new one,
        // giving one of each.
        touch(box, MotionEvent.ACTION_UP, 600, 400);
        assertEquals(1, chosen[0]);
        assertEquals(1, chosen[1]);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, dispatches it,
     * then recycles it back to the pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
