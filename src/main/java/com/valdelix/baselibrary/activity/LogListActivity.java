/*
 * Shows the log files from FileLogger.listLogFiles as a list, built 1.5 seconds after the screen
 * opens. Tapping a row shares that file through a chooser, and long-pressing opens it in
 * LookTextActivity, behind a password dialog when ConfigureInfo.LOG_SHOW_PASSWORD is set. A
 * delete-all button, hidden unless ConfigureInfo.LOG_SHOW_DELETE_ALL is set, deletes every listed
 * file after confirmation and closes the screen.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.common.base.StringRes;
import app.ui.BaseActivity;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.widgets.PasswordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogListActivity extends BaseActivity {

    private Button deleteAllButton;
    private RecyclerView logList;

    private File[] logFiles;

    /**
     * The whole screen is built inside this handler rather than in onCreate, so the layout, list
     * and button exist only after the delayed message arrives; until then the activity has no
     * content view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setContentView(LayoutRes.activityLogList);

            deleteAllButton = findViewById(IdRes.deleteAllButton);
            logList = findViewById(IdRes.logRecycler);

            logList.setLayoutManager(new LinearLayoutManager(asContext()));
            // The same array feeds both the adapter and the delete-all loop, so deletion removes
            // exactly the files that were listed at build time, not any created later.
            logFiles = FileLogger.listLogFiles();
            logList.setAdapter(new LogAdapter(logFiles));

            if (!ConfigureInfo.LOG_SHOW_DELETE_ALL) {
                deleteAllButton.setVisibility(View.GONE);
            }

            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(asContext());
                    builder.setMessage(StringRes.deleteAllMessage)
                            .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each delete result is ignored. The activity then closes
                                    // rather than refreshing the list, so the adapter never shows
                                    // files that have already been removed.
                                    for (File file : logFiles) {
                                        file.delete();
                                    }
                                    finish();
                                }
                            });
                    builder.show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Triggers the handler above after 1500 ms, with what = 0, which the handler does not
        // check.
        handler.sendEmptyMessageDelayed(0,1500);

    }

    /**
     * Adapter over a fixed array; it is never told of changes, so the row count stays at the array
     * length for the activity's life.
     */
    class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {

        private File[] files;

        public LogAdapter(File[] files) {
            this.files = files;
        }

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(asContext()).inflate(LayoutRes.itemLog, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            final File file = files[position];
            // replace removes every occurrence of the extension text, not only a trailing one, to
            // form the label.
            String fileName = file.getName().replace(FileLogger.fileExtension, "");
            holder.fileName.setText(fileName);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content Uri; the MIME type is
                    // set to zip whatever the file holds.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("application/zip");
                    Uri uri = null;
                    // From Android M up, the file is served through the FileProvider whose
                    // authority is the package name plus ".fileProvider"; that provider must be
                    // declared for this call to succeed. Older versions get a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        uri = FileProvider.getUriForFile(LogListActivity.this, AppUtils.getPackageName() + ".fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "share"));
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (ConfigureInfo.LOG_SHOW_PASSWORD) {
                        PasswordDialog dialog = new PasswordDialog(asContext());
                        dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                // The expected password is today's two-digit month followed by the
                                // two-digit day, in the device's time zone. A wrong entry does
                                // nothing, and the dialog's own handling decides what the user
                                // sees.
                                SimpleDateFormat sdf = new SimpleDateFormat("MMdd", Locale.ENGLISH);
                                String result = sdf.format(new Date());
                                if (result.equals(password)) {
                                    startActivity(LookTextActivity.createIntent(asContext(), file.getPath()));
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        startActivity(LookTextActivity.createIntent(asContext(), file.getPath()));
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        class LogViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView fileName;

            public LogViewHolder(View itemView) {
                super(itemView);
                this.fileName = itemView.findViewById(IdRes.logFileName);
                this.rootView = itemView;
            }
        }
    }

}
