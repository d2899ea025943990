/*
 * Exercises the multi-clip path from VideoEditActivity's multi-clip button through SelectActivity
 * and EditorActivity to SaveActivity, and checks the exported file with ffprobe. The lengths the
 * UI sees come from the shadow metadata retriever, registered in openSelect, and can differ from
 * the real files: the five-minute test claims 200 s and 150 s for files of 2 and 3 s. The helpers
 * build on each other: openSelect, then pickBoth, which checks rows by their duration text and
 * taps Next, then pickBothAndEdit. export and save run SaveActivity until its finish button shows,
 * then look for an Edit_ file in the folder. Tests that change the Locale or TimeZone defaults, or
 * Robolectric's static MediaPlayer hooks, restore them in finally.
 */
package com.valdelix.videoeditor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppContext;

import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.videoEdit.FileImageDecoderShadow;
import com.valdelix.macrochip.videoEdit.VideoEditActivity;
import com.valdelix.videoeditor.model.EditorProject;
import com.valdelix.videoeditor.model.LocalMusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static com.valdelix.videoeditor.FfmpegFixtures.duration;
import static com.valdelix.videoeditor.FfmpegFixtures.song;
import static com.valdelix.videoeditor.FfmpegFixtures.streams;
import static com.valdelix.videoeditor.FfmpegFixtures.video;
import static com.valdelix.videoeditor.FfmpegFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-clip editor on two short videos: pick them (SelectActivity), trim the first
 * (EditorActivity), export (SaveActivity running VideoEditTask through ffmpeg).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = FileImageDecoderShadow.class)
public class MultiClipEditorTest {

    /**
     * Album folder the pickers list and where a successful export leaves an Edit_ file.
     */
    private File dir;
    private File first;
    private File second;

    /**
     * The real lengths, 2 s and 3 s, match the 2000 and 3000 ms most tests register with the
     * retriever.
     */
    @Before
    public void setUp() throws Exception {
        dir = new File(AppContext.mediaDir);
        first = video(dir, "first.mp4", 2);
        second = video(dir, "second.mp4", 3);
    }

    @Test
    public void trimmedClipsAreJoinedWithTheirOwnSound() throws Exception {
        EditorActivity editor = pickBothAndEdit(2000, 3000);
        // Only the first clip is trimmed; cut is its new end in ms.
        int cut = trimFirstClipToHalf(editor);

        File out = export(editor);

        // The second clip stays whole, so for cut = 1000 the output must last 4.0 s within 0.4 s.
        assertEquals((cut + 3000) / 1000.0, duration(out), 0.4);
        // Sorted so the check does not depend on stream order; a surviving audio stream shows each
        // clip's own sound was kept.
        assertEquals(Arrays.asList("audio", "video"), sorted(streams(out)));
    }

    @Test
    public void musicIsMixedIntoTheOriginalSound() throws Exception {
        EditorActivity editor = pickBothAndEdit(2000, 3000);
        pickMusic(editor);
        // The platform's retriever reports the joined file's audio track.
        File work = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Editor");
        // Registered under the absolute work path, where the existing comment says the joined file
        // is read.
        ShadowMediaMetadataRetriever.addMetadata(work.getAbsoluteFile() + "/merge.mp4",
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");

        File out = export(editor);

        // The output keeps the clips' 2 + 3 = 5 s although the song is only 2 s long.
        assertEquals(5.0, duration(out), 0.4);
        assertEquals(Arrays.asList("audio", "video"), sorted(streams(out)));
    }

    @Test
    public void musicReplacesTheSoundWhenTheOriginalSoundIsOff() throws Exception {
        EditorActivity editor = pickBothAndEdit(2000, 3000);
        // The video view is reported ready, with a real MediaPlayer instance, before the volume
        // button is tapped.
        shadowOf((VideoView) editor.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(new MediaPlayer());
        editor.findViewById(R.id.volume_btn).performClick();
        pickMusic(editor);

        File out = export(editor);

        // With the original sound off, the output still has an audio stream, which can only come
        // from the song.
        assertEquals(5.0, duration(out), 0.4);
        assertEquals(Arrays.asList("audio", "video"), sorted(streams(out)));
    }

    @Test
    public void exportOverFiveMinutesIsRefused() throws Exception {
        // 200 s + 150 s = 350 s, past the five-minute (300 s) limit, although the files themselves
        // are short.
        EditorActivity editor = pickBothAndEdit(200000, 150000);

        editor.findViewById(R.id.export_tv).performClick();

        assertEquals(editor.getString(R.string.duration_too_long), ShadowToast.getTextOfLatestToast());
        // No SaveActivity intent was started, so nothing is exported.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void picksShowTheirLengthsAndTotalInAHalfHourZoneAndARecycledRowKeepsThePick() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The zone is changed before openSelect so the row labels are formatted under +5:30.
            SelectActivity select = openSelect(2000, 3000);
            RecyclerView list = select.findViewById(R.id.recycler_view);
            checkVideo(list, "00:02");
            TextView total = select.findViewById(R.id.total_duration_text);
            // Only the 2 s video is checked so far, so the total equals its length.
            assertEquals("00:02", total.getText().toString());
            checkVideo(list, "00:03");
            // Checking the 3 s video brings the total to 2 + 3 = 5 s.
            assertEquals("00:05", total.getText().toString());

            // a row scrolled away and bound again into a cell whose box shows another video's state
            int picked = position(list, "00:02");
            // A new holder from createViewHolder stands in for a recycled cell; binding the picked
            // position into it must not change the selection or the total.
            RecyclerView.ViewHolder cell = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(picked));
            list.getAdapter().bindViewHolder(cell, picked);
            assertEquals("00:05", total.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void twoCutsOfOneVideoInALanguageWithADecimalCommaAreJoined() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            openSelect(2000, 3000);
            // Two cuts of second, 0 to 1 s and 1 to 3 s, must join into 1 + 2 = 3 s with decimal
            // commas in force.
            File out = save(project(clip(second, 0, 1000), clip(second, 1000, 3000)), R.string.save_complete);
            assertEquals(3.0, duration(out), 0.4);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aCutThatFailsOrACopyThatFailsEndsTheExportAsFailed() throws Exception {
        openSelect(2000, 3000);
        // the first cut's output name is taken by a folder that cannot be removed
        File work = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Editor");
        // mkdirs puts a non-empty folder at the path the test expects the first cut to write, so
        // that cut fails; the result is null because no Edit_ file appears.
        assertTrue(new File(work, "clipping_0_first.mp4/keep").mkdirs());
        assertNull(save(project(clip(first, 0, 2000), clip(second, 0, 3000)), R.string.save_failed));
        // Removing the inner file leaves only an empty folder behind before the second case runs.
        assertTrue(new File(work, "clipping_0_first.mp4/keep").delete());

        // the album folder is gone when the result is copied there
        MediaPaths.lastPath = new File(dir, "gone").getPath();
        // A single 2 s clip isolates the copy step; with the target folder missing it must end as
        // failed with nothing saved.
        assertNull(save(project(clip(first, 0, 2000)), R.string.save_failed));
    }

    @Test
    public void anExportLeftBeforeItStartsIsNotRun() throws Exception {
        openSelect(2000, 3000);
        Intent save = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("SAVE_OPUS_BEAN", project(clip(first, 0, 2000)));
        // The activity is paused, stopped and destroyed straight after setup, before the main
        // looper runs anything it posted.
        Robolectric.buildActivity(SaveActivity.class, save).setup().pause().stop().destroy();
        // Gives posted tasks 1 s of looper time and any worker 2 s more, so a run that had started
        // would have had time to write.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(2000);
        assertEquals(0, dir.listFiles((folder, name) -> name.startsWith("Edit_")).length);
    }

    @Test
    public void theEditorShowsTimesInAHalfHourZoneSeeksIntoAnotherClipAndLetsGoOfItsPlayers() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // With ASSERT, any player call in a state the platform forbids fails the test, for
            // every player created from here on.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
            ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, pickBoth(2000, 3000)).setup();
            EditorActivity editor = controller.get();
            // Total of the two picks, 2 + 3 s.
            assertEquals("00:05", ((TextView) editor.findViewById(R.id.total_time_tv)).getText().toString());

            // a drag to 3.5 s lands 1.5 s into the second clip
            editor.onProgressChanged(3500);
            VideoView video = editor.findViewById(R.id.video_view);
            assertEquals(second.getPath(), shadowOf(video).getVideoPath());
            assertEquals(1500, video.getCurrentPosition());

            // a song that cannot be read is not kept: the next restart plays on without it
            File track = new File(dir, "unreadable.m4a");
            // Makes setting this path as a player's source throw IOException.
            ShadowMediaPlayer.addException(DataSource.toDataSource(track.getPath()), new java.io.IOException("unreadable"));
            LocalMusic music = new LocalMusic();
            music.setPath(track.getPath());
            editor.findViewById(R.id.music_btn).performClick();
            // Answers the picker with result code 200 and the unreadable song, as pickMusic does
            // with a good one.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 200,
                    new Intent().putExtra("SONG_BEAN", music));
            controller.pause().resume();

            // leaving the editor ends its progress loop and frees the song's player
            ShadowMediaPlayer.setCreateListener(null);
            pickMusic(editor);
            // Resuming after the song is picked starts the song's player and the progress loop.
            controller.pause().resume();
            shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
            // Reads private fields by name, so these strings must match the activity's fields.
            Handler loop = ReflectionHelpers.getField(editor, "handler");
            Runnable updater = ReflectionHelpers.getField(editor, "progressUpdater");
            MediaPlayer song = ReflectionHelpers.getField(editor, "musicPlayer");
            // The progress updater is scheduled while the editor plays.
            assertTrue(loop.hasCallbacks(updater));
            controller.pause().stop().destroy();
            assertFalse(loop.hasCallbacks(updater));
            // END is the state a player reaches after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
        } finally {
            TimeZone.setDefault(zone);
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    /** Opens SelectActivity on the folder, checks first then second, taps Next; opens the editor. */
    private EditorActivity pickBothAndEdit(int firstMs, int secondMs) throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, pickBoth(firstMs, secondMs)).setup().get();
        // Lets the editor's posted setup run before the caller taps anything.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return editor;
    }

    /** Opens SelectActivity on the folder, as the video editor's multi-clip button does. */
    private SelectActivity openSelect(int firstMs, int secondMs) throws Exception {
        // What the platform's retriever reports for the two files.
        ShadowMediaMetadataRetriever.addMetadata(first.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + firstMs);
        ShadowMediaMetadataRetriever.addMetadata(second.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + secondMs);
        // Built only to obtain the intent the multi-clip button starts.
        VideoEditActivity videoEdit = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        videoEdit.findViewById(R.id.multi_clip_btn).performClick();
        Intent open = shadowOf(videoEdit).getNextStartedActivity();
        // The picker is opened on the album folder path.
        assertEquals(dir.getPath(), open.getStringExtra("FILE_PATH"));
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, open).setup().get();
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // Three rows for two videos; position and checkVideo skip any row without a duration text.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Gives delayed row binding 400 ms so the duration labels are filled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return select;
    }

    /** Checks first then second in SelectActivity and taps Next; returns the editor's intent. */
    private Intent pickBoth(int firstMs, int secondMs) throws Exception {
        SelectActivity select = openSelect(firstMs, secondMs);
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // Formats ms as mm:ss the way the rows show them, so 3000 gives 00:03 and 200000 gives
        // 03:20; the check order sets the clip order.
        checkVideo(list, String.format("%02d:%02d", firstMs / 60000, firstMs / 1000 % 60));
        checkVideo(list, String.format("%02d:%02d", secondMs / 60000, secondMs / 1000 % 60));
        select.findViewById(R.id.action_button).performClick();

        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // Next must also close the picker.
        assertTrue(select.isFinishing());
        return next;
    }

    /**
     * Returns the first laid-out row whose duration label matches; throws if none does.
     */
    private static int position(RecyclerView list, String durationText) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.duration_text);
            if (text != null && durationText.equals(text.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no video of " + durationText);
    }

    /**
     * Sets both the File and its path; start and end are in ms from the start of the video.
     */
    private static EditorProject.Clip clip(File file, int startMs, int endMs) {
        EditorProject.Clip clip = new EditorProject.Clip();
        clip.setFile(file);
        clip.setPath(file.getPath());
        clip.setStartTime(startMs);
        clip.setEndTime(endMs);
        return clip;
    }

    /**
     * Keeps original audio and copies the clips into a mutable list.
     */
    private static EditorProject project(EditorProject.Clip... clips) {
        EditorProject project = new EditorProject();
        project.setKeepOriginalAudio(true);
        project.setClips(new ArrayList<>(Arrays.asList(clips)));
        return project;
    }

    /** Runs SaveActivity on the project until it reports the status; returns the saved file, if any. */
    private File save(EditorProject project, int status) throws Exception {
        Intent save = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("SAVE_OPUS_BEAN", project);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        // Lets SaveActivity's posted start run before polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // back_btn becomes visible when the run has ended, whether it succeeded or failed.
        waitFor(() -> activity.findViewById(R.id.back_btn).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(status), ((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
        File[] saved = dir.listFiles((folder, name) -> name.startsWith("Edit_"));
        // Null when no Edit_ file exists, which the failure tests assert.
        return saved.length == 0 ? null : saved[0];
    }

    /**
     * Clicks the thumbnail of the first row with this label, so two videos of equal length would
     * both resolve to the first.
     */
    private static void checkVideo(RecyclerView list, String durationText) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.duration_text);
            if (text != null && durationText.equals(text.getText().toString())) {
                row.findViewById(R.id.thumbnail).performClick();
                return;
            }
        }
        throw new AssertionError("no video of " + durationText);
    }

    /** Drags the first row's right handle to the middle; returns the new cut length in ms. */
    private static int trimFirstClipToHalf(EditorActivity editor) {
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        View item = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editor_item_view);
        View right = item.findViewById(R.id.right_handle);
        touch(item, MotionEvent.ACTION_DOWN, right.getX() + right.getWidth() / 2f);
        touch(item, MotionEvent.ACTION_MOVE, item.getWidth() / 2f);
        touch(item, MotionEvent.ACTION_UP, item.getWidth() / 2f);
        // EditorItemView: end time = right edge of the handle * clip length / row width.
        int cut = (int) ((right.getX() + right.getWidth()) * 2000f / item.getWidth());
        // Loose bounds around the 1000 ms midpoint of the 2 s clip.
        assertTrue("cut " + cut, cut > 500 && cut < 1600);
        return cut;
    }

    /** The music picker answers with a song the test made. */
    private void pickMusic(EditorActivity editor) throws Exception {
        // A real 2 s AAC file, so ffmpeg can mix it during export.
        File track = song(dir, "song.m4a", 2);
        // Tells the shadow player this source lasts 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        editor.findViewById(R.id.music_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectLocalMusicActivity.class.getName(), picker.intent.getComponent().getClassName());
        LocalMusic music = new LocalMusic();
        music.setTitle("song");
        music.setPath(track.getPath());
        music.setDuration(2000);
        // Result code 200 with the song under SONG_BEAN is the answer the editor accepts.
        shadowOf(editor).receiveResult(picker.intent, 200, new Intent().putExtra("SONG_BEAN", music));
    }

    /** Taps export, runs SaveActivity on the project until it reports; returns the saved file. */
    private File export(EditorActivity editor) throws Exception {
        editor.findViewById(R.id.export_tv).performClick();
        // The editor starts SaveActivity for a result, carrying the project as a Serializable
        // extra.
        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertTrue(save.getSerializableExtra("SAVE_OPUS_BEAN") instanceof EditorProject);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView status = activity.findViewById(R.id.status_tv);
        // done_btn shows only on success, unlike back_btn in save.
        waitFor(() -> activity.findViewById(R.id.done_btn).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.save_complete), status.getText().toString());
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith("Edit_")) {
                return file;
            }
        }
        throw new AssertionError("nothing saved in " + dir);
    }

    /**
     * Sorts in place and returns the same list; a list from Arrays.asList allows this because sort
     * only sets elements.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Same single-event helper as the video editor test: x in view coordinates, y at mid-height.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
