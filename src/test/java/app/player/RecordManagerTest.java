/*
 * Drives ControlActivity against the drone to check what the shutter saves. openLiveView connects,
 * builds the activity and waits until its video view shows a picture. tap and await run the main
 * looper so click handlers and timers make progress, and the @After method tears down the activity
 * that openLiveView stored. The tests check a filtered 4K photo in the album, an MP4 with video
 * and audio, and a toast with no scan when the album folder is gone. The last test checks that an
 * error reported before a restart reaches the listener set at that moment.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.lifecycle.RecordStateListener;
import app.media.core.render.filter.type.FilterType;
import app.ui.AppContext;
import app.ui.DroneLink;

import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.macrochip.activity.ControlActivity;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordManagerTest {

    @Rule
    public DroneLink link = new DroneLink();

    /**
     * Set by openLiveView and closed after each test, so every test here must open a screen first
     * or closeScreen throws on null.
     */
    static ActivityController<? extends Activity> screen;

    /** Closes the screen that openLiveView opened, which stops its video. */
    @After
    public void closeScreen() {
        // The teardown follows Android's lifecycle order; the idle afterwards runs whatever is
        // queued on the main looper by then.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock in step with the real one, until the condition holds. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock 20 ms and sleeps 20 ms of real time, so timers
            // on the main looper keep pace with threads that run in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Taps a view as a user does, letting the main looper run after it. */
    public static void tap(View view) {
        view.performClick();
        // Idling runs whatever the click queued on the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's live view once it shows the drone's video. */
    public static View openLiveView(DroneLink link, Class<? extends Activity> type) throws Exception {
        link.connect();
        screen = Robolectric.buildActivity(type).setup();
        Activity activity = screen.get();
        // The first child of the content frame is the layout root, and its first child is taken as
        // the video view.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View video = root.getChildAt(0);
        // Waits up to 10 s for the video view to get a foreground, the sign that it shows the
        // drone's video.
        assertTrue("no video", await(() -> video.getForeground() != null, 10000));
        return video;
    }

    /** What ffprobe says of the streams of a file: "video", "audio" lines. */
    public static String streams(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output one token, and it is read before waitFor so a
        // full pipe cannot stall ffprobe; with stderr merged, error text would show up in the
        // result.
        String out = new Scanner(probe.getInputStream()).useDelimiter("\\A").next();
        probe.waitFor();
        // trim drops the trailing newline, so a file with both streams gives "video\naudio".
        return out.trim();
    }

    @Test
    public void shutterSavesTheFilteredFrameInTheAlbum() throws Exception {
        View video = openLiveView(link, ControlActivity.class);
        Activity screen = (Activity) video.getContext();
        RecordManager.setFilter(FilterType.BLACKWHITE);
        tap(screen.findViewById(R.id.camera_shut));
        tap(screen.findViewById(R.id.shut_btn));

        // The photo counts as saved once its path reaches the media scanner; the wait is up to 20
        // s.
        assertTrue(await(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty(), 20000));
        File photo = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(AppContext.mediaDir), photo.getParentFile());
        assertTrue(photo.getName().startsWith("IMG_") && photo.getName().endsWith(".jpg"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_anim_view).getVisibility());
        Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
        // saved from the drone's own 1280x720 photo, scaled to the 4K that the screen asks for
        FileLogger.flush();
        // Flushed first so the resolution line is in the log file before it is read.
        assertTrue(FileLogger.readLogFile(FileLogger.listLogFiles()[0]).contains("拍照原图分辨率:1280x720"));
        assertEquals(3840, picture.getWidth());
        assertEquals(2160, picture.getHeight());
        // The drone's dark blue background, in grey.
        int background = picture.getPixel(20, 20);
        // A grey pixel has close red and blue channels: under 8 apart, with red under 90, means
        // dark grey.
        assertTrue(Math.abs(Color.blue(background) - Color.red(background)) < 8 && Color.red(background) < 90);
    }

    @Test
    public void shutterRecordsAVideoWithSoundIntoTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View video = openLiveView(link, ControlActivity.class);
        Activity screen = (Activity) video.getContext();
        View timer = screen.findViewById(R.id.video_time_chronometer);
        // The button's tag holds the sound switch, which is true once tapped.
        tap(screen.findViewById(R.id.audio_btn));
        assertEquals(true, screen.findViewById(R.id.audio_btn).getTag());
        tap(screen.findViewById(R.id.shut_btn));
        assertTrue(await(() -> timer.getVisibility() == View.VISIBLE, 10000));
        // Only lets about 1.5 s of recording pass; the result is ignored.
        await(() -> false, 1500);
        tap(screen.findViewById(R.id.shut_btn));
        // The chronometer hides when recording ends, and the album is checked only after that.
        assertTrue(await(() -> timer.getVisibility() == View.INVISIBLE, 20000));

        File[] videos = new File(AppContext.mediaDir).listFiles((dir, name) -> name.endsWith(".mp4"));
        // Only names ending in .mp4 count, so one match means one recording was written.
        assertEquals(1, videos.length);
        assertEquals("video\naudio", streams(videos[0]));
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedAndNotScanned() throws Exception {
        View video = openLiveView(link, ControlActivity.class);
        Activity screen = (Activity) video.getContext();
        // the album folder is gone (a card taken out): the photo has nowhere to go
        File album = new File(AppContext.mediaDir);
        // Only the folder's entries are removed, and album.delete fails on a folder that is not
        // empty, which the assertion below catches.
        for (File file : album.listFiles()) {
            file.delete();
        }
        assertTrue(album.delete());
        tap(screen.findViewById(R.id.camera_shut));
        tap(screen.findViewById(R.id.shut_btn));

        String failed = screen.getString(R.string.save_failed);
        assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A photo whose write failed must not reach the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void anErrorReportedJustBeforeAStopReachesTheListenerOfThatMoment() throws Exception {
        View video = openLiveView(link, ControlActivity.class);
        List<Throwable> errors = new ArrayList<>();
        String file = new File(AppContext.mediaDir, "clip.mp4").getPath();
        RecordManager.startPlaybackRecordFull(false, file, null, new RecordStateListener() {
            public void onStart() {
            }

            public void onStop() {
            }

            @Override
            public void onError(Throwable throwable) {
                errors.add(throwable);
            }
        });
        // Reported while the first listener is set.
        RecordManager.notifyError(new IllegalStateException("encoder"));
        // Called again with a null listener before the main looper runs, so a single entry in
        // errors shows the error stayed tied to the listener of its moment.
        RecordManager.startPlaybackRecordFull(false, file, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        // The live view is still shown afterwards.
        assertTrue(video.isShown());
    }
}
