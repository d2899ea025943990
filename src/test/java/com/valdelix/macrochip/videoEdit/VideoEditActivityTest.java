/*
 * Drives VideoEditActivity under Robolectric against real mp4 files that ffmpeg writes into the
 * album folder. The tests tap rows in its list and stand in for the platform player's ready
 * callback. They drag the trim handle with synthetic touches, then poll the main looper until the
 * list grows, which shows that background work has finished. setUp back-dates older (3 s) by a
 * minute so that newer (2 s) is row 0 and older is row 1, as prepare's URI checks confirm. Results
 * are measured with ffprobe and found by scanning the folder for files other than the fixtures.
 */
package com.valdelix.macrochip.videoEdit;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppContext;

import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.view.VideoEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static com.valdelix.videoeditor.FfmpegFixtures.duration;
import static com.valdelix.videoeditor.FfmpegFixtures.video;
import static com.valdelix.videoeditor.FfmpegFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome's video editor on two short videos in the album folder: thumbnails, clip, merge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = FileImageDecoderShadow.class)
public class VideoEditActivityTest {

    /**
     * Album folder from AppContext.mediaDir; fixtures and every clip or merge output land here,
     * which is what newest and newestOtherThan scan.
     */
    private File dir;
    private File older;
    private File newer;
    /**
     * Reassigned by the locale test, which builds a second activity after changing the JVM
     * defaults.
     */
    private VideoEditActivity activity;

    /**
     * Runs before every test, so each one starts with the two fixtures and a freshly resumed
     * activity.
     */
    @Before
    public void setUp() throws Exception {
        dir = new File(AppContext.mediaDir);
        older = video(dir, "older.mp4", 3);
        // Pushes older a minute into the past so it sorts after newer whatever the order of
        // creation.
        older.setLastModified(System.currentTimeMillis() - 60000);
        newer = video(dir, "newer.mp4", 2);
        activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // The list fills off the main thread, so the test waits until both rows are counted before
        // touching them.
        waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 2);
        // Runs main-thread tasks due in the next 100 ms so the rows are bound before tapVideo
        // looks up their holders.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void preparedVideoGetsItsThumbnailStrip() throws Exception {
        // Row 0 is newer, which prepare then asserts from the player's URI.
        tapVideo(0);
        prepare(newer);

        // thumbnail6_iv is the view the test treats as the last of the strip, so a drawable there
        // means the strip has been filled.
        ImageView last = activity.editProgressView.findViewById(R.id.thumbnail6_iv);
        waitFor(() -> last.getDrawable() != null);
        // Seven files are expected, thumbnail01.jpg to thumbnail07.jpg; %02d pads the index, so i
        // = 3 gives thumbnail03.jpg.
        for (int i = 1; i <= 7; i++) {
            assertTrue(new File(VideoEditFfmpeg.tempDir, String.format("thumbnail%02d.jpg", i)).length() > 0);
        }
    }

    @Test
    public void clipWritesTheRangeBetweenTheHandles() throws Exception {
        // Row 1 is older, the 3 s video, so the clip range is measured against a 3 s bar.
        tapVideo(1);
        prepare(older);
        VideoEditView trim = activity.editProgressView;
        View right = trim.findViewById(R.id.right_btn);
        // Starts the drag at the right handle's horizontal centre so the down event lands on the
        // handle.
        float from = right.getX() + right.getWidth() / 2f;
        touch(trim, MotionEvent.ACTION_DOWN, from);
        // Moving to the bar's midpoint should put the end near half of 3 s; the assertion below
        // only requires it to fall between 1 s and 2 s.
        touch(trim, MotionEvent.ACTION_MOVE, trim.getWidth() / 2f);
        touch(trim, MotionEvent.ACTION_UP, trim.getWidth() / 2f);
        int endMsec = trim.getEndMsec();
        assertTrue(endMsec > 1000 && endMsec < 2000);

        activity.clippingBtn.performClick();

        // A finished clip shows up as a third row in the list.
        waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 3);
        assertEquals("剪切完成！", ShadowToast.getTextOfLatestToast());
        // Clip length in seconds must match the handle's end within 0.35 s; for endMsec = 1500 the
        // clip must measure 1.15 to 1.85 s.
        assertEquals(endMsec / 1000.0, duration(newestOtherThan(older, newer)), 0.35);
        // After a clip the button is left disabled.
        assertFalse(activity.clippingBtn.isEnabled());
    }

    @Test
    public void twoPickedVideosAreMerged() throws Exception {
        tapVideo(0);
        tapVideo(1);

        // The merge output appears as the third row.
        waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 3);
        assertEquals("合并完成！", ShadowToast.getTextOfLatestToast());
        // The merged video must last as long as both inputs together, 2 + 3 = 5 s, within 0.3 s.
        assertEquals(duration(newer) + duration(older), duration(newestOtherThan(older, newer)), 0.3);
    }

    @Test
    public void eachMergeJoinsItsOwnVideosAndOneThatCannotBeConvertedIsNotMerged() throws Exception {
        // a file that is no video, listed first as the newest
        File broken = new File(dir, "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // A day in the future keeps it ahead of every file this test creates.
        broken.setLastModified(System.currentTimeMillis() + 24 * 3600 * 1000L);
        // The list was filled before broken existed, so rows 0 and 1 are still newer and older for
        // this first merge.
        tapVideo(0);
        tapVideo(1);
        // Four rows after the rescan: the first merge, broken, newer and older.
        waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Excluding the three known files leaves the first merge output.
        File first = newest(older, newer, broken);

        // again, the merged video and the newer one: their own segments, not the first merge's
        Thread.sleep(1100);     // the output is named by the second
        // After the rescan the order is broken, first merge, newer, older, so rows 1 and 2 are the
        // first merge and newer.
        tapVideo(1);
        tapVideo(2);

        waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        File second = newest(older, newer, broken, first);
        // The second merge must be the first merge plus newer: 5 + 2 = 7 s within 0.3 s.
        assertEquals(duration(first) + duration(newer), duration(second), 0.3);

        // the file that is no video cannot be converted: nothing is merged
        Thread.sleep(1100);
        // Rows 0 and 1 are now broken and the second merge, a pair that cannot be joined.
        tapVideo(0);
        tapVideo(1);
        // A failed merge adds no row to wait for, so the looper is pumped for a fixed 3 s instead.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly five mp4s remain: older, newer, broken and the two merges, so the third merge
        // wrote nothing.
        assertEquals(5, dir.listFiles((folder, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void thumbnailsClipsAndTimesWorkWithADecimalCommaInAHalfHourZone() throws Exception {
        // Both defaults are JVM-wide, so they are saved here and restored in finally to keep other
        // tests unaffected.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Built after the defaults change so every format the activity uses picks up the comma
            // locale and the +5:30 zone.
            activity = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
            waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 2);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            tapVideo(1);
            prepare(older);
            VideoEditView trim = activity.editProgressView;
            ImageView last = trim.findViewById(R.id.thumbnail6_iv);
            waitFor(() -> last.getDrawable() != null);
            // The end label must show older's 3 s as 00:03 even with the +5:30 offset in force.
            assertEquals("00:03", ((TextView) trim.findViewById(R.id.right_tv)).getText().toString());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            // The position label must end with the total length after 600 ms of playback ticks.
            assertTrue(activity.currentPositionTv.getText().toString().endsWith("/00:03"));

            View right = trim.findViewById(R.id.right_btn);
            touch(trim, MotionEvent.ACTION_DOWN, right.getX() + right.getWidth() / 2f);
            touch(trim, MotionEvent.ACTION_MOVE, trim.getWidth() / 2f);
            touch(trim, MotionEvent.ACTION_UP, trim.getWidth() / 2f);
            activity.clippingBtn.performClick();
            waitFor(() -> activity.videoRv.getAdapter().getItemCount() == 3);
            assertEquals("剪切完成！", ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Returns the most recently modified regular file not in known, or null if there is none; on
     * equal times the first one listed wins.
     */
    private File newest(File... known) {
        File newest = null;
        for (File file : dir.listFiles()) {
            if (file.isFile() && !java.util.Arrays.asList(known).contains(file)
                    && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    /**
     * Needs the row to be laid out; otherwise findViewHolderForAdapterPosition returns null and
     * the lookup throws.
     */
    private void tapVideo(int position) {
        activity.videoRv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.video_iv).performClick();
    }

    /** What the platform's player does once the picked video is ready: reports its length. */
    private void prepare(File file) throws Exception {
        // Checks that the activity loaded exactly this file, then sets the length in milliseconds
        // from ffprobe's seconds, so 3.0 s gives 3000, and fires onPrepared with a null player
        // argument.
        ShadowVideoView player = shadowOf(activity.videoVv);
        assertEquals(android.net.Uri.fromFile(file).toString(), player.getVideoURIString());
        player.setDuration((int) (duration(file) * 1000));
        player.getOnPreparedListener().onPrepared(null);
    }

    /**
     * Sends one event at the view's vertical middle with x in the view's own coordinates; down and
     * event times are both now.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Returns the first regular file in listFiles order that is neither known[0] nor known[1], so
     * callers must pass at least two files and the folder must hold just one other file; any
     * further arguments are ignored.
     */
    private File newestOtherThan(File... known) {
        for (File file : dir.listFiles()) {
            if (file.isFile() && !file.equals(known[0]) && !file.equals(known[1])) {
                return file;
            }
        }
        throw new AssertionError("no new file in " + dir);
    }
}
