/*
 * The shared flow for the drone album tabs. onViewCreated builds the grid, empties the tab's
 * static list and binds it to the adapter. It then logs in through the subclass's FtpManager and,
 * on success, appends one item per downloaded thumbnail and tells the adapter to refresh.
 * Subclasses choose the manager, the list, how a thumbnail becomes a MediaItem and which viewer
 * opens. onDestroyView nulls the adapter and logs out, and the callbacks check for that null so
 * late results don't reach the gone view.
 */
package app.video.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import album.core.model.AppConfig;
import album.core.model.MediaItem;
import app.cache.CacheRegistry;
import app.ftp.FtpManager;
import app.video.IdRes;
import app.video.LayoutIds;
import app.video.adapter.ItemType;
import app.video.adapter.VideoAdapter;

import com.valdelix.videoeditor.widget.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the drone's album: logs in to its FTP album, fetches the thumbnails into the tab's list
 * and opens the tab's viewer on a tap. A file whose name is in the local album counts as
 * downloaded.
 */
public abstract class RemoteListFragment extends BaseFragment {

    /**
     * Set in onViewCreated and used again in onDestroyView to log out.
     */
    private FtpManager manager;
    private VideoAdapter adapter;

    /** Makes the tab's FTP manager and keeps it where the viewer reads it. */
    protected abstract FtpManager createManager();

    /** The list the tab's viewer pages through. */
    protected abstract List<MediaItem> items();

    /**
     * Builds the entry for one downloaded thumbnail file. The base class then sets its type, its
     * remote name and whether a local copy exists.
     */
    protected abstract MediaItem newItem(File thumbnail);

    /**
     * index is the tapped item's position in items().
     */
    protected abstract void open(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.videoListLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyRecyclerView recyclerView = view.findViewById(IdRes.recyclerView);
        ImageView imageView = view.findViewById(IdRes.emptyImage);
        imageView.setImageResource(AppConfig.PLACEHOLDER_RES);
        recyclerView.setEmptyView((LinearLayout) view.findViewById(IdRes.emptyView));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppConfig.SPAN_COUNT));
        recyclerView.setAdapter(adapter = new VideoAdapter(getContext()));
        // Cleared every time the view is built, so reopening the tab fetches the listing from
        // scratch instead of appending to the previous one.
        items().clear();
        adapter.setItems(items());
        adapter.setOnItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<MediaItem> files, MediaItem item) {
                // The position is looked up in items() rather than in the list the adapter passes,
                // so it matches the list the viewer pages through.
                open(items().indexOf(item));
            }
        });

        manager = createManager();
        manager.login(new FtpManager.LoginCallback() {
            @Override
            public void onLogin(boolean logged) {
                // A null adapter means the view was destroyed during login, so no thumbnails are
                // fetched; a failed login leaves the list empty.
                if (logged && adapter != null) {
                    manager.downloadThumbnails(new FtpManager.FileListCallback() {
                        @Override
                        public void onItem(String name, File file) {
                            MediaItem item = newItem(file);
                            item.setType(ItemType.ITEM);
                            item.setRemotePath(name);
                            // For a remote name such as clip1.mp4 the check is
                            // mediaPath/clip1.mp4. When that file exists, the item points at it
                            // and is marked downloaded.
                            File localFile = new File(AppConfig.mediaPath, name);
                            if (localFile.exists()) {
                                item.setLocalFile(localFile);
                                item.setDownloaded(true);
                            }
                            items().add(item);
                            // Checked again for each item, since thumbnails can keep arriving
                            // after onDestroyView has set the adapter to null.
                            if (adapter != null) {
                                adapter.notifyDataChanged();
                            }
                        }

                        @Override
                        public void onDone() {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The viewer may have downloaded or deleted files.
        adapter.notifyDataChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CacheRegistry.removeListener(adapter);
        adapter = null;
        // Ends the FTP session opened in onViewCreated; the next view logs in with a new manager
        // from createManager.
        manager.logout();
    }
}
