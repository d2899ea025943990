/*
 * Displays a text file's contents and lets the user share it. Callers build the launch intent with
 * createIntent, which stores the path under "FILE_PATH". onCreate reads that path, reads the file
 * on a background thread through FileLogger.readLogFile, and hands the text back to the main
 * thread through the handler, which puts it into the TextView.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.ui.BaseActivity;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.File;

public class LookTextActivity extends BaseActivity {

    private TextView textView;
    private CustomButton shareButton;

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so handleMessage runs there and may touch the TextView.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Takes the text from msg.obj and ignores msg.what.
            textView.setText((String)msg.obj);
        }
    };

    public static Intent createIntent(Context context, String filePath){
        Intent intent = new Intent(context, LookTextActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();

        setContentView(LayoutRes.activityLookText);

        textView = findViewById(IdRes.textView);
        shareButton = findViewById(IdRes.lookTextShareButton);

        // The path must be present; a missing extra leaves the File constructor a null argument.
        final File file = new File(getIntent().getStringExtra("FILE_PATH"));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The intent flags, MIME type and provider authority are the same as in
                // LogListActivity's row tap.
                intent.setType("application/zip");
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(LookTextActivity.this, AppUtils.getPackageName() + ".fileProvider",file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "share"));
            }
        });

        // Reading happens off the main thread so a large log does not block the UI; the result is
        // only applied through the handler.
        Thread readThread = new Thread(){
            @Override
            public void run() {
                super.run();
                String content = FileLogger.readLogFile(file);
                Message msg = new Message();
                msg.obj = content;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };

        readThread.start();

    }

}
