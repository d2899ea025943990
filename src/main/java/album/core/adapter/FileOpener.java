/*
 * Builds a view intent for one file, with a MIME type picked from its extension, a FileProvider
 * URI from ShareHelper and read permission granted to the app that receives it.
 */
package album.core.adapter;

import android.content.Context;
import android.content.Intent;

import app.cache.ShareHelper;

import java.io.File;

/**
 * Opens an album file in an app that views it (for a video, the app's own filtered player is one of
 * them, reading the path from VIDEO_URL).
 */
public class FileOpener {

    public static void open(Context context, File file) {
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") ? "image/*" : "video/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareHelper.getUri(context, file), type);
        // The plain path is sent alongside the URI, for a receiver that opens the file directly.
        intent.putExtra("VIDEO_URL", file.getPath());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app handles the type, startActivity throws ActivityNotFoundException, and nothing
        // here catches it.
        context.startActivity(intent);
    }
}
