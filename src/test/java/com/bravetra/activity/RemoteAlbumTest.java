package com.bravetra.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import album.core.adapter.MediaList;
import album.core.model.MediaItem;
import app.ui.AppContext;
import app.video.list.BaseFragment;
import app.video.list.RemoteManager;
import app.video.list.RemotePhotoFragment;
import app.video.media.MediaRepository;

import com.valdelix.macrochip.ruko.drone.R;

import drone.standin.DroneFtpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drone's album over FTP, from the local album's remote button, against the FTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAlbumTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private DroneFtpServer drone;
    private RemoteMediaActivity remote;

    @Before
    public void setUp() throws Exception {
        // Points the app at the loopback address before any activity starts.
        AppContext.deviceIp = "127.0.0.1";
        // The lists are static: empty them of the previous test's items.
        MediaRepository.items.clear();
        MediaList.items.clear();
        drone = new DroneFtpServer(folder.getRoot());
        // Sizes are in bytes. P1 and V1 have thumbnails on the card; P2 has none.
        file(drone.getPictureDir(), "P1.jpg", 3000);
        file(drone.getPictureDir(), "P1.thm", 300);
        file(drone.getPictureDir(), "P2.jpg", 2000);
        file(drone.getVideoDir(), "V1.mp4", 5000);
        file(drone.getVideoDir(), "V1.thm", 400);
        // The files go in before start, so the first listing sees them.
        drone.start();

        MediaActivity album = start(MediaActivity.class, MediaActivity.createIntentForPath(
                RuntimeEnvironment.getApplication(), AppContext.mediaDir));
        // The local album's remote button starts the remote album, and its intent is replayed
        // through start.
        album.findViewById(R.id.btn_remote).performClick();
        remote = start(RemoteMediaActivity.class, shadowOf(album).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        drone.stop();
    }

    @Test
    public void listsTheDronesPhotosAndVideosWithThumbnails() throws Exception {
        // Two photos, so two items.
        waitFor(() -> MediaRepository.items.size() == 2);
        assertEquals(2, list(RemotePhotoFragment.class).getAdapter().getItemCount());
        for (MediaItem item : MediaRepository.items) {
            // P1 has a thumbnail on the drone; P2 has none, so the photo itself is fetched.
            String cached = item.getRemotePath().equals("P1.jpg") ? "P1.thm" : "P2.jpg";
            assertEquals(cached, item.getLocalFile().getName());
            assertArrayEquals(bytes(new File(drone.getPictureDir(), cached)), bytes(item.getLocalFile()));
            // Only thumbnails or previews were fetched, so nothing counts as downloaded yet.
            assertFalse(item.isDownloaded());
        }

        // The first tab lists the videos, shown by RemoteManager.
        remote.findViewById(R.id.tv_tab_first).performClick();
        waitFor(() -> MediaList.items.size() == 1);
        MediaItem video = MediaList.items.get(0);
        assertEquals("V1.mp4", video.getRemotePath());
        // A video keeps its thumbnail in its cache file.
        assertArrayEquals(bytes(new File(drone.getVideoDir(), "V1.thm")), bytes(video.getCacheFile()));
        assertEquals(1, list(RemoteManager.class).getAdapter().getItemCount());
    }

    @Test
    public void opensAVideoAndDownloadsItIntoTheLocalAlbum() throws Exception {
        remote.findViewById(R.id.tv_tab_first).performClick();
        waitFor(() -> MediaList.items.size() == 1);
        // The single video row, at position 0.
        RemoteShowVideoActivity video = start(RemoteShowVideoActivity.class, open(list(RemoteManager.class)));
        ImageButton download = video.findViewById(R.id.btn_download);
        assertEquals(R.drawable.ic_download, shadowOf(download.getDrawable()).getCreatedFromResId());

        download.performClick();
        // A dialog shows while the download runs and is gone once it is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The download lands in the local media folder under its remote name.
        File local = new File(AppContext.mediaDir, "V1.mp4");
        waitFor(() -> MediaList.items.get(0).isDownloaded());
        assertArrayEquals(bytes(new File(drone.getVideoDir(), "V1.mp4")), bytes(local));
        assertEquals(local, MediaList.items.get(0).getLocalFile());
        assertEquals(R.drawable.ic_downloaded, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletesAPhotoOnTheDroneAfterTheConfirmDialog() throws Exception {
        waitFor(() -> MediaRepository.items.size() == 2);
        // Rows follow MediaRepository.items one to one, so P1's index is its row, whichever order
        // the listing came in.
        int p1 = MediaRepository.items.get(0).getRemotePath().equals("P1.jpg") ? 0 : 1;
        RemoteShowPhotoActivity photo = start(RemoteShowPhotoActivity.class, open(list(RemotePhotoFragment.class), p1));

        photo.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MediaRepository.items.size() == 1);
        assertFalse(new File(drone.getPictureDir(), "P1.jpg").exists());
        assertTrue(new File(drone.getPictureDir(), "P2.jpg").exists());
        assertEquals("P2.jpg", MediaRepository.items.get(0).getRemotePath());
        // Only P2 is left, and the viewer stays open.
        assertFalse(photo.isFinishing());
    }

    @Test
    public void thumbnailsThatFailToTransferAreNotKeptAsCached() throws Exception {
        waitFor(() -> MediaRepository.items.size() == 2);
        // thumbnails the drone cannot send: the names are folders on its card
        file(drone.getPictureDir(), "P3.jpg", 1000);
        assertTrue(new File(drone.getPictureDir(), "P3.thm").mkdir());
        file(drone.getVideoDir(), "V2.mp4", 1000);
        assertTrue(new File(drone.getVideoDir(), "V2.thm").mkdir());

        // A second remote album lists the card again and now meets the new files whose thumbnails
        // fail.
        RemoteMediaActivity again = start(RemoteMediaActivity.class, new Intent(RuntimeEnvironment.getApplication(), RemoteMediaActivity.class));
        waitFor(() -> MediaRepository.items.size() == 3);
        again.findViewById(R.id.tv_tab_first).performClick();
        waitFor(() -> MediaList.items.size() == 2);
        // A failed thumbnail leaves no file in the cache, while V1's good thumbnail stays.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        assertFalse(new File(cache, "picture/P3.thm").exists());
        assertFalse(new File(cache, "video/V2.thm").exists());
        assertTrue(new File(cache, "video/V1.thm").exists());
    }

    @Test
    public void aRecreatedRemoteAlbumKeepsOneFragmentPerTab() throws Exception {
        waitFor(() -> MediaRepository.items.size() == 2);
        // Index 1 is the remote album; index 0 is the local album.
        ActivityController<?> controller = controllers.get(1);
        controller.recreate();
        RemoteMediaActivity again = (RemoteMediaActivity) controller.get();
        again.findViewById(R.id.tv_tab_first).performClick();
        // Runs the tab switch to the end before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int photoTabs = 0;
        int shown = 0;
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            photoTabs += fragment instanceof RemotePhotoFragment ? 1 : 0;
            shown += fragment instanceof BaseFragment && !fragment.isHidden() ? 1 : 0;
        }
        // A recreate must not add a second photo fragment, and only the chosen tab may be visible.
        assertEquals(1, photoTabs);
        assertEquals(1, shown);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment fragment : remote.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static Intent open(RecyclerView list) {
        return open(list, 0);
    }

    /** Taps the row and returns the intent it started. */
    private static Intent open(RecyclerView list, int position) {
        // Binds a fresh holder at the position and taps it. The started intent is read from the
        // application's record and may be null.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void file(File dir, String name, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                // Each file gets a pattern seeded by its name's hash, so contents differ between
                // files and a byte compare shows which file was fetched.
                data[i] = (byte) (name.hashCode() + i);
            }
            out.write(data);
        }
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to ten seconds, running the main looper between 20 ms sleeps.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A final check after one more looper run, failing if the condition never held.
        assertTrue(condition.call());
    }
}
