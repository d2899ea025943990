/*
 * Presents remote media as two text tabs over one container, plus a back button that only finishes
 * the activity. A tab click restyles both labels, marking the clicked one as selected, and passes
 * the clicked view's id to showTab, which runs every swap as a single fragment transaction.
 * Fragments are reused through the fields and through the "photo" and "video" tags, and the second
 * tab is shown when the activity opens.
 */
package com.bravetra.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.video.R;
import app.video.list.BaseFragment;
import app.video.list.RemoteManager;
import app.video.list.RemotePhotoFragment;

/**
 * Switches between two remote fragments in R.id.root_container. tv_tab_second maps to
 * RemotePhotoFragment, held in photoFragment, and tv_tab_first maps to RemoteManager, held in
 * videoFragment.
 */
public class RemoteMediaActivity extends AppCompatActivity {

    private RemotePhotoFragment photoFragment;
    private RemoteManager videoFragment;
    private TextView videoTabView;
    private TextView photoTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置窗口全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        setContentView(R.layout.activity_remote_media);
        videoTabView = findViewById(R.id.tv_tab_first);
        photoTabView = findViewById(R.id.tv_tab_second);

        videoTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler styles the other tab as unselected and then the clicked one as
                // selected, so only the last clicked label is highlighted.
                photoTabView.setTextColor(Color.parseColor("#66FFFFFF"));
                photoTabView.setBackgroundColor(Color.TRANSPARENT);
                videoTabView.setTextColor(Color.WHITE);
                videoTabView.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                showTab(v.getId());
            }
        });
        photoTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoTabView.setTextColor(Color.parseColor("#66FFFFFF"));
                videoTabView.setBackgroundColor(Color.TRANSPARENT);
                photoTabView.setTextColor(Color.WHITE);
                photoTabView.setBackgroundColor(Color.parseColor("#FF2A2A2A"));
                showTab(v.getId());
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A recreated activity takes back the tabs its fragment manager restored.
        photoFragment = (RemotePhotoFragment) getSupportFragmentManager().findFragmentByTag("photo");
        videoFragment = (RemoteManager) getSupportFragmentManager().findFragmentByTag("video");
        // Opens on the second tab without a click, so its label styling at start comes from the
        // layout alone.
        showTab(R.id.tv_tab_second);

    }

    /**
     * Each fragment is created on first selection and reused afterward. hideFragments runs first
     * on the same transaction, so every existing fragment is hidden before the chosen one is
     * handled. An id matching neither tab leaves only those calls.
     */
    private void showTab(int showTabId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding also covers the fragment about to be shown. The later show call in the same
        // transaction makes it visible again, so the order of these operations matters.
        hideFragments(transaction);
        BaseFragment fragment;
        if (showTabId == R.id.tv_tab_second) {
            if (photoFragment != null) {
                fragment = photoFragment;
                transaction.show(fragment);
            } else {
                photoFragment = new RemotePhotoFragment();
                fragment = photoFragment;
                // The tag must match the findFragmentByTag lookup in onCreate, or a restored
                // fragment would not be found and a second copy would be added.
                transaction.add(R.id.root_container, fragment, "photo");
            }

        } else if (showTabId == R.id.tv_tab_first) {
            if (videoFragment != null) {
                fragment = videoFragment;
                transaction.show(fragment);
            } else {
                videoFragment = new RemoteManager();
                fragment = videoFragment;
                transaction.add(R.id.root_container, fragment, "video");
            }

        }
        // One commit carries the hides and the show or add, so they take effect together.
        transaction.commit();
    }

    /**
     * Skips a fragment not yet created or restored, so the first call, before either exists, hides
     * nothing.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
    }

}
