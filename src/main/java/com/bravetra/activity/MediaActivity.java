/*
 * Hosts a two-page pager of photo and video list fragments under a tab strip, with back,
 * edit-toggle and optional remote buttons. The edit toggle only hands the new state and the
 * current page to CacheRegistry. The visible switch into and out of edit mode happens in
 * onStateChanged, the StateListener callback, for which the activity is registered from onCreate
 * until onDestroy. While editing, the EditPanel calls selectAll, share and delete, and each
 * forwards to the fragment on the current page.
 */
package com.bravetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.video.R;
import app.cache.CacheRegistry;
import album.core.model.AppConfig;
import app.video.dialog.EditPanel;
import app.video.list.PhotoListFragment;
import app.video.list.VideoListFragment;
import app.listener.StateListener;

import com.bravetra.view.CustomViewPager;
import com.bravetra.view.NavigationTabStrip;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

public class MediaActivity extends BaseActivity implements StateListener, EditPanel.Listener {

    private NavigationTabStrip tabStrip;
    private CustomViewPager viewPager;
    private ImageButton editToggleButton;
    private ImageView backButton;
    private ImageButton remoteButton;
    private PhotoListFragment photoFragment;
    private VideoListFragment videoFragment;
    private EditPanel editPanel;
    private String returnActivity;

    /**
     * The return class travels as its name so onBackPressed can rebuild it with Class.forName.
     * Passing null leaves RETURN_ACTIVITY out, and back then only finishes.
     */
    public static Intent createIntent(Context context, Class<? extends Activity> returnActivityClass, String mediaPath) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("MEDIA_PATH", mediaPath);
        if (returnActivityClass != null) {
            intent.putExtra("RETURN_ACTIVITY", returnActivityClass.getName());
        }
        return intent;
    }

    /**
     * Same intent with no return activity, so back just finishes this screen.
     */
    public static Intent createIntentForPath(Context context, String mediaPath) {
        return createIntent(context, null, mediaPath);
    }

    /**
     * Must run after initViews, since each listener dereferences a view field that initViews
     * fills.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Boolean edit state, and initViews seeds it with false before
                // any click can arrive. The icon is not changed here, and onStateChanged writes
                // the tag again when the state comes back.
                boolean newState = !(boolean) editToggleButton.getTag();
                editToggleButton.setTag(newState);
                // 0 = photo page, 1 = video page
                CacheRegistry.dispatchState(viewPager.getCurrentItem() == 0 ? 0 : 1, newState);
            }
        });

        remoteButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Opens the remote browser with no extras. The button is visible only when
                // AppConfig.remoteEnabled was true during initViews.
                Intent intent = new Intent(MediaActivity.this, RemoteMediaActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        tabStrip = findViewById(R.id.tab_strip);
        tabStrip.setTitles(new int[]{R.string.tab_photo, R.string.tab_video});

        viewPager = findViewById(R.id.view_pager);
        editToggleButton = findViewById(R.id.btn_edit_toggle);
        editToggleButton.setTag(false);
        backButton = findViewById(R.id.back_button);

        remoteButton = findViewById(R.id.btn_remote);
        // Read once here, so a later change to the flag does not show or hide the button until the
        // activity is created again.
        if (AppConfig.remoteEnabled){
            remoteButton.setVisibility(View.VISIBLE);
        }else {
            remoteButton.setVisibility(View.GONE);
        }

        // getCount() returns 2 and getItem() covers positions 0 and 1. Each fragment is created once and kept
        // in a field, because selectAll, share and delete call it directly. A recreated activity
        // gets back the fragments the manager restored, without getItem, from instantiateItem.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        if (photoFragment == null) {
                            photoFragment = new PhotoListFragment();
                        }
                        return photoFragment;
                    case 1:
                        if (videoFragment == null) {
                            videoFragment = new VideoListFragment();
                        }
                        return videoFragment;
                    default:
                        return null;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    photoFragment = (PhotoListFragment) fragment;
                } else {
                    videoFragment = (VideoListFragment) fragment;
                }
                return fragment;
            }
        });

        tabStrip.setViewPager(viewPager, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature requests have to come before setContentView, which is why the window
        // setup leads onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置窗口全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        Intent intent = getIntent();
        // AppConfig.mediaPath is static and shared, and each creation overwrites it, with null
        // when the extra is absent. RemoteShowPhotoActivity reads it to find local copies to
        // delete.
        AppConfig.mediaPath = intent.getStringExtra("MEDIA_PATH");
        returnActivity = intent.getStringExtra("RETURN_ACTIVITY");

        // The locale is applied before setContentView so the inflated layout and tab titles use
        // the configured language.
        if (AppConfig.locale != null) {
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            final Configuration config = getResources().getConfiguration();
            config.locale = AppConfig.locale;
            getResources().updateConfiguration(config, dm);
        }

        setContentView(R.layout.activity_media);

        initViews();
        initListeners();
        CacheRegistry.addListener(this);
        VLog.logInfo("--onCreate--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call made in onCreate.
        CacheRegistry.removeListener(this);
    }

    @Override
    public void onStateChanged(int type, boolean isEditing) {
        // The type argument is not used, and later actions reach the fragment of the current page
        // alone. Entering edit mode creates the panel once and reuses it. It then shows the panel,
        // swaps the icon to the done mark and pads the pager bottom by 52 dp so the list stays
        // above the panel.
        if (isEditing) {
            if (editPanel == null) {
                editPanel = new EditPanel();
                editPanel.setListener(this);
            }
            editPanel.show(getSupportFragmentManager(), "edit");
            editToggleButton.setImageResource(R.drawable.ic_done_green);
            viewPager.setPadding(0, 0, 0, dpToPx(52));
        } else {
            editToggleButton.setImageResource(R.drawable.ic_edit);
            editPanel.dismiss();
            viewPager.setPadding(0, 0, 0, 0); // 重置padding
        }

        // The tag is rewritten so the toggle's next click flips from this state, whatever
        // dispatched it. Paging and tabs are locked while editing so the current page, which
        // selectAll, share and delete depend on, cannot change mid-edit.
        editToggleButton.setTag(isEditing);
        viewPager.setPagingEnabled(!isEditing);
        tabStrip.setEnabled(!isEditing);
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero. For example, 52 dp
     * at density 2.75 gives 143.0, returned as 143.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void selectAll(boolean isSelect) {
        // Any page other than 0 is treated as the video page. A fragment is null only until getItem()
        // first creates it, and until then the action is skipped.
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) photoFragment.selectAll(isSelect);
        } else {
            if (videoFragment != null) videoFragment.selectAll(isSelect);
        }
    }

    @Override
    public void share() {
        // Routed by the current page the same way as selectAll.
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) photoFragment.shareSelected();
        } else {
            if (videoFragment != null) videoFragment.shareSelected();
        }
    }

    @Override
    public void delete() {
        if (viewPager.getCurrentItem() == 0) {
            if (photoFragment != null) photoFragment.deleteSelected();
        } else {
            if (videoFragment != null) videoFragment.deleteSelected();
        }
    }

    @Override
    public void onBackPressed() {
        // When a return activity name was passed, that activity is started before this one
        // finishes. If its class cannot be loaded, the error is printed and the screen still
        // finishes.
        if (!ByteUtils.isEmpty(returnActivity)) {
            try {
                Class<?> cls = Class.forName(returnActivity);
                Intent outIntent = new Intent(MediaActivity.this, cls);
                startActivity(outIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

}
