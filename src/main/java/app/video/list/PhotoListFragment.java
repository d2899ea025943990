/*
 * Scans the local media folder on a worker thread and turns its image files into a flat list of
 * date headers and photo items. That list goes to a VideoAdapter shown as a grid. The finished
 * list comes back to the main thread through messageHandler, which replaces photoList (read by the
 * span lookup) and the adapter's items in one step. onResume starts the scan, and deleteSelected
 * starts it again after removing files. selectAll, shareSelected and deleteSelected are public
 * entry points that act on the adapter's current selection.
 */
package app.video.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import album.core.model.AppConfig;
import album.core.model.MediaItem;
import app.cache.CacheRegistry;
import app.cache.ShareHelper;
import app.video.IdRes;
import app.video.LayoutIds;
import app.video.StringIds;
import app.video.adapter.ItemType;
import app.video.adapter.VideoAdapter;

import com.bravetra.activity.ShowPhotoActivity;
import com.valdelix.videoeditor.widget.EmptyRecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the photos in AppConfig.mediaPath as a grid, newest first, with a date header before each
 * day's group, like VideoListFragment does for the videos. A tap opens ShowPhotoActivity.
 */
public class PhotoListFragment extends AlbumBaseFragment {
    private View rootView;
    private VideoAdapter adapter;
    /**
     * Starts empty so the span lookup has a list before the first scan finishes; each scan
     * replaces it whole rather than editing it.
     */
    private List<MediaItem> photoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.videoListLayout, container, false);
        return rootView;
    }

    @Override
    protected void setupViews() {
        EmptyRecyclerView recyclerView = rootView.findViewById(IdRes.recyclerView);
        LinearLayout emptyView = rootView.findViewById(IdRes.emptyView);
        ImageView imageView = rootView.findViewById(IdRes.emptyImage);
        imageView.setImageResource(AppConfig.PLACEHOLDER_RES);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), AppConfig.SPAN_COUNT));
        recyclerView.setAdapter(adapter = new VideoAdapter(getContext()));
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row and photos take one cell each. With a span count of
                // 3, a header followed by four photos gives one header row, a full row of three
                // and a row of one. The position indexes photoList, so it must match the adapter's
                // item order.
                return photoList.get(position).getType() == ItemType.HEADER ? AppConfig.SPAN_COUNT : 1;
            }
        });
        adapter.setOnItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<MediaItem> photos, MediaItem item) {
                Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
                intent.putExtra("ALBUM_LIST", photos);
                intent.putExtra("NOW_INDEX", photos.indexOf(item));
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the video list: reloaded on every resume unless the album is being edited.
        if (!CacheRegistry.active) {
            loadPhotos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this view's adapter from CacheRegistry when the view is torn down; the next
        // view gets a new adapter from setupViews.
        CacheRegistry.removeListener(adapter);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            photoList = (List<MediaItem>) msg.obj;
            adapter.setItems(photoList);
        }
    };

    /**
     * Each call starts a new thread. The scan does only file-system work off the main thread and
     * touches no views until the handler receives the list.
     */
    private void loadPhotos() {
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> list = new ArrayList<>();
                // listFiles returns null when the path is not a readable directory. An empty list
                // is still sent in that case, so the grid clears.
                File[] files = new File(AppConfig.mediaPath).listFiles();
                if (files != null) {
                    // Newest first.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            // The arguments are swapped to sort by modification time in descending
                            // order: a file changed at 2000 ms sorts before one changed at 1000
                            // ms.
                            return Long.compare(file2.lastModified(), file1.lastModified());
                        }
                    });
                    // Starts empty so the first kept file always opens a header. After that, a
                    // header is added whenever the formatted day differs from that of the previous
                    // kept file.
                    String lastDateString = "";
                    for (File file : files) {
                        String name = file.getName().trim().toLowerCase();
                        // Skips folders, empty files and anything not ending in .jpg, .jpeg or
                        // .png. Names are trimmed and lower-cased first, so a file named "IMG.JPG"
                        // counts.
                        if (file.isDirectory() || file.length() <= 0
                                || !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                            continue;
                        }
                        // Without a configured language the phone's is used.
                        Locale locale = AppConfig.locale != null ? AppConfig.locale : Locale.getDefault();
                        // FULL date style has no time part, so all photos from one calendar day
                        // share one string and one header. The newest-first sort keeps same-day
                        // files next to each other.
                        String date = DateFormat.getDateInstance(DateFormat.FULL, locale).format(new Date(file.lastModified()));
                        if (!lastDateString.equals(date)) {
                            lastDateString = date;
                            MediaItem header = new MediaItem();
                            header.setType(ItemType.HEADER);
                            header.setTitle(date);
                            list.add(header);
                        }
                        MediaItem item = new MediaItem(file);
                        item.setType(ItemType.ITEM);
                        list.add(item);
                    }
                }
                // The whole list is handed to the main thread in a single message with what set to
                // 0.
                messageHandler.sendMessage(messageHandler.obtainMessage(0, list));
            }
        }.start();
    }

    public void selectAll(boolean selectAll) {
        adapter.setSelectAll(selectAll);
    }

    public void shareSelected() {
        List<MediaItem> items = adapter.getSelectedItems();
        if (items.isEmpty()) {
            showMessage(getText(StringIds.noSelection));
        } else {
            // Collects each selected item's local file and passes them all to ShareHelper in one
            // call.
            List<File> selected = new ArrayList<>();
            for (MediaItem item : items) {
                selected.add(item.getLocalFile());
            }
            ShareHelper.shareFiles(getContext(), selected);
        }
    }

    public void deleteSelected() {
        // Final so that the confirm button's click handler can read it.
        final List<MediaItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showMessage(getText(StringIds.noSelection));
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getString(StringIds.deleteConfirm))
                .setNegativeButton(getString(StringIds.cancel), null)
                .setPositiveButton(getString(StringIds.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (MediaItem item : selected) {
                            // After each file is removed, its path is broadcast to the media
                            // scanner so the system's media index can catch up.
                            item.getLocalFile().delete();
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(item.getLocalFile())));
                        }
                        // The selection is cleared and CacheRegistry notified before loadPhotos
                        // rebuilds the grid from what is left on disk.
                        adapter.clearSelection();
                        CacheRegistry.dispatchState(0, false);
                        loadPhotos();
                    }
                })
                .show();
    }
}
