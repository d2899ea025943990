/*
 * Tests the song list with a deliberately unreadable file added next to the app's copied songs.
 * Players are switched to assert on invalid state, so starting one that was never prepared fails
 * the test. Every row is then tapped in turn, and at least one choice must reach the listener.
 */
package com.sj.baselibrary.music;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song list of the flight screen's music: files without a length, and songs that cannot play. */
@RunWith(RobolectricTestRunner.class)
public class SelectMusicViewTest {

    @After
    public void plainPlayers() {
        // Removes the create listener so later tests get players without the asserting behaviour.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void aSongWithoutALengthIsListedAndOneThatCannotPlayIsNotStarted() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // the app's own songs, copied on start, with the lengths the platform would read
        File dir = MusicAssetCopier.getMusicDir(activity);
        // The songs are copied on a background thread, so this polls wall-clock time for up to 10
        // s until at least ten files exist.
        long end = System.currentTimeMillis() + 10000;
        while ((dir.list() == null || dir.list().length < 10) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (File track : dir.listFiles()) {
            ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        File song = new File(dir, "broken.m4a");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // A few bytes that do not form a playable song.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Setting this path as a data source throws IOException, so this song cannot be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new IOException("unreadable"));
        // players behave as the platform's: starting one that is not prepared throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        SelectMusicView view = new SelectMusicView(activity, null);
        MusicInfo[] chosen = new MusicInfo[1];
        view.setOnSelectListener(info -> chosen[0] = info);
        activity.setContentView(view);
        RecyclerView list = view.findViewById(ResourceIds.musicRecyclerView);
        // The count is taken after the broken file was added, so it includes it: for example, 10
        // copied songs plus 1 broken gives 11 songs and 12 expected rows.
        int songs = dir.list().length;
        end = System.currentTimeMillis() + 5000;
        // The list fills asynchronously, so each pass runs the due main-looper work and sleeps 20
        // ms, for up to 5 s.
        while (list.getAdapter().getItemCount() <= songs && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(songs + 1, list.getAdapter().getItemCount());

        // each song tapped in turn, the broken one among them
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        for (int i = 1; i <= songs; i++) {
            list.getAdapter().bindViewHolder(row, i);
            // If a tap started the broken song's unprepared player, the ASSERT behaviour would
            // throw here and fail the test.
            row.itemView.findViewById(ResourceIds.itemMusicIcon).performClick();
        }
        assertTrue(chosen[0] != null);
    }
}
