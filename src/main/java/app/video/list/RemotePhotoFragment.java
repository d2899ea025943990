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
import app.cache.PictureCache;
import app.ftp.FtpManager;
import app.video.IdRes;
import app.video.LayoutIds;
import app.video.adapter.ItemType;
import app.video.adapter.VideoAdapter;
import app.video.media.MediaRepository;

import com.bravetra.activity.RemoteShowPhotoActivity;
import com.valdelix.videoeditor.widget.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The drone's photos: logs in to its FTP album, fetches the thumbnails into MediaRepository.items
 * and opens RemoteShowPhotoActivity on a tap. A photo whose name is in the local album counts as
 * downloaded.
 */
public class RemotePhotoFragment extends BaseFragment {

    public static FtpManager ftpManager;
    private VideoAdapter adapter;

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
        MediaRepository.items.clear();
        adapter.setItems(MediaRepository.items);
        adapter.setOnItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<MediaItem> photos, MediaItem item) {
                RemoteShowPhotoActivity.start(getContext(), MediaRepository.items.indexOf(item));
            }
        });

        ftpManager = new PictureCache();
        ftpManager.login(new FtpManager.LoginCallback() {
            @Override
            public void onLogin(boolean logged) {
                if (logged && adapter != null) {
                    ftpManager.downloadThumbnails(new FtpManager.FileListCallback() {
                        @Override
                        public void onItem(String name, File file) {
                            MediaItem item = new MediaItem(file);
                            item.setType(ItemType.ITEM);
                            item.setRemotePath(name);
                            File localFile = new File(AppConfig.mediaPath, name);
                            if (localFile.exists()) {
                                item.setLocalFile(localFile);
                                item.setDownloaded(true);
                            }
                            MediaRepository.items.add(item);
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
        // The viewer may have downloaded or deleted photos.
        adapter.notifyDataChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CacheRegistry.removeListener(adapter);
        adapter = null;
        ftpManager.logout();
    }
}
