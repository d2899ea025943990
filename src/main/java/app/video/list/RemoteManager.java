/*
 * The video tab of the drone album. Each createManager call makes a new VideoCache and publishes
 * it in the static ftpManager. The listing goes into the shared MediaList.items, and a tap starts
 * RemoteShowVideoActivity at that list's index.
 */
package app.video.list;

import album.core.adapter.MediaList;
import album.core.model.MediaItem;
import app.cache.VideoCache;
import app.ftp.FtpManager;

import com.bravetra.activity.RemoteShowVideoActivity;

import java.io.File;
import java.util.List;

/**
 * The drone's videos, in MediaList.items, opened in RemoteShowVideoActivity.
 */
public class RemoteManager extends RemoteListFragment {

    public static FtpManager ftpManager;

    @Override
    protected FtpManager createManager() {
        return ftpManager = new VideoCache();
    }

    @Override
    protected List<MediaItem> items() {
        return MediaList.items;
    }

    @Override
    protected MediaItem newItem(File thumbnail) {
        MediaItem item = new MediaItem();
        // The thumbnail is kept as the item's cache file, not passed to the constructor.
        item.setCacheFile(thumbnail);
        return item;
    }

    @Override
    protected void open(int index) {
        RemoteShowVideoActivity.start(getContext(), index);
    }
}
