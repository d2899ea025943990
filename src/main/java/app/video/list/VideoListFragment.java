/*
 * Unless CacheRegistry.active is set, each resume calls refresh, which shows a loading dialog.
 * loadVideos then scans AppConfig.mediaPath on a new thread and builds a flat list of date header
 * items and video items. The list comes back in a 2017 message, and messageHandler installs it as
 * videoList and in the adapter. It then signals CacheRegistry and dismisses the dialog through a
 * delayed 2020 message. videoList is shared by the span lookup and by deleteSelected, while
 * selection, deletion and sharing act on the adapter's selected items.
 */
package app.video.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import app.video.IdRes;
import app.video.LayoutIds;
import app.video.StringIds;
import app.cache.CacheRegistry;
import app.cache.ShareHelper;
import com.sj.baselibrary.view.LoadingDialog;
import app.video.adapter.ItemType;
import app.video.adapter.VideoAdapter;
import album.core.model.AppConfig;
import album.core.model.MediaItem;

import com.bravetra.activity.ShowVideoActivity;
import com.valdelix.videoeditor.widget.EmptyRecyclerView;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the video files in AppConfig.mediaPath as a grid, newest first, with a full-width date
 * header before each day's group. The list is rebuilt on a worker thread and handed back through
 * messageHandler.
 */
public class VideoListFragment extends AlbumBaseFragment {
    /**
     * Inflated in onCreateView; setupViews reads its children, so it must run after onCreateView.
     */
    private View rootView;
    private VideoAdapter adapter;
    /**
     * Replaced whole by each 2017 message; the span lookup indexes it by adapter position, so it
     * has to hold the same entries in the same order as the adapter.
     */
    private List<MediaItem> videoList = new ArrayList<>();
    /**
     * Grid columns; a header spans all of them.
     */
    public static final int spanCount = AppConfig.SPAN_COUNT;
    /**
     * Created lazily by refresh and reused after that.
     */
    private LoadingDialog progressDialog;//加载框
    public static final int placeholderRes = AppConfig.PLACEHOLDER_RES;

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void setupViews() {
        // The locale override is applied before any view is bound so that strings resolve in
        // AppConfig.locale. The date headers built in loadVideos use the same locale. When it is
        // null the system locale is kept.
        if (AppConfig.locale != null) {
            Resources resources = getResources();//获取res资源
            DisplayMetrics dm = resources.getDisplayMetrics();//获取屏幕分辨率
            Configuration config = resources.getConfiguration();//获取配置对象
            config.locale = AppConfig.locale;
            resources.updateConfiguration(config, dm);
        }
        EmptyRecyclerView recyclerView = rootView.findViewById(IdRes.recyclerView);
        LinearLayout emptyView = rootView.findViewById(IdRes.emptyView);
        ImageView imageView = rootView.findViewById(IdRes.emptyImage);
        imageView.setImageResource(placeholderRes);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(adapter = new VideoAdapter(getContext()));
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return videoList.get(position).getType() == ItemType.HEADER ? spanCount : 1;
            }
        });
        adapter.setOnItemClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ArrayList<MediaItem> videos, MediaItem item) {

                // Finds the tapped item by reference; if it is not found the index stays 0 and
                // playback starts at the first entry.
                int index = 0;
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i) == item) {
                        index = i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
                // The list goes along with the starting index; the result comes back under request
                // code 101.
                intent.putExtra("ALBUM_LIST", videos);
                intent.putExtra("NOW_INDEX", index);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.videoListLayout, container, false);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter so CacheRegistry stops calling into it once the view is gone.
        CacheRegistry.removeListener(adapter);
    }

    /**
     * The dialog is shown before the scan starts and dismissed by the 2020 message once the list
     * arrives.
     */
    private void refresh() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.show();
        loadVideos();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carries the list built by loadVideos.
                case 2017:
                    videoList = (List<MediaItem>) msg.obj;
                    adapter.setItems(videoList);
                    CacheRegistry.dispatchIndex(1);
                    // The dialog closes 200 ms after the list is set, not at once.
                    sendEmptyMessageDelayed(2020, 200);
                    break;
                case 2020:
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Runs off the main thread because every video is opened with MediaMetadataRetriever to read
     * its duration.
     */
    private void loadVideos() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<MediaItem> loadedVideos = new ArrayList<>();
                File dir = new File(AppConfig.mediaPath);
                //获取文件夹中的文件
                File[] files = dir.listFiles();
                // When ByteUtils.isEmpty reports no files, the scan is skipped but the 2017
                // message is still sent, so the adapter is cleared and the dialog closes.
                if (!ByteUtils.isEmpty(files)) {
                    //产生的文件排下序
                    Arrays.sort(files, new Comparator<File>() {
                        //按修改时间倒序，最新的在前
                        @Override
                        public int compare(File file1, File file2) {
                            // The long difference is mapped to -1, 0 or 1 instead of being cast to
                            // int, which could overflow. A file modified at 2000 ms against one at
                            // 1000 ms gives -1, so the newer one sorts first.
                            long result = file1.lastModified() - file2.lastModified();
                            if (result > 0) {
                                return -1;
                            } else if (result == 0) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });

                    // Holds the formatted day of the last file kept; a header is added whenever
                    // the next kept file's day differs, and with newest-first order each day gets
                    // one header.
                    String lastDateString = "";
                    for (File videoFile : files) {
                        if (videoFile.isDirectory()) {
                            continue;
                        }
                        // Trimmed and lowercased so the extension test ignores case and trailing
                        // spaces: "CLIP.MP4 " passes.
                        String name = videoFile.getName().trim().toLowerCase();
                        if (!name.endsWith(".mp4") && !name.endsWith(".avi") && !name.endsWith(".h264") && !name.endsWith(".mov")) {
                            continue;
                        }
                        // Empty files are deleted from disk instead of being listed.
                        if (videoFile.length() > 0) {
                            //获取最后修改的时间
                            Date lastDate = new Date(videoFile.lastModified());
                            //转一下时间格式
                            // Without a configured language the phone's is used.
                            Locale locale = AppConfig.locale != null ? AppConfig.locale : Locale.getDefault();
                            // The FULL style spells out weekday and month in the chosen locale.
                            String dateText = DateFormat.getDateInstance(DateFormat.FULL, locale).format(lastDate);
                            if (!lastDateString.equals(dateText)) {
                                lastDateString = dateText;
                                //Header
                                MediaItem item = new MediaItem();
                                item.setType(ItemType.HEADER);
                                item.setTitle(lastDateString);
                                loadedVideos.add(item);
                            }
                            MediaMetadataRetriever retriever = null;
                            // Falls back to 1 ms, shown as 00:00, when the file cannot be read or
                            // has no duration.
                            String duration = "1";
                            try {
                                retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(videoFile.getAbsolutePath());
                                // The duration comes back as a decimal string of milliseconds, or
                                // null.
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } catch (Exception e) {
                            } finally {
                                // Frees the native decoder on success and on error alike.
                                if (retriever != null) {
                                    try {
                                        retriever.release();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            if (ByteUtils.isEmpty(duration)) {
                                duration = "1";
                            }
                            MediaItem item = new MediaItem(videoFile);
                            item.setType(VideoAdapter.ITEM_TYPE);
                            item.setDuration(formatDuration(Long.valueOf(duration)));
                            loadedVideos.add(item);
                        } else {
                            videoFile.delete();
                        }
                    }
                }
                // Sent even when nothing was found.
                Message message = new Message();
                message.what = 2017;
                message.obj = loadedVideos;
                messageHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Formats milliseconds as minutes and seconds: 83000 ms gives 01:23.
     */
    public String formatDuration(long duration) {
        Date date = new Date(duration);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // 时长按UTC格式化，避免时区偏移
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(date);
        return time;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Skipped while CacheRegistry.active is set; otherwise each resume rescans the folder.
        if (!CacheRegistry.active) {
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Asks for confirmation, then deletes each selected file, tells the media scanner about each
     * removed path, and rescans the folder.
     */
    public void deleteSelected() {
        final List<MediaItem> selected = adapter.getSelectedItems();
        // With no selection, a message is shown and no dialog opens.
        if (selected.isEmpty()) {
            showMessage(getText(StringIds.noSelection));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(StringIds.deleteConfirm));
            builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(StringIds.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Iterator<MediaItem> iterator = selected.iterator();
                    while (iterator.hasNext()) {
                        MediaItem item = iterator.next();
                        videoList.remove(item);
                        item.getLocalFile().delete();
                        // A scan broadcast for a deleted path lets the system media store drop its
                        // entry.
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(item.getLocalFile())));
                        adapter.notifyDataChanged();
                    }
                    adapter.clearSelection();
                    CacheRegistry.dispatchState(1, false);
                    // The rescan rebuilds the date headers, so a day whose videos were all deleted
                    // loses its header.
                    refresh();
                }
            });
            builder.show();
        }
    }

    /**
     * Passes the flag to the adapter, which applies it to its items.
     */
    public void selectAll(boolean selectAll) {
        VLog.logInfo("--onSelectAll--");
        adapter.setSelectAll(selectAll);
    }

    public void shareSelected() {
        List<MediaItem> items = adapter.getSelectedItems();
        VLog.logInfo(items.size());
        if (items.isEmpty()) {
            showMessage(getText(StringIds.noSelection));
        } else {
            List<File> selected = new ArrayList<>();
            for (MediaItem item : items) {
                // Only ItemType.ITEM entries contribute files; other types, such as headers, are
                // skipped.
                if (item.getType() == ItemType.ITEM) {
                    selected.add(item.getLocalFile());
                }
            }
            ShareHelper.shareFiles(getContext(), selected);
        }
    }
}
