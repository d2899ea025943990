/*
 * A single static list for the whole process; RemotePhotoFragment clears and refills it each time
 * its view is built.
 */
package app.video.media;

import album.core.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The drone's photos listed by the remote photo page, read by RemoteShowPhotoActivity.
 */
public class MediaRepository {
    public static List<MediaItem> items = new ArrayList<>();
}
