/*
 * Helpers shared by activities: fullscreen window setup, toasts, and starting another activity by
 * class.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public Context asContext() {
        return this;
    }

    /**
     * requestWindowFeature only works before content is set, so call this in onCreate ahead of
     * setContentView, as PlayerActivity does.
     */
    public void setupFullscreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showToast(int resId) {
        this.showToast(this.getString(resId));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an explicit intent with no extras or flags.
     */
    public void openActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        this.startActivity(intent);
    }
}
