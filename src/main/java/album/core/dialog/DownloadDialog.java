/*
 * Shows a dialog that cannot be cancelled, with a percent text and a horizontal bar built in code.
 * The caller pushes values from 0 to 100 through setProgress and dismisses the dialog itself.
 */
package album.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelix.macrochip.ruko.drone.R;

/**
 * Progress of a download from the drone, in percent.
 */
public class DownloadDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadDialog(Activity activity) {
        super(activity);
        // Back presses and outside taps can't close it, so its owner must dismiss it when the
        // download ends or fails.
        setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        progressText = new TextView(activity);
        progressText.setText(activity.getString(R.string.album_downloading, 0));
        content.addView(progressText);
        // This style attribute makes a horizontal bar instead of a spinner. A max of 100 lets
        // setProgress take percents directly, so 45 fills 45 of 100.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Updates both views, so it has to be called on the UI thread.
        progressText.setText(getContext().getString(R.string.album_downloading, progress));
    }
}
