package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public Context asContext() {
        return this;
    }

    public void setupFullscreen() {
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().addFlags(128);
    }

    public void showToast(int resId) {
        this.showToast(this.getString(resId));
    }

    public void showToast(String text) {
        this.asContext();
        Toast.makeText(this, text, 0).show();
    }

    public void openActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        this.startActivity(intent);
    }
}
