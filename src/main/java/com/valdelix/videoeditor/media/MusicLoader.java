/*
 * Reads every audio row from the shared external media store, sorted by title key, into LocalMusic
 * items, and keeps only tracks of at least ten seconds. The result list is also stored in a static
 * field, which each query replaces with a new list, so the last result stays reachable from
 * elsewhere.
 */
package com.valdelix.videoeditor.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valdelix.videoeditor.model.LocalMusic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MusicLoader {


    /**
     * Each queryLocalMusic call replaces this list rather than clearing it, so a list handed out
     * earlier is not changed by a later query.
     */
    public static List<LocalMusic> audioList;

    public static List<LocalMusic> queryLocalMusic(Context context) {
        audioList = new ArrayList<>();


        // Turns a duration in milliseconds into minutes and seconds, so 185000 gives 03:05. The mm
        // field counts minutes within the hour only, so 3725000 gives 02:05.
        SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // A length, not a clock time: no zone offset may shift its minutes.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        sortOrder);
        // A null cursor leaves the list empty, and the empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalMusic item = new LocalMusic();

                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                // which ends the whole query, not just this row.
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                item.setTitle(title);
                item.setArtist(artist);
                item.setAlbum(album);
                item.setPath(path);
                item.setDuration(duration);
                item.setDurationText(durationFormat.format(new Date(duration)));
                item.setSize(size);
                item.setId(id);
                item.setAlbumId(albumId);

                // The filter runs after the item is fully built: a 9999 ms track is dropped and a
                // 10000 ms track is kept.
                if (duration >= 10 * 1000) {//10秒以上
                    audioList.add(item);
                }
            }
            cursor.close();
        }
        return audioList;
    }
}
