/*
 * Runs SelectLocalMusicActivity against a fixed MediaStore table: Songs is registered under
 * MediaStore.AUTHORITY, so the activity's audio query gets the same two rows every time. The first
 * test checks that only the 2:05 song is listed, with its mm:ss length, and that its action button
 * returns it as the result. The second test makes that song unreadable and players strict, then
 * checks the preview dialog's length and disabled play button, and that dismissing the dialog
 * raises no player error. JVM and Robolectric defaults changed for this are restored in finally.
 */
package com.valdelix.videoeditor;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.videoeditor.model.LocalMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The music picker lists the phone's songs of 10 s or more and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocalMusicActivityTest {

    /** The phone's audio table: a 9.9 s jingle and a 2:05 song. */
    public static class Songs extends ContentProvider {
        /**
         * Ignores projection, selection and sort, so any length filtering seen in the list is the
         * activity's own.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"title", "_id", "album", "artist", "_data", "duration", "_size", "album_id"});
            // 9999 ms is 1 ms under 10 s, so this row must be left out.
            cursor.addRow(new Object[]{"jingle", 1, "a", "b", "/sdcard/jingle.mp3", 9999, 100, 1});
            // 125000 ms is 2 min 5 s, shown as 02:05.
            cursor.addRow(new Object[]{"song", 2, "a", "b", "/sdcard/song.mp3", 125000, 2000, 1});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsSongsOfTenSecondsOrMoreAndReturnsThePickedOne() {
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        SelectLocalMusicActivity activity = Robolectric.buildActivity(SelectLocalMusicActivity.class).setup().get();
        // Gives the query and row binding 400 ms of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only the 2:05 song passes the 10 s floor.
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("song", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("02:05", ((TextView) row.itemView.findViewById(R.id.duration_text)).getText().toString());

        row.itemView.findViewById(R.id.action_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // 200 is the code the editor checks for when reading SONG_BEAN.
        assertEquals(200, shadow.getResultCode());
        assertEquals("/sdcard/song.mp3", ((LocalMusic) shadow.getResultIntent().getSerializableExtra("SONG_BEAN")).getPath());
    }

    @Test
    public void lengthsShowInAnyZoneAndASongThatCannotBeReadClosesItsPreviewQuietly() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Any player given this path fails to open it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/song.mp3"), new IOException("unreadable"));
        // players behave as the platform's: stopping one that never played throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        try {
            Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
            SelectLocalMusicActivity activity = Robolectric.buildActivity(SelectLocalMusicActivity.class).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("02:05", ((TextView) row.findViewById(R.id.duration_text)).getText().toString());

            // Tapping the row itself, not its action button, opens the preview dialog.
            row.performClick();
            Dialog preview = ShadowDialog.getLatestDialog();
            assertEquals("02:05", ((TextView) preview.findViewById(R.id.duration_text)).getText().toString());
            // Play stays disabled because the song could not be opened.
            assertFalse(preview.findViewById(R.id.play_button).isEnabled());
            // Under ASSERT, stopping a player that never played would throw, so a quiet dismiss
            // shows it is not stopped.
            preview.dismiss();
            shadowOf(getMainLooper()).idle();
            assertFalse(preview.isShowing());
        } finally {
            TimeZone.setDefault(zone);
            ShadowMediaPlayer.setCreateListener(null);
        }
    }
}
