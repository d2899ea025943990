/*
 * Walks the support menu and the help screens it leads to under Robolectric, checking page counts,
 * the paging button, where video links go and the hidden entry to the log list. Screens are
 * reached by tapping a button with `tap`, which returns the intent that was started. That intent
 * is then used to build the next activity, so each screen is created from the exact intent its
 * parent sent. A second test drives the web video screen's lifecycle and checks that each stage
 * reaches its web view.
 */
package com.valdelix.macrochip.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.flight.DroneApplication;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Both tests read started activities and toggle intent resolution through this one shadow of
     * the test application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Test
    public void supportMenuOpensItsScreensAndEachShowsItsPagesOrVideo() {
        // Drone type 2 chooses the contact address and the manual's page count checked below.
        DroneApplication.droneType = 2;
        SupportItemActivity support = Robolectric.buildActivity(SupportItemActivity.class).setup().get();
        assertEquals(app.getString(R.string.contact_f11_gim2_email), ((TextView) support.findViewById(R.id.email_tv)).getText().toString());

        // Manual: five pages for droneType 2; the scroll button pages down, then back to the top.
        QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class, tap(support, R.id.manual_btn)).setup().get();
        ViewPager pages = quickStart.findViewById(R.id.image_vp);
        assertEquals(5, pages.getAdapter().getCount());
        CustomButton scroll = quickStart.findViewById(R.id.scroll_btn);
        for (int i = 1; i <= 4; i++) {
            scroll.performClick();
            assertEquals(i, pages.getCurrentItem());
        }
        // On the last page the scroll button's tag turns to 1, and that makes the next click go
        // back to page 0 instead of forward.
        assertEquals(1, scroll.getTag());
        scroll.performClick();
        assertEquals(0, pages.getCurrentItem());

        // Problems: two pages.
        AppProblemsActivity problems = Robolectric.buildActivity(AppProblemsActivity.class, tap(support, R.id.problems_btn)).setup().get();
        assertEquals(2, ((ViewPager) problems.findViewById(R.id.content_vp)).getAdapter().getCount());

        // Teach: the URL goes to a viewer app; with none, to the app's own web view.
        TeachVideoActivity teach = Robolectric.buildActivity(TeachVideoActivity.class, tap(support, R.id.teach_btn)).setup().get();
        // While resolution is not checked, the started view intent is recorded even though no app
        // handles it.
        Intent view = tap(teach, R.id.text2_tv);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/embed/Aj6_VQAr9EY", view.getDataString());
        // From here `startActivity` fails for intents that no installed activity resolves, which
        // makes the screen fall back to its own web view.
        shadowApp.checkActivities(true);
        Intent web = tap(teach, R.id.text3_tv);
        WebVideoActivity webVideo = Robolectric.buildActivity(WebVideoActivity.class, web).setup().get();
        // The web view loads the address carried in the fallback intent.
        assertEquals("https://www.youtube.com/embed/Dxhcw5Z8cwk", shadowOf(webVideo.webView).getLastLoadedUrl());

        // The support sheet: nine quick taps open the log list.
        SupportActivity sheet = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Nine clicks in a row with no looper time between them count as quick taps.
        for (int i = 0; i < 9; i++) {
            sheet.findViewById(R.id.image_iv).performClick();
        }
        // Reading the next started activity also consumes it from the shadow's queue.
        assertEquals(LogListActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    private Intent tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles first so that a start posted by the click is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowApp.getNextStartedActivity();
        // Fails the test when the click started nothing; otherwise the returned intent is consumed
        // and cannot be read again.
        assertTrue(next != null);
        return next;
    }

    @Test
    public void theWebVideoPausesWithItsScreenAndEndsWithIt() {
        Intent web = new Intent(app, WebVideoActivity.class).putExtra("VIDEO_URL", "https://www.youtube.com/embed/Dxhcw5Z8cwk");
        ActivityController<WebVideoActivity> controller = Robolectric.buildActivity(WebVideoActivity.class, web).setup();
        ShadowWebView page = shadowOf(controller.get().webView);
        // Each lifecycle step of the screen is checked for the matching call on its web view.
        controller.pause();
        assertTrue(page.wasOnPauseCalled());
        controller.resume();
        assertTrue(page.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }
}
