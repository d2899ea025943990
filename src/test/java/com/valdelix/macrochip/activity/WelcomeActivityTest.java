/*
 * Checks that every button on the welcome screen starts the right screen, that the product menu
 * sets the protocol and drone type, and that the screen's event bus subscription and handler
 * messages end with it. Permissions are granted before the activity starts. The drone type is set
 * first so that the product label is known. `tap` clicks a button, runs the looper and returns the
 * consumed intent, while `idle` moves the looper clock. Choosing a product in the menu changes the
 * statics on `DroneApplication` and `AppSettings`, which the control button then reads.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.drone.alerts.AppSettings;
import app.flight.DroneApplication;
import app.ui.AppContext;

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.videoEdit.VideoEditActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // Granting these permissions before `setup()` keeps the screen from asking for them during
        // the test.
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Type 1 is what makes the product label read as it does below.
        AppSettings.getInstance().setDroneType(1);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // Moves the looper clock 600 ms so that posted work, such as filling in the labels, has
        // run before they are read.
        idle(600);
        TextView productName = welcome.findViewById(R.id.product_name_tv);
        assertEquals("F11 GIM", productName.getText().toString());
        assertTrue(((TextView) welcome.findViewById(R.id.version_tv)).getText().toString().startsWith("AppVer:1.2.5"));

        // The product menu: F7 is the HACK_FLY protocol, which the control button follows.
        welcome.findViewById(R.id.product_name_tv).performClick();
        PopupWindow menu = shadowApp.getLatestPopupWindow();
        // Menu entries are found by their tag, which is the product name shown.
        menu.getContentView().findViewWithTag("F7").performClick();
        assertEquals(ProtocolEnum.HACK_FLY, DroneApplication.protocol);
        assertEquals("com.valdelix.macrochip.activity.ControlHyActivity", tap(welcome, R.id.control_btn).getComponent().getClassName());
        // Picking that entry also stores drone type 3.
        assertEquals(3, AppSettings.getInstance().getDroneType());
        // Real time, not looper time, passes between the two menu picks.
        Thread.sleep(1100);
        menu.getContentView().findViewWithTag("F11 GIM2").performClick();
        assertEquals(ControlActivity.class.getName(), tap(welcome, R.id.control_btn).getComponent().getClassName());

        // onMessage is registered: a model event refreshes the label.
        DroneApplication.droneType = 3;
        // Posting reaches the activity only while it is registered, so the label changing proves
        // the subscription is live.
        EventBus.getDefault().post(new EventMessage(10));
        assertEquals("F7", productName.getText().toString());

        Intent album = tap(welcome, R.id.album_btn);
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(SupportItemActivity.class.getName(), tap(welcome, R.id.support_btn).getComponent().getClassName());
        assertEquals(VideoEditActivity.class.getName(), tap(welcome, R.id.video_editor_btn).getComponent().getClassName());

        welcome.findViewById(R.id.content_layout).performLongClick();
        // A long click starts the log list directly; that intent is read without idling the
        // looper.
        assertEquals(LogListActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        welcome.findViewById(R.id.id_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds exactly the text shown in the id field.
        assertEquals(((TextView) welcome.findViewById(R.id.id_tv)).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Learn: the video URL goes to a viewer app; with none, the bundled learning video plays.
        Intent learn = tap(welcome, R.id.learn_btn);
        assertEquals(Intent.ACTION_VIEW, learn.getAction());
        assertEquals("https://www.youtube.com/embed/QA5GgjgXjLY", learn.getDataString());
        // From here the view intent can no longer resolve, so the same button falls back to the
        // bundled video.
        shadowApp.checkActivities(true);
        Intent bundled = tap(welcome, R.id.learn_btn);
        LearnFlyVideoPlayActivity player = Robolectric.buildActivity(LearnFlyVideoPlayActivity.class, bundled).setup().get();
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.learn_fly, shadowOf(player.playVv).getVideoURIString());
        // The fallback started only the player, so no further activity is queued.
        assertNull(shadowApp.getNextStartedActivity());

        controller.destroy();
        // Destroy unregisters the screen from the bus.
        assertFalse(EventBus.getDefault().isRegistered(welcome));
    }

    private Intent tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
        Intent next = shadowApp.getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    private static void idle(long millis) {
        // Moves the looper clock forward by `millis` and runs everything that falls due; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theVersionPollEndsWithTheScreen() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 1600 ms of looper time gives the screen time to post its version poll.
        idle(1600);
        // Reads the activity's private `handler` field, because the poll messages are queued on
        // that handler.
        Handler poll = ReflectionHelpers.getField(controller.get(), "handler");
        assertTrue(poll.hasMessages(2017));
        controller.pause().stop().destroy();
        // After destroy no message with what = 2017 is left queued, so the poll does not outlive
        // the screen.
        assertFalse(poll.hasMessages(2017));
    }
}
