/*
 * Builds an AlertDialog whose only content is a ProgressBar. Because of setCancelable(false), back
 * presses and taps outside leave it showing, so show and dismiss from the owner are the only way
 * to control it.
 */
package com.valdelix.videoeditor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinner shown while a list loads; it can't be cancelled, only dismissed by its owner.
 */
public class ProgressDialog2 {
    private final Dialog dialog;

    public ProgressDialog2(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
