/*
 * Shows a non-cancelable progress dialog that counts up once a second on the main thread and sends
 * a fixed five-byte packet through DroneApplication on each tick. showCountdown resets the bar to
 * 0 and starts a self-rescheduling tick. When the bar is full, the tick closes the dialog and
 * shows a finish toast and alert. dismissDialog stops the ticking, and showErrorMessage stops it
 * early for some codes.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.flight.DroneApplication;

public class CountdownDialog
{
    private View contentView;
    private Context context;
    private Dialog dialog;
    private Handler handler;
    private ProgressBar progressBar;

    public CountdownDialog(Context context)
    {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutCountdown, null);
        progressBar = contentView.findViewById(ResourceIds.progressBar);
        // With one step per second, 180 steps make the countdown last about three minutes: the
        // packet is sent 180 times, and the finish message appears on the 181st run.
        progressBar.setMax(180);
        // Bound to the main looper so the ticks update the progress bar and open dialogs on the UI
        // thread, whichever thread calls showCountdown.
        handler = new Handler(Looper.getMainLooper());
    }

    public void dismissDialog()
    {
        // Removing the pending tick is what stops the countdown; without it, ticks would keep
        // sending packets and later show the finish alert after the dialog is gone.
        handler.removeCallbacks(tickRunnable);
        dialog.dismiss();
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    public void showErrorMessage(int errorCode)
    {
        // Codes 3 and 5 end the countdown and show both a toast and an alert. Code 4 only shows a
        // toast and leaves the countdown running. Codes 0, 2 and any other value do nothing.
        switch(errorCode)
        {
            case 0:
            {
                // ignore
                break;
            }
            case 2:
            {
                // ignore
                break;
            }
            case 3:
            {
                dismissDialog();
                Toast.makeText(context, StringIds.msgError3, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context).setMessage(StringIds.msgError3).show();
                break;
            }
            case 4:
            {
                Toast.makeText(context, StringIds.msgError4, Toast.LENGTH_SHORT).show();
                break;
            }
            case 5:
            {
                dismissDialog();
                Toast.makeText(context, StringIds.msgError5, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context).setMessage(StringIds.msgError5).show();
                break;
            }
        }
    }

    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(progressBar.getProgress() >= progressBar.getMax())
            {
                // Time is UP
                dismissDialog();
                Toast.makeText(context, StringIds.msgCountdownDone, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context).setMessage(StringIds.msgCountdownDone).show();
            }
            else
            {
                // Send command every second
                byte[] bytesPing = new byte[]{ (byte)0xFF, 'S', 'T', (byte)0x0F, (byte)0x01 };
                DroneApplication.getInstance().sendPacket(bytesPing);
                // Tick
                progressBar.setProgress(progressBar.getProgress() + 1);
                // Posting this same runnable again forms the one-second chain; it ends only when
                // the bar is full or dismissDialog removes it.
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public void showCountdown()
    {
        dialog.show();
        // Set after show() because the AlertDialog builds its own content on first show, which
        // would replace a view set earlier; the null background drops the default dialog frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
        progressBar.setProgress(0);
        // Clearing any pending tick before posting keeps a repeated call from running two chains
        // at double speed.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }
}
