/*
 * The photo tab of the drone album. Each view creation makes a new PictureCache, stores it in the
 * static ftpManager and lists into MediaRepository.items. A tap opens RemoteShowPhotoActivity at
 * the tapped index.
 */
package app.video.list;

import album.core.model.MediaItem;
import app.cache.PictureCache;
import app.ftp.FtpManager;
import app.video.media.MediaRepository;

import com.bravetra.activity.RemoteShowPhotoActivity;

import java.io.File;
import java.util.List;

/**
 * The drone's photos, in MediaRepository.items, opened in RemoteShowPhotoActivity.
 */
public class RemotePhotoFragment extends RemoteListFragment {

    public static FtpManager ftpManager;

    @Override
    protected FtpManager createManager() {
        return ftpManager = new PictureCache();
    }

    @Override
    protected List<MediaItem> items() {
        return MediaRepository.items;
    }

    @Override
    protected MediaItem newItem(File thumbnail) {
        // Unlike the video tab, the thumbnail is passed straight to the MediaItem constructor.
        return new MediaItem(thumbnail);
    }

    @Override
    protected void open(int index) {
        RemoteShowPhotoActivity.start(getContext(), index);
    }
}
