/*
 * Full-screen pager over MediaRepository.items, opened at the NOW_INDEX position. currentIndex and
 * currentPhoto track the visible page, set in onCreate and refreshed in onPageSelected, and the
 * download and delete buttons act on them. Both actions go through the static FtpManager held by
 * RemotePhotoFragment and do nothing when it is null. Their callbacks update the item, the list,
 * the counter and the download icon. Deletion removes the item from MediaRepository.items itself.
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

import app.video.R;
import album.core.model.AppConfig;
import album.core.model.MediaItem;
import album.core.dialog.DownloadDialog;
import app.ftp.FtpManager;
import app.video.list.RemotePhotoFragment;
import app.video.media.MediaRepository;
import album.core.adapter.PhotoAdapter;

import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.File;

/**
 * 远程播放内存卡的图片
 */
public class RemoteShowPhotoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView counterView;
    private ImageButton backButton;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private PhotoAdapter pagerAdapter;
    private int currentIndex;
    private MediaItem currentPhoto;
    private DownloadDialog downloadDialog;

    /**
     * The index must lie within MediaRepository.items, since onCreate reads that entry directly
     * without a bounds check.
     */
    public static void start(Context context,int nowIndex){
        Intent intent = new Intent(context, RemoteShowPhotoActivity.class);
        intent.putExtra("NOW_INDEX",nowIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置窗口全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        setContentView(R.layout.activity_remote_show_photo);

        viewPager = findViewById(R.id.photo_pager);
        counterView = findViewById(R.id.tv_counter);
        backButton = findViewById(R.id.back_button);
        RelativeLayout topBar = findViewById(R.id.rel_media_top);
        RelativeLayout bottomBar = findViewById(R.id.bottom_panel);
        downloadButton = findViewById(R.id.btn_download);
        deleteButton = findViewById(R.id.btn_delete);

        // Defaults to the first photo when the extra is missing.
        currentIndex = getIntent().getIntExtra("NOW_INDEX",0);
        // The adapter is given MediaRepository.items, the same list deleteRemotePhoto removes from
        // before calling notifyDataSetChanged.
        pagerAdapter = new PhotoAdapter(MediaRepository.items);
        viewPager.setAdapter(pagerAdapter);

        initListeners();
        viewPager.setCurrentItem(currentIndex);
        // The current photo, counter and icon are set here directly rather than left to
        // onPageSelected.
        currentPhoto = MediaRepository.items.get(currentIndex);
        // The counter is one-based: index 2 of 5 items shows "3/5". The same refresh appears in
        // onPageSelected() and after a delete, so keep the three in step.
        counterView.setText(String.format("%s/%s", currentIndex + 1, MediaRepository.items.size()));
        if (currentPhoto.isDownloaded()) {
            downloadButton.setImageResource(R.drawable.ic_downloaded);
        } else {
            downloadButton.setImageResource(R.drawable.ic_download);
        }
    }
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already downloaded photo only gets the toast. Otherwise a fresh progress
                // dialog is kept in the field so the download callbacks can update and dismiss it.
                if (currentPhoto.isDownloaded()) {
                    showDownloadedToast();
                } else {
                    downloadDialog = new DownloadDialog(RemoteShowPhotoActivity.this);
                    downloadDialog.show();
                    downloadPhoto(currentPhoto);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.notifyDataSetChanged();
                AlertDialog.Builder builder = new AlertDialog.Builder(RemoteShowPhotoActivity.this);
                builder.setTitle(R.string.confirm_delete);
                builder.setMessage(R.string.delete_file);
                // Only the positive button deletes; the negative one has no listener and just
                // closes the dialog.
                builder.setPositiveButton(R.string.dlg_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRemotePhoto();
                    }
                });
                builder.setNegativeButton( R.string.dlg_cancel, null);
                builder.show();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex and currentPhoto in step with the visible page, since the
                // buttons act on them and not on the pager directly.
                currentIndex = position;
                currentPhoto = MediaRepository.items.get(position);
                counterView.setText(String.format("%s/%s", position + 1, MediaRepository.items.size()));
                if (currentPhoto.isDownloaded()) {
                    downloadButton.setImageResource(R.drawable.ic_downloaded);
                } else {
                    downloadButton.setImageResource(R.drawable.ic_download);
                }
            }
        });
    }
    /**
     * Runs only after the user confirms the dialog, and does nothing without an FtpManager from
     * RemotePhotoFragment. The photo is deleted on the drone by its remote name.
     */
    private void deleteRemotePhoto() {
        // Despite its name this is the item's local file. Its name is also used to find the copy
        // under AppConfig.mediaPath.
        final File remoteFile = currentPhoto.getLocalFile();
        FtpManager ftpManager = RemotePhotoFragment.ftpManager;
        if (ftpManager != null) {
            ftpManager.deleteFile(currentPhoto.getRemotePath(), new FtpManager.DeleteCallback() {
                @Override
                public void onDeleted(boolean deleted) {
                    VLog.logPlain("先删除ftp上的", deleted);
                    // Local files are removed only after the server reports success, so a failed
                    // remote delete leaves the files and the list untouched and shows a toast
                    // instead.
                    if (deleted) {
                        remoteFile.delete();
                        if (currentPhoto.isDownloaded()) {
                            File localFile = new File(AppConfig.mediaPath, remoteFile.getName());
                            if (localFile.exists()) {
                                localFile.delete();
                            }
                        }
                        MediaRepository.items.remove(currentPhoto);
                        // With no photos left the screen closes, returning before the pager or the
                        // list is read again.
                        if (MediaRepository.items.isEmpty()) {
                            finish();
                            return;
                        }
                        pagerAdapter.notifyDataSetChanged();
                        // currentIndex is kept, so the next photo slides into the same position.
                        // Deleting index 2 of 5 leaves 4 items, shows the former index 3 photo,
                        // and the counter reads "3/4".
                        currentPhoto = MediaRepository.items.get(currentIndex);
                        counterView.setText(String.format("%s/%s", currentIndex + 1, MediaRepository.items.size()));
                        if (currentPhoto.isDownloaded()) {
                            downloadButton.setImageResource(R.drawable.ic_downloaded);
                        } else {
                            downloadButton.setImageResource(R.drawable.ic_download);
                        }
                    } else {
                        showToast(R.string.file_loss);
                    }
                }
            });
        }
    }

    private void downloadPhoto(MediaItem photo) {
        FtpManager ftpManager = RemotePhotoFragment.ftpManager;
        if (ftpManager != null) {
            ftpManager.download(photo.getRemotePath(), new FtpManager.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    // Progress values are passed to the dialog as received.
                    downloadDialog.setProgress(progress);
                }

                @Override
                public void onComplete(File file) {
                    VLog.logInfo("DOWNLOAD_COMPLETE");
                    // Recording the file and the flag makes a later tap on download only show the
                    // toast, and lets deleteRemotePhoto find the local copy.
                    currentPhoto.setLocalFile(file);
                    currentPhoto.setDownloaded(true);
                    downloadButton.setImageResource(R.drawable.ic_downloaded);
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // Cleared after dismissal so a finished download does not keep a reference to
                    // the old dialog.
                    downloadDialog = null;
                    showDownloadedToast();
                    MediaFileUtils.scanMedia(currentPhoto.getLocalFile().getPath());
                }

                @Override
                public void onError() {
                    // On failure the item's downloaded flag is left unchanged, so the next tap
                    // starts a new download.
                    VLog.logInfo("DOWNLOAD_FAIL");
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    downloadDialog = null;
                    showToast(R.string.download_failed);
                }
            });
        }
    }

    /**
     * Uses a custom layout instead of plain text, centered on screen. Both a completed download
     * and a tap on an already downloaded photo show it.
     */
    private void showDownloadedToast() {
        Toast toast = new Toast(RemoteShowPhotoActivity.this);
        toast.setView(LayoutInflater.from(RemoteShowPhotoActivity.this).inflate(R.layout.toast_downloaded, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Takes a string resource id and shows it centered for a short time.
     */
    private void showToast(int text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
