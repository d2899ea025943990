/*
 * Robolectric tests for the flight-record detail screen, driven by a FlyInfoBean passed in the
 * intent. The first test seeks through the samples, lets the map draw the path, plays the flight
 * at 2x, cycles the speed icon, and shares the flight as a JSON file through the FileProvider. The
 * second test checks that playback messages stop when the screen is destroyed. Time is advanced
 * only through idleFor on Robolectric's paused main looper, so every delay is deterministic.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.drone.alerts.FileUtils;
import app.res.DrawableIds;
import app.res.ResourceIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void aFlightIsReplayedAtItsSpeedDrawnAndShared() throws Exception {
        // FileProvider keeps the folders of its first use; each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map in FileProvider, so it is reached by reflection; clearing
        // it makes the provider read its paths again for this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        FlyInfoBean flight = new FlyInfoBean();
        flight.setLogDate("2024-05-06 07:08:09");
        // A 150 s duration is shown as 150 / 60 = 2.50 with two decimals, which is checked below.
        flight.setFlightDuration(150);
        flight.setMaxDistance(30);
        List<FlyDetailInfoBean> samples = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // As the later checks show, the ninth argument (10 + i) is the height and the eleventh
            // (10 * i) is the distance from home. The longitude grows by 0.001 per sample at a
            // fixed latitude of 47.37.
            samples.add(new FlyDetailInfoBean(0, 0, 0, 90, 0, 0.5f, 8, 0, 10 + i, 3, 10 * i, 0, 8.54 + 0.001 * i, 47.37, 0));
        }
        flight.setData(samples);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("FLY_INFO", flight);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("2.50 min", text(root, ResourceIds.durationText));

        // seek: each sample shows its values
        SeekBar seekBar = activity.findViewById(ResourceIds.playbackSeekBar);
        // Four samples give a maximum of 3, one step per sample index from 0 to 3.
        assertEquals(3, seekBar.getMax());
        // Progress 2 selects the third sample, whose height is 10 + 2 = 12 and whose home distance
        // is 10 * 2 = 20.
        seekBar.setProgress(2);
        assertEquals("12.0 m", text(root, ResourceIds.heightText));
        assertEquals("20.0 m", text(root, ResourceIds.homeDistanceText));

        // the whole path is drawn on the map after 1.5 s
        idleFor(1600);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((ViewGroup) activity.findViewById(ResourceIds.flightMapView)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        idleFor(0);
        // The camera target matches the first sample's coordinates.
        assertEquals(47.37, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(8.54, map[0].getCameraPosition().target.longitude, 1e-9);

        // play at 2x: one sample each 500 ms, then back to the start
        seekBar.setProgress(0);
        ImageView speed = activity.findViewById(ResourceIds.speedButton);
        // The first click moves from 1x to 2x. Later, two clicks reach 8x and one more wraps back
        // to 1x, so the speeds run in a four-step cycle.
        speed.performClick();
        assertEquals(DrawableIds.speedIcon2x, shadowOf(speed.getDrawable()).getCreatedFromResId());
        activity.findViewById(ResourceIds.playButton).performClick();
        // 1100 ms covers two 500 ms steps at 2x, so the progress is 2. By 1600 ms playback has
        // passed the last sample and rewound to 0.
        idleFor(1100);
        assertEquals(2, seekBar.getProgress());
        idleFor(500);
        assertEquals(0, seekBar.getProgress());
        // The play button's tag holds the playing flag; false means playback has stopped.
        assertEquals(false, activity.findViewById(ResourceIds.playButton).getTag());
        speed.performClick();
        speed.performClick();
        assertEquals(DrawableIds.speedIcon8x, shadowOf(speed.getDrawable()).getCreatedFromResId());
        speed.performClick();
        assertEquals(DrawableIds.speedIcon1x, shadowOf(speed.getDrawable()).getCreatedFromResId());

        // share: the flight as JSON, sent through the app's FileProvider
        activity.findViewById(ResourceIds.shareButton).performClick();
        // The positive button confirms the share. The file write and the chooser launch are
        // posted, hence the idle that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".fileProvider", matching the app's provider
        // declaration.
        assertEquals(activity.getPackageName() + ".fileProvider", uri.getAuthority());
        // The shared file sits in the external cache directory and is named after the flight's log
        // date with a .txt suffix.
        File file = new File(activity.getExternalCacheDir(), "2024-05-06 07:08:09.txt");
        FlyInfoBean shared = new Gson().fromJson(FileUtils.readFileText(file), FlyInfoBean.class);
        assertEquals(4, shared.getData().size());
        // The Gson round trip keeps all four samples, and the last one's height is 10 + 3 = 13.
        assertEquals(13f, shared.getData().get(3).getH(), 0);
    }

    /**
     * Looks the view up from the window's root and returns its text as a plain String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs every main-looper message that falls due within the given time; with 0, only messages
     * already due are run.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void leavingDuringPlaybackEndsItsSteps() {
        FlyInfoBean flight = new FlyInfoBean();
        List<FlyDetailInfoBean> samples = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            samples.add(new FlyDetailInfoBean(0, 0, 0, 90, 0, 0.5f, 8, 0, 10, 3, 10, 0, 8.54, 47.37, 0));
        }
        flight.setData(samples);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("FLY_INFO", flight)).setup();
        controller.get().findViewById(ResourceIds.playButton).performClick();
        idleFor(0);
        // playbackHandler is private, so it is read by reflection. While playing, it holds
        // messages with what values 0 and 2.
        Handler steps = ReflectionHelpers.getField(controller.get(), "playbackHandler");
        assertTrue(steps.hasMessages(0) && steps.hasMessages(2));
        // Destroying the screen must remove both pending messages, so no step runs on a finished
        // activity.
        controller.pause().stop().destroy();
        assertFalse(steps.hasMessages(0) || steps.hasMessages(2));
    }
}
