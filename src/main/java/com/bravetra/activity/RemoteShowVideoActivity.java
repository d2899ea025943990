/*
 * Full-screen pager over the shared static list MediaList.items that previews remote videos. For
 * the shown video the user can download it to the phone or delete it on the drone over FTP.
 * onCreate runs initViews, initListeners and initData in that order: the adapter must exist before
 * a listener is attached to it, and initData then positions the pager. currentIndex and
 * currentItem track the shown page and are what the download, delete and file-click handlers act
 * on, and onPageSelected keeps them in step. Both transfers go through RemoteManager.ftpManager
 * and report back through callbacks that update the item, the shared list and the download button.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import album.core.IconRes;
import album.core.IdRes;
import album.core.LayoutIds;
import album.core.StringIds;
import album.core.adapter.FileOpener;
import album.core.adapter.MediaAdapter;
import album.core.adapter.MediaList;
import album.core.dialog.DownloadDialog;
import app.ftp.FtpManager;
import album.core.model.MediaItem;
import app.video.list.RemoteManager;

import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;

/**
 * 视频预览与下载页
 */
public class RemoteShowVideoActivity extends AppCompatActivity {

    /**
     * Shows the one-based position over the list size; for example index 2 in a list of 5 items
     * reads 3/5.
     */
    private TextView pageIndexText;
    private ImageButton backButton, downloadButton, deleteButton;
    private ViewPager viewPager;
    /**
     * Zero-based position into MediaList.items. It starts from the NOW_INDEX extra and then
     * follows page selection.
     */
    private int currentIndex;

    // 当前预览视频(下载时使用)
    private MediaItem currentItem;
    /**
     * Built on MediaList.items. deleteFromFtp removes entries from that list and then calls
     * refresh on this adapter.
     */
    private MediaAdapter adapter;

    // 下载弹窗
    private DownloadDialog downloadDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar and keeps the screen awake while videos are previewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.activity_remote_show_video);

        // Order matters: initViews creates adapter, which initListeners needs for its item
        // listener. initData then selects the start page and fills currentItem, which every button
        // handler reads.
        initViews();

        initListeners();

        initData();
    }

    private void initViews() {
        viewPager = findViewById(IdRes.remote_view_pager);
        pageIndexText = findViewById(IdRes.page_index);
        backButton = findViewById(IdRes.btn_back);
        RelativeLayout topBar = findViewById(IdRes.top_bar);
        RelativeLayout bottomBar = findViewById(IdRes.bottom_bar);
        downloadButton = findViewById(IdRes.btn_download);
        // currentIndex defaults to 0 when NOW_INDEX is absent. It must be a valid index into
        // MediaList.items, or the get in initData throws.
        deleteButton = findViewById(IdRes.btn_delete);

        // 获取预览索引
        currentIndex = getIntent().getIntExtra("NOW_INDEX", 0);

        // 预览
        adapter = new MediaAdapter(MediaList.items);
        viewPager.setAdapter(adapter);
    }

    private void initListeners() {

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下载 或 查看
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item already on the phone only gets the confirmation toast. Otherwise a fresh
                // progress dialog is shown, and downloadMedia feeds it through its progress
                // callback.
                if (currentItem.isDownloaded()) {
                    showDownloadedToast();
                } else {
                    // 开始下载
                    downloadDialog = new DownloadDialog(RemoteShowVideoActivity.this);
                    downloadDialog.show();

                    downloadMedia(currentItem);
                }
            }
        });

        // Deletion needs confirmation. Only the positive button calls deleteFromFtp, and the null
        // negative listener simply lets the dialog close.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowVideoActivity.this);

                builder.setTitle(StringIds.remote_delete_title);
                builder.setMessage(StringIds.remote_delete_message);

                builder.setPositiveButton(StringIds.remote_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFromFtp();
                    }
                });

                builder.setNegativeButton(StringIds.remote_cancel, null);

                builder.show();
            }
        });

        // 页码变化
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Repeats the state set in initData for every page the user settles on, so
                // download and delete act on the visible video.
                currentIndex = position;
                currentItem = MediaList.items.get(position);
                pageIndexText.setText(String.format("%s/%s", currentIndex + 1, MediaList.items.size()));

                // The icon tells whether the download button will start a transfer or only show
                // the downloaded toast.
                if (currentItem.isDownloaded()) {
                    downloadButton.setImageResource(IconRes.ic_downloaded);
                } else {
                    downloadButton.setImageResource(IconRes.ic_download);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 单击事件
        adapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onFileClick(View view, File file) {
                // The check uses currentItem's downloaded flag, while the file handed to
                // FileOpener is the one the adapter passed in. For a remote-only item an
                // information dialog appears, and its OK button does nothing beyond closing it.
                if (currentItem.isDownloaded()) {
                    // 用系统应用打开
                    FileOpener.open(RemoteShowVideoActivity.this, file);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowVideoActivity.this);
                    builder.setTitle(StringIds.not_downloaded_title);
                    builder.setMessage(StringIds.not_downloaded_message);
                    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
            }
        });

    }

    /**
     * Sets up the first page directly rather than waiting for onPageSelected. For example,
     * NOW_INDEX 0 with 4 items shows the first video and the text 1/4.
     */
    private void initData() {

        // 获取当前视频
        viewPager.setCurrentItem(currentIndex);
        currentItem = MediaList.items.get(currentIndex);
        pageIndexText.setText(String.format("%s/%s", currentIndex + 1, MediaList.items.size()));

        if (currentItem.isDownloaded()) {
            downloadButton.setImageResource(IconRes.ic_downloaded);
        } else {
            downloadButton.setImageResource(IconRes.ic_download);
        }
    }

    /**
     * 下载视频至手机
     */
    private void downloadMedia(final MediaItem item) {

        // Does nothing when no FTP manager is set.
        if (RemoteManager.ftpManager != null) {

            RemoteManager.ftpManager
                    .download(item.getRemotePath(), new FtpManager.DownloadListener() {

                        @Override
                        public void onProgress(int progress) {
                            // Each progress value goes straight to the dialog created by the
                            // download button.
                            downloadDialog.setProgress(progress);
                        }
                        @Override
                        public void onComplete(File localFile) {
                            VLog.logInfo("DOWNLOAD_COMPLETE");


                            // 更新本地路径，缩略图...
                            currentItem.setLocalFile(localFile);
                            // Marking the item downloaded changes what the download button and a
                            // file tap do next. The icon is switched here because onPageSelected
                            // does not run again for the page already shown.
                            currentItem.setDownloaded(true);
                            downloadButton.setImageResource(IconRes.ic_downloaded);

                            // 弹窗停止
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            // Clearing the field after dismissal lets the next download create its
                            // own dialog.
                            downloadDialog = null;

                            // Scanning the new local path afterwards makes the file visible to the
                            // system media store.
                            showDownloadedToast();

                            // 更新系统媒体资源库，相册将会立马显示
                            MediaFileUtils.scanMedia(currentItem.getLocalFile().getPath());
                        }

                        @Override
                        public void onError() {
                            // On failure the item keeps its not-downloaded state. The dialog is
                            // closed and a centered error toast is shown.
                            VLog.logInfo("DOWNLOAD_FAIL");
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            downloadDialog = null;

                            showMessage(StringIds.download_fail);
                        }
                    });
        }
    }

    /**
     * Asks the FTP manager to delete currentItem's remote file, then mirrors the outcome locally
     * inside the callback.
     */
    private void deleteFromFtp() {

        if (RemoteManager.ftpManager != null) {

            // Local copies and the list entry are removed only when the file is deleted on the
            // drone. Otherwise a failure message is shown.
            RemoteManager.ftpManager.deleteFile(currentItem.getRemotePath(), new FtpManager.DeleteCallback() {
                @Override
                public void onDeleted(boolean deleted) {

                    VLog.logInfos("先删除ftp上的", deleted);

                    // ftp文件已删除
                    if (deleted) {

                        // 若本地文件存在，删掉
                        if (currentItem.getLocalFile() != null) {
                            // Local and cache copies are each removed only when the item holds a
                            // reference to them; the boolean that delete returns is not checked.
                            currentItem.getLocalFile().delete();
                        }
                        // 若缓存对象存在，删掉
                        if (currentItem.getCacheFile() != null) {
                            currentItem.getCacheFile().delete();
                        }

                        // 从列表中删除
                        MediaList.items.remove(currentItem);

                        // 若已空，退出
                        if (MediaList.items.isEmpty()) {
                            // With nothing left to preview the page closes.
                            finish();
                        } else {
                            // ui更新
                            adapter.refresh();
                            // The pager stays at the same index, which now holds the item after
                            // the deleted one. For example, deleting index 1 of 3 leaves the
                            // former third item at index 1, and the text reads 2/2.
                            currentItem = MediaList.items.get(currentIndex);
                            pageIndexText.setText(String.format("%s/%s", currentIndex + 1, MediaList.items.size()));

                            if (currentItem.isDownloaded()) {
                                downloadButton.setImageResource(IconRes.ic_downloaded);
                            } else {
                                downloadButton.setImageResource(IconRes.ic_download);
                            }
                        }
                    } else {

                        // The remote file still exists, so the local copies and the list entry are
                        // left as they are.
                        showMessage(StringIds.remote_delete_fail);
                    }
                }
            });
        }

    }

    /**
     * 跳转预览页
     */
    public static void start(Context context, int currentIndex) {

        // Only the zero-based index travels in the Intent. The list itself is shared through
        // MediaList.items and must already be filled.
        Intent intent = new Intent(context, RemoteShowVideoActivity.class);
        intent.putExtra("NOW_INDEX", currentIndex);
        context.startActivity(intent);

    }

    /**
     * toast弹窗
     */
    private void showDownloadedToast() {

        // Shows the toast_download layout centered on screen. It is used after a finished download
        // and when the download button is tapped on an item that is already downloaded.
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(LayoutIds.toast_download, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    private void showMessage(int stringId) {

        // Takes a string resource id and places the toast in the center, like showDownloadedToast.
        Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
