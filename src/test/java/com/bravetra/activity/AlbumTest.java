/*
 * Drives the local album through Robolectric against real files written into the app's media
 * folder. setUp writes photos, videos and junk files with chosen modification times. Each test
 * starts its activities through start, so tearDown can destroy them. Helpers read list rows by
 * binding fresh view holders, and tests check rows by position, relying on a header, then its
 * items newest first, then the next header. Static state the app keeps (the FileProvider cache,
 * CacheRegistry.active and AppConfig.locale) is reset around each test.
 */
package com.bravetra.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import album.core.model.AppConfig;
import album.core.model.MediaItem;
import app.cache.CacheRegistry;
import app.ui.AppContext;
import app.video.adapter.ItemType;
import app.video.list.PhotoListFragment;
import app.video.list.VideoListFragment;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local album from the start (Welcome's intent): lists, viewers, sharing, deleting. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * One day in milliseconds, used to move file times back by whole days from noon.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Every activity a test starts, so tearDown can take each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private File dir;
    /**
     * Noon of the current day. Offsets of a minute or a few whole days from noon stay on their
     * calendar day, so each file's date header is fixed.
     */
    private long today;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of its first use; each test has its own folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        dir = new File(AppContext.mediaDir);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        today = noon.getTimeInMillis();
        // Photos: A is two days back and B is today, so the photo list is header, B, header, A
        // (four rows).
        file("A.jpg", today - 2 * DAY);
        file("B.jpg", today);
        // Videos: V2, a minute before noon, shares today's header with V3, and V1 is three days
        // back. With two headers that makes five rows.
        file("V1.mp4", today - 3 * DAY);
        file("V2.mp4", today - 60_000);
        file("V3.MOV", today);
        // A zero-length video, which the album is expected to delete while loading, and a text
        // file it should skip.
        new FileOutputStream(new File(dir, "empty.mp4")).close();
        file("notes.txt", today);
        // Duration of V3 for the metadata shadow: 75000 ms is 1 min 15 s, shown as 01:15 in its
        // row.
        ShadowMediaMetadataRetriever.addMetadata(new File(dir, "V3.MOV").getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Static flag that edit mode sets; it is reset so a test ending in edit mode does not leak
        // into the next.
        CacheRegistry.active = false;
    }

    @Test
    public void bothListsShowTheAlbumNewestFirstWithDateHeaders() {
        MediaActivity activity = startAlbum();
        RecyclerView photos = list(activity, PhotoListFragment.class);
        RecyclerView videos = list(activity, VideoListFragment.class);
        // Waits for the loads to finish: 4 photo rows (2 headers, 2 photos) and 5 video rows (2
        // headers, 3 videos).
        waitFor(photos, 4);
        waitFor(videos, 5);

        assertEquals(header(today), text(photos, 0));
        // Position 1 is B.jpg, a plain item under today's header.
        assertEquals(ItemType.ITEM, photos.getAdapter().getItemViewType(1));
        assertEquals(header(today - 2 * DAY), text(photos, 2));
        // Opening a photo passes the album's photos in ALBUM_LIST, newest first and without
        // headers.
        assertEquals(names("B.jpg", "A.jpg"), names(open(photos, 1)));

        // The empty video is deleted, the text file skipped; two videos of today under one header.
        assertEquals(header(today), text(videos, 0));
        // Positions are 0 today's header, 1 V3, 2 V2, 3 the older header, 4 V1.
        assertEquals(header(today - 3 * DAY), text(videos, 3));
        assertEquals(names("V3.MOV", "V2.mp4", "V1.mp4"), names(open(videos, 4)));
        // Row 1 is V3.MOV; its text is the 75000 ms duration from setUp.
        assertEquals("01:15", text(videos, 1));
        assertFalse(new File(dir, "empty.mp4").exists());
    }

    @Test
    public void openAPhotoAndAVideoThenShareAndDeleteOne() {
        MediaActivity album = startAlbum();
        RecyclerView photos = list(album, PhotoListFragment.class);
        waitFor(photos, 4);
        // Row 3 is A.jpg, the older photo under the second header.
        Intent showPhoto = open(photos, 3);
        assertEquals(ShowPhotoActivity.class.getName(), showPhoto.getComponent().getClassName());
        ShowPhotoActivity photo = start(ShowPhotoActivity.class, showPhoto);
        assertEquals("A.jpg", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());

        photo.findViewById(R.id.btn_info).performClick();
        String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The 64x48 size comes from the image that file() wrote.
        assertTrue(info, info.startsWith("Name: A.jpg\n") && info.contains("Resolution: 64x48"));

        photo.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the send intent is carried inside its EXTRA_INTENT.
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI rather than a file path, served through the FileProvider whose cache setUp
        // clears.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("A.jpg"));

        photo.findViewById(R.id.btn_delete).performClick();
        // The photo viewer's confirm dialog is an AppCompat one, so it is read through
        // ShadowDialog rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "A.jpg").exists());
        assertTrue(new File(dir, "B.jpg").exists());
        // After one of two photos is deleted, the test expects the viewer to stay open.
        assertFalse(photo.isFinishing());

        RecyclerView videos = list(album, VideoListFragment.class);
        // Still five video rows; deleting a photo leaves the videos alone.
        waitFor(videos, 5);
        // Row 2 is V2.mp4.
        ShowVideoActivity video = start(ShowVideoActivity.class, open(videos, 2));
        assertEquals("V2.mp4", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
        // The play button of the page opens the file in a video app: the filtered player is one.
        ViewPager pager = video.findViewById(R.id.view_pager);
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Child 1 of the page is its play button.
        page.getChildAt(1).performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The path goes as a plain VIDEO_URL extra, the same key the player() helper uses to start
        // the player directly.
        assertEquals(new File(dir, "V2.mp4").getPath(), view.getStringExtra("VIDEO_URL"));
        assertEquals("com.valdelix.baselibrary.activity.VideoPlayFilterActivity",
                video.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void editModeSharesAndDeletesSeveralAfterTheConfirmDialog() {
        MediaActivity activity = startAlbum();
        RecyclerView videos = list(activity, VideoListFragment.class);
        waitFor(videos, 5);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        activity.findViewById(R.id.btn_edit_toggle).performClick();
        idle();
        assertTrue(CacheRegistry.active);

        // Nothing selected yet: share says so; then select all and share both videos.
        activity.share();
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        // selectAll covers every video row on the page, not the headers.
        activity.selectAll(true);
        activity.share();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Three streams, one for each of V1, V2 and V3.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Delete asks first, and this dialog is the platform AlertDialog.
        activity.delete();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Zero rows: with every video gone, no header is left either.
        waitFor(videos, 0);
        assertFalse(new File(dir, "V1.mp4").exists());
        assertFalse(new File(dir, "V3.MOV").exists());
        // Photos on the other tab stay, and finishing the delete leaves edit mode, which clears
        // the flag.
        assertTrue(new File(dir, "B.jpg").exists());
        assertFalse(CacheRegistry.active);
    }

    @Test
    public void theFilteredPlayerPlaysSeeksAndTogglesItsFilter() {
        MediaActivity album = startAlbum();
        RecyclerView videos = list(album, VideoListFragment.class);
        waitFor(videos, 5);
        ShowVideoActivity video = start(ShowVideoActivity.class, open(videos, 1));
        ViewPager pager = video.findViewById(R.id.view_pager);
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        page.getChildAt(1).performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        String path = new File(dir, "V3.MOV").getPath();
        // Registers a 90000 ms video with no preparation delay for the media player shadow, before
        // the player starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));

        VideoPlayFilterActivity player = start(VideoPlayFilterActivity.class, view);
        idle();
        assertEquals("V3.MOV", ((TextView) player.findViewById(R.id.title_view)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // The bar's maximum is the video's duration in milliseconds.
        assertEquals(90000, seekBar.getMax());

        // Two seconds of playing, then forward and back by a thirtieth (3 s).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 90000 / 30 = 3000, so after about 2000 ms of play forward lands near 5000.
        player.findViewById(R.id.forward_button).performClick();
        idle();
        int forward = seekBar.getProgress();
        assertNear(5000, forward);
        player.findViewById(R.id.rewind_button).performClick();
        idle();
        assertNear(forward - 3000, seekBar.getProgress());

        // Dragging the bar pauses, seeks and plays on.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 45000 is the midpoint; forward then gives 45000 + 3000 = 48000.
        drag.onProgressChanged(seekBar, 45000, true);
        idle();
        drag.onStopTrackingTouch(seekBar);
        player.findViewById(R.id.forward_button).performClick();
        idle();
        assertNear(48000, seekBar.getProgress());

        ImageButton play = player.findViewById(R.id.play_button);
        // The first tap pauses and shows the play icon; the second resumes and shows the pause
        // icon.
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        View filter = player.findViewById(R.id.filter_button);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // The filter goes on, then off. Nothing is asserted, so both taps only need to run without
        // throwing.
        filter.performClick();
        filter.performClick();
    }

    @Test
    public void theListsShowWithoutAConfiguredLanguage() {
        // A static setting shared by every test; the finally puts the default back whatever
        // happens.
        AppConfig.locale = null;
        try {
            MediaActivity activity = startAlbum();
            RecyclerView photos = list(activity, PhotoListFragment.class);
            RecyclerView videos = list(activity, VideoListFragment.class);
            waitFor(photos, 4);
            waitFor(videos, 5);
            assertEquals(header(today), text(videos, 0));
        } finally {
            AppConfig.locale = Locale.getDefault();
        }
    }

    @Test
    public void aRecreatedAlbumStillSelectsAndSharesItsVideos() {
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class,
                MediaActivity.createIntentForPath(RuntimeEnvironment.getApplication(), AppContext.mediaDir)).setup();
        controllers.add(controller);
        // recreate replaces the activity, and controller.get then returns the new instance. The
        // controller stays listed for tearDown.
        controller.recreate();
        MediaActivity activity = controller.get();
        waitFor(list(activity, VideoListFragment.class), 5);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        activity.findViewById(R.id.btn_edit_toggle).performClick();
        idle();

        activity.selectAll(true);
        activity.share();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // All three videos are still shared, so selection works after the rebuild.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void thePlayerSharesThroughTheFileProviderShowsMinutesInAnyZoneAndClosesOnAnUnreadableVideo() throws Exception {
        String path = new File(dir, "V2.mp4").getPath();
        // A 5000 ms video, so the player can start on V2.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayFilterActivity player = start(VideoPlayFilterActivity.class, player(path));
        player.findViewById(R.id.video_share_button).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("V2.mp4"));

        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset. Formatting the duration as a time of day in this zone
        // would shift the minutes, so 01:15 shows it is treated as elapsed time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("01:15", VideoPlayFilterActivity.formatTime(75000));
        } finally {
            TimeZone.setDefault(zone);
        }

        String unreadable = new File(dir, "V1.mp4").getPath();
        // Makes setting this data source throw, and the player is expected to finish at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("unreadable"));
        assertTrue(start(VideoPlayFilterActivity.class, player(unreadable)).isFinishing());
    }

    /**
     * An intent straight to the player carrying only the path, without going through the album.
     */
    private static Intent player(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayFilterActivity.class).putExtra("VIDEO_URL", path);
    }

    private MediaActivity startAlbum() {
        return start(MediaActivity.class, MediaActivity.createIntentForPath(RuntimeEnvironment.getApplication(), AppContext.mediaDir));
    }

    /**
     * Runs the activity from create through resume and records its controller for tearDown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private RecyclerView list(MediaActivity activity, Class<? extends Fragment> type) {
        // Returns the recycler of the first attached fragment of the given type, and fails if
        // there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the row and returns the intent it started. */
    private Intent open(RecyclerView list, int position) {
        // Reads the intent from the application's record of started activities. The assert makes a
        // row that starts nothing fail here.
        holder(list, position).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder outside the layout, so any position can be read whether or
        // not the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** A header's date, or an item's duration. */
    private String text(RecyclerView list, int position) {
        View view = holder(list, position).itemView;
        // A header row is a bare TextView; an item row is a group whose child 1 holds the duration
        // text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString();
    }

    private static String names(Intent intent) {
        StringBuilder names = new StringBuilder();
        // ALBUM_LIST carries the album as a serialized list of MediaItem. The names are joined
        // with spaces, and trim drops the last space.
        for (MediaItem item : (ArrayList<MediaItem>) intent.getSerializableExtra("ALBUM_LIST")) {
            names.append(item.getLocalFile().getName()).append(' ');
        }
        return names.toString().trim();
    }

    private static String names(String... names) {
        // The expected names, in the same space-joined form.
        return String.join(" ", names);
    }

    private static String header(long time) {
        // The full date in the default locale and zone, the form the tests expect for headers.
        return DateFormat.getDateInstance(DateFormat.FULL).format(new Date(time));
    }

    private File file(String name, long time) throws IOException {
        File file = new File(dir, name);
        if (name.endsWith(".jpg")) {
            // Photos are real 64x48 JPEGs, so the info dialog has a size to report.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Other files get eight bytes so they are not empty, unlike empty.mp4, which the
                // album deletes.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // The modification time decides each file's order and its date header.
        file.setLastModified(time);
        return file;
    }

    /** Positions of the playing video, give or take the frames the clock ran on. */
    private static void assertNear(int expected, int actual) {
        // Accepts an actual value from expected up to 599 ms over; for example, 5000 to 5599
        // passes for 5000.
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 600);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(RecyclerView list, int count) {
        // Polls for up to five seconds. Each pass runs the main looper, then sleeps 20 ms so work
        // from other threads can land.
        long end = System.nanoTime() + 5_000_000_000L;
        while (list.getAdapter().getItemCount() != count && System.nanoTime() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last looper run, then an assert, so a timeout fails showing the expected and actual
        // counts.
        idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }
}
