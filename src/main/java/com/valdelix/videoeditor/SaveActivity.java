/*
 * Runs the export of the EditorProject received from EditorActivity and shows its progress.
 * onCreate reads the project and builds the views with every button hidden. After 300 ms it starts
 * a VideoEditTask that reports back through the main-thread handler. Message 9008 gives the step
 * count, 9009 the progress within a step, 9002 completion with the output path, and 9001 failure.
 * Completion reveals back, share and done, and failure reveals back and done. Done returns 200,
 * which also closes EditorActivity.
 */
package com.valdelix.videoeditor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import album.core.adapter.FileOpener;

import com.bumptech.glide.Glide;
import com.valdelix.videoeditor.media.Logger;
import com.valdelix.videoeditor.media.VideoEditTask;
import com.valdelix.videoeditor.model.EditorProject;
import com.valdelix.videoeditor.model.TaskProgress;
import com.valdelix.videoeditor.widget.LoadingImageView;

import java.io.File;

/**
 * 保存导出 Activity
 */
public class SaveActivity extends AppCompatActivity {

    /**
     * 页面布局控件申明
     */
    private LoadingImageView loadingImage;
    private TextView statusText;
    private ImageButton backButton;
    private Button shareButton;
    private Button doneButton;

    /**
     * Set by message 9008; the 9009 arithmetic divides by it, so the count has to arrive before
     * any progress.
     */
    private int totalSteps;

    /**
     * 导出完成的视频路径
     */
    private String outputPath;

    /**
     * 要保存的作品数据
     */
    private EditorProject project;

    /**
     * 处理导出任务发回的消息
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9002:
                    //视频导出完成
                    outputPath = (String) msg.obj;
                    Logger.info("---完成---");
                    loadingImage.setProgress(100);
                    statusText.setTextColor(Color.GRAY);
                    statusText.setText(StringIds.save_complete);
                    backButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    break;
                case 9001:
                    //视频导出错误
                    Logger.info("---错误---");
                    statusText.setTextColor(Color.RED);
                    statusText.setText(StringIds.save_failed);
                    backButton.setVisibility(View.VISIBLE);
                    break;
                case 9009:
                    //所有阶段的总进度与回调
                    TaskProgress progress = (TaskProgress) msg.obj;
                    // Each step is an equal share of 100. With 4 steps, step is 25; step 2 at 60 %
                    // gives 25 * 1 + 0.25 * 60 = 40.
                    float step = 100 / (totalSteps * 1f);
                    int total = (int) (step * (progress.getStep() - 1) + step / 100 * progress.getProgress());
                    Logger.logInfo(progress.getStep(), progress.getStepName(), progress.getProgress(), total);
                    loadingImage.setProgress(total);
                    // Returns rather than breaks, so progress and step-count messages never reveal
                    // the done button.
                    return;
                case 9008:
                    //总进度
                    totalSteps = (int) msg.obj;
                    Logger.infoVarargs("STEP_COUNT", totalSteps);
                    return;
                default:
                    return;
            }

            // Reached only through the completion and failure cases.
            doneButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 事件监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // outputPath is set only by message 9002, and this button becomes visible only in
                // that case.
                FileOpener.open(SaveActivity.this, new File(outputPath));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 200 is the result EditorActivity checks for request 1001 before it finishes too.
                setResult(200);
                finish();
            }
        });
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        loadingImage = findViewById(ViewIds.loading_iv);
        statusText = findViewById(ViewIds.status_tv);
        backButton = findViewById(ViewIds.back_btn);
        shareButton = findViewById(ViewIds.share_btn);
        doneButton = findViewById(ViewIds.done_btn);

        // Hidden until the task reports completion or failure.
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        //用第一段视频作为加载图片
        Glide.with(this).load(project.getClips().get(0).getFile()).into(loadingImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //布局id
        setContentView(LayoutIds.activity_save);
        project = (EditorProject) getIntent().getSerializableExtra("SAVE_OPUS_BEAN");
        initViews();
        bindListeners();
        // The task receives this handler, so its messages arrive on the main thread. The start
        // itself runs 300 ms after onCreate and is dropped by onDestroy if still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new VideoEditTask(SaveActivity.this, project, handler).startEdit();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A start still pending and the export's later messages go with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
