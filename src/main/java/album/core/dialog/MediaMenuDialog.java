/*
 * Builds an info message for one file and shows it in an AlertDialog with a single OK button. Type
 * 1 reads the image size from the file header only; every other type is treated as video and read
 * through MediaMetadataRetriever. The format string album_info_format receives, in order, the
 * name, the readable size, the local date and time, the resolution and the path.
 */
package album.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.format.Formatter;

import com.valdelix.macrochip.ruko.drone.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a photo's (type 1) or a video's (type 0) details: name, size, date, resolution, path.
 */
public class MediaMenuDialog {

    private final Context context;
    private final int type;
    private final File file;

    public MediaMenuDialog(Context context, int type, File file) {
        this.context = context;
        this.type = type;
        this.file = file;
    }

    public void show() {
        String resolution = "";
        if (type == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the bounds, so no pixels are allocated. If decoding fails, the sizes
            // are -1 and the text reads -1x-1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            resolution = options.outWidth + "x" + options.outHeight;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                // For a path it cannot open, setDataSource throws a RuntimeException, which is
                // caught below and shown as -.
                resolution = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                        + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (RuntimeException e) {
                resolution = "-";
            } finally {
                try {
                    // release is always attempted, and its own failure is ignored so that the
                    // dialog still shows.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        String info = context.getString(R.string.album_info_format, file.getName(),
                Formatter.formatFileSize(context, file.length()),
                DateFormat.getDateTimeInstance().format(new Date(file.lastModified())), resolution, file.getPath());
        new AlertDialog.Builder(context)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
