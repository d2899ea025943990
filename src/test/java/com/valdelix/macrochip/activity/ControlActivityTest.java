package com.valdelix.macrochip.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.ui.DroneLink;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static drone.standin.DroneStandIn.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ControlActivityTest {

    @Rule
    public DroneLink link = new DroneLink();

    private ActivityController<ControlActivity> controller;

    private ControlActivity open() throws Exception {
        link.connect();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void screenOpensWithLiveVideoAndTheSmallMap() throws Exception {
        final ControlActivity activity = open();
        // the camera module is asked for video and its frames reach the screen
        assertNotNull(link.drone.waitFor(m -> m.length >= 11 && m[m.length - 2] == 0x28, 3000));
        assertTrue(DroneLink.await(() -> activity.cameraView.getForeground() instanceof BitmapDrawable, 5000));
        assertEquals(640, ((BitmapDrawable) activity.cameraView.getForeground()).getBitmap().getWidth());
        // the small map shows once it is ready, 142 x 80 dp at the bottom left
        assertTrue(DroneLink.await(() -> activity.flyMapView.getVisibility() == View.VISIBLE, 3000));
        assertEquals(142, activity.flyMapView.getLayoutParams().width);
        // the control frames go out every 80 ms
        assertNotNull(link.drone.waitFor(startsWith(0x5A, 0x55, 0x08, 0x02), 1000));
    }
}
