/*
 * Full-screen pager over local videos whose list and start index arrive as the Intent extras
 * ALBUM_LIST and NOW_INDEX. The title shows the file name of currentItem, which page scrolling
 * updates and which the share, info and delete buttons use. Tapping the page toggles the top and
 * bottom bars with slide and fade animations, while tapping a file hands it to a system app
 * through FileOpener. Deleting removes the file and the adapter's entry. The back button and the
 * system back key both report result code 102.
 */
package com.bravetra.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import album.core.IdRes;
import album.core.LayoutIds;
import album.core.StringIds;
import album.core.adapter.FileOpener;
import album.core.adapter.MediaAdapter;
import album.core.dialog.MediaMenuDialog;
import album.core.model.AppConfig;
import album.core.model.MediaItem;
import app.cache.ShareHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 预览视频页
 */
public class ShowVideoActivity extends BaseActivity {

    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private ImageView backButton, shareButton;
    private TextView titleText;
    private ViewPager viewPager;
    private ImageView backgroundImage;

    /**
     * List from the ALBUM_LIST extra, shared by the adapter and the scroll listener's position
     * lookup.
     */
    private ArrayList<MediaItem> mediaList;

    private MediaAdapter adapter;
    /**
     * The video that share, info and delete act on. It starts at NOW_INDEX and is reassigned on
     * each scroll callback.
     */
    private MediaItem currentItem;
    private ImageButton infoButton, deleteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, which is why the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 指定语言
        if (AppConfig.locale != null) {
            // Done before setContentView so the layout picks up AppConfig.locale strings. It is
            // skipped when no locale is set.
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = AppConfig.locale;
            resources.updateConfiguration(config, dm);
        }

        setContentView(LayoutIds.activity_show_media);

        // 获取列表
        Intent intent = getIntent();
        // ALBUM_LIST and a valid NOW_INDEX are required: without them the get below fails.
        mediaList = (ArrayList<MediaItem>) intent.getSerializableExtra("ALBUM_LIST");
        int nowIndex = intent.getIntExtra("NOW_INDEX", 0);
        currentItem = mediaList.get(nowIndex);

        initViews();

        initListeners();

        // 显示文件名
        titleText.setText(currentItem.getLocalFile().getName());

        // Selects the start page once the adapter from initViews is attached.
        viewPager.setCurrentItem(nowIndex);
    }


    private void initViews() {
        viewPager = findViewById(IdRes.view_pager);
        topBar = findViewById(IdRes.top_bar);
        bottomBar = findViewById(IdRes.bottom_bar);

        backButton = findViewById(IdRes.btn_back);
        shareButton = findViewById(IdRes.btn_share);
        titleText = findViewById(IdRes.tv_title);
        backgroundImage = findViewById(IdRes.iv_background);

        infoButton = findViewById(IdRes.btn_info);
        deleteButton = findViewById(IdRes.btn_delete);

        // 视频预览
        adapter = new MediaAdapter(mediaList);
        viewPager.setAdapter(adapter);
    }

    private void initListeners() {

        // 页码变化
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on each scroll frame. Per the ViewPager contract, position is the first
                // page currently shown, so while dragging forward the title keeps the earlier name
                // until the next page is reached.
                currentItem = mediaList.get(position);
                String title = currentItem.getLocalFile().getName();
                titleText.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        adapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {

            // A tap outside the file toggles both bars, using the top bar's visibility to decide.
            @Override
            public void onItemClick(View view, int position) {
                // 更新导航栏，信息栏显示状态
                setBarsVisible(topBar.getVisibility() != View.VISIBLE);
            }

            @Override
            public void onFileClick(View view, File file) {
                // 用系统应用打开
                FileOpener.open(ShowVideoActivity.this, file);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the result code path with the system back key.
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareHelper.shareVideo(ShowVideoActivity.this, currentItem.getLocalFile());
            }
        });

        // 底部信息栏查看按钮
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 where the photo page passes 1, along with the current file.
                new MediaMenuDialog(ShowVideoActivity.this, 0, currentItem.getLocalFile()).show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowVideoActivity.this);
                builder.setMessage(StringIds.delete_video_message);
                builder.setPositiveButton(StringIds.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The list changes only after the file is actually deleted; a false return
                        // leaves everything as it was and shows a toast.
                        if (currentItem.getLocalFile().delete()) {

                            // Removes the entry from the adapter's list and redraws. When no items
                            // remain, the page closes without setting a result.
                            adapter.getItems().remove(currentItem);

                            if (adapter.getItems().size() <= 0) {
                                finish();
                            } else {
                                adapter.refresh();
                            }
                        } else {
                            showToast("Fall!");
                        }
                    }
                });

                // Cancel closes the dialog and leaves the file untouched.
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            }
        });


    }


    /**
     * 显示或隐藏顶部栏 bottomBar
     */
    private void setBarsVisible(boolean isVisible) {

        TranslateAnimation showTopBar;
        TranslateAnimation showBottomBar;
        ObjectAnimator backAnimator;

        // Show: the top bar slides down from -1.0 and the bottom bar up from 1.0 of its own height
        // to its place, and the background fades from alpha 0 to 1.
        if (isVisible) {

            showTopBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            showBottomBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            backAnimator = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0, 1.0f);

            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);

        } else {

            // Hide: the reverse slides and a fade from 1 to 0. Visibility is changed before the
            // animations are started.
            showTopBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

            showBottomBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

            backAnimator = ObjectAnimator.ofFloat(backgroundImage, "alpha", 1.0f, 0);

            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

        }

        // Fade 300 ms and slides 500 ms, all started at once.
        backAnimator.setDuration(300);
        showTopBar.setDuration(500);
        showBottomBar.setDuration(500);

        backAnimator.start();
        topBar.startAnimation(showTopBar);
        bottomBar.startAnimation(showBottomBar);
    }


    @Override
    public void onBackPressed() {
        // Result code 102 reaches the launching activity on every back exit.
        setResult(102);
        finish();
    }

}
