/*
 * End-to-end test of recording with music on the control screen. It opens the live view through
 * RecordManagerTest's helpers and the DroneLink rule, then waits for the app to copy its music
 * tracks. Because the host has no decoder, the shadows are told each track's length. The test then
 * opens the music panel from the function menu, picks a track and starts recording. It checks that
 * recording stops when the track's time runs out and that the resulting mp4 holds a video and an
 * audio stream.
 */
package com.sj.baselibrary.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.RecordManagerTest;
import app.res.ResourceIds;
import app.ui.AppContext;
import app.ui.DroneLink;

import com.valdelix.macrochip.activity.ControlActivity;
import com.valdelix.macrochip.ruko.drone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give an 800x400 dp landscape screen at mdpi, and native graphics mode makes views
 * draw real bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayViewTest {

    /**
     * JUnit creates a fresh rule for each test; it supplies the drone connection that openLiveView
     * needs.
     */
    @Rule
    public DroneLink link = new DroneLink();

    @After
    public void closeScreen() {
        // Closes the screen the helper opened, so the next test does not find it still running.
        new RecordManagerTest().closeScreen();
    }

    @Test
    public void picksATrackAndRecordsWithItUntilItsTimeIsUp() throws Exception {
        View video = RecordManagerTest.openLiveView(link, ControlActivity.class);
        ControlActivity screen = (ControlActivity) video.getContext();
        // The tracks the app copied on start; the host has no decoder, so it is told their length.
        File dir = MusicAssetCopier.getMusicDir(screen);
        // The copy runs off the main thread, so the test waits up to 10 s for all ten files to
        // appear.
        assertTrue(RecordManagerTest.await(() -> dir.list() != null && dir.list().length == 10, 10000));
        for (File track : dir.listFiles()) {
            // The 3000 ms length is given to both the metadata retriever and the player, so the
            // title shows (00:03) and the recording ends after about 3 s.
            ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }

        RecordManagerTest.tap(screen.findViewById(R.id.function_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecordManagerTest.tap(menu.getContentView().findViewById(R.id.music_btn));
        MusicPlayView music = screen.musicPlayView;
        assertTrue(music.isShown());

        TextView title = music.findViewById(ResourceIds.musicTitle);
        RecordManagerTest.tap(title);
        RecyclerView list = music.findViewById(ResourceIds.musicRecyclerView);
        // The adapter holds one more row than there are tracks (11 for 10), and the test taps from
        // position 1. The child-count check waits until rows are actually laid out.
        assertTrue(RecordManagerTest.await(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 1, 10000));
        RecordManagerTest.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.itemMusicIcon));
        // The track's length is appended to the title as (mm:ss): 3000 ms gives (00:03).
        assertTrue(title.getText().toString().endsWith("(00:03)"));

        View play = music.findViewById(ResourceIds.playButton);
        RecordManagerTest.tap(play);
        // Play first asks for confirmation; the positive button starts the recording.
        RecordManagerTest.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The play button's tag is true while recording and turns false when recording stops.
        assertTrue(RecordManagerTest.await(() -> (boolean) play.getTag(), 10000));
        assertEquals(View.VISIBLE, music.findViewById(ResourceIds.recordTimer).getVisibility());
        // The recording stops by itself when the track's time is up.
        assertTrue(RecordManagerTest.await(() -> !(boolean) play.getTag(), 20000));

        File[] videos = new File(AppContext.mediaDir).listFiles((folder, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        // streams lists the file's tracks one per line. Seeing "video" then "audio" shows the
        // music was written into the recording.
        assertEquals("video\naudio", RecordManagerTest.streams(videos[0]));
    }
}
