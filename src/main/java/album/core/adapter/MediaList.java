package album.core.adapter;

import album.core.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The drone's videos listed by the remote video page, read by RemoteShowVideoActivity.
 */
public class MediaList {
    public static List<MediaItem> items = new ArrayList<>();
}
