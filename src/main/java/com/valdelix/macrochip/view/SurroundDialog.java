/*
 * Builds a cancelable dialog around an inflated layout with two seek bars that set the public
 * static altitude and radius values, each shown in metres beside its bar. The bars are offset, so
 * progress 0 maps to 15 for altitude and to 5 for radius. Both statics are shared by every
 * instance and outlive each dialog, and the constructor seeds each bar from them, so a new dialog
 * reopens at the last chosen setting. Callers attach the slide view's unlock listener and call
 * show; the cancel button and dismiss both close the dialog.
 */
package com.valdelix.macrochip.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.ruko.drone.R;

public class SurroundDialog {

    private Dialog dialog;
    private View contentView;
    private SlideUnLockView slideView;

    private TextView altitudeText;
    private SeekBar altitudeSeekBar;

    private SeekBar radiusSeekBar;
    private TextView radiusText;

    // 进度条的 0 对应 15m
    public static int altitude = 15;
    // 进度条的 0 对应 5m
    public static int radius = 5;

    private Button cancelButton;

    public SurroundDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        dialog = builder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_surround, null);
        altitudeSeekBar = contentView.findViewById(R.id.altitude_sb);
        // Inverse of the listener's mapping: altitude 20 gives progress 5, so the bar reopens
        // where it was left.
        altitudeSeekBar.setProgress(altitude - 15);
        altitudeText = contentView.findViewById(R.id.altitude_tv);
        altitudeText.setText(String.format("%sm", altitude));

        radiusSeekBar = contentView.findViewById(R.id.radius_sb);
        // Same offset as the radius listener: radius 8 gives progress 3.
        radiusSeekBar.setProgress(radius - 5);
        radiusText = contentView.findViewById(R.id.radius_tv);
        radiusText.setText(String.format("%sm", radius));

        slideView = contentView.findViewById(R.id.slide_view);
        cancelButton = contentView.findViewById(R.id.cancel_btn);

        altitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the shared static on every change, whether from a drag or from
                // setProgress. Progress 10 stores 25 and shows "25m".
                altitude = progress + 15;
                altitudeText.setText(String.format("%sm", altitude));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 3 stores 8 and shows "8m".
                radius = progress + 5;
                radiusText.setText(String.format("%sm", radius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The listener is stored on slideView itself, so it can be attached before or after show.
     */
    public void setUnlockListener(SlideUnLockView.OnUnLockListener listener) {
        slideView.setOnUnLockListener(listener);
    }

    public void show() {
        dialog.show();
        // The content is put on the window after show() because an AlertDialog builds its own
        // layout the first time it is shown, which would replace content set earlier. Clearing the
        // background then leaves only the inflated layout's own drawing.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }
}
