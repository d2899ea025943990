/*
 * Shows a non-cancelable loading dialog with a looping animation, plus a hint line whose
 * visibility is fixed when the dialog is constructed. The animation starts in the constructor, and
 * show attaches the inflated view to the dialog window without the default frame.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.flight.DroneApplication;

public class LoadingDialog
{
    private View contentView;
    private Dialog dialog;
    private ImageView animView;
    private TextView hintView;

    public LoadingDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutLoading, null);
        animView = contentView.findViewById(ResourceIds.animImage);
        TextView titleView = contentView.findViewById(ResourceIds.titleText);
        TextView subtitleView = contentView.findViewById(ResourceIds.subtitleText);
        hintView = contentView.findViewById(ResourceIds.hintText);
        // The cast requires the animImage background in this layout to be an animation list; it is
        // started here, before the dialog is ever shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
        animationDrawable.start();

        // Read once here. A relay reported later does not change an existing dialog.
        if(DroneApplication.isRelaySupported())
        {
            hintView.setVisibility(View.VISIBLE);
        }
        else
        {
            hintView.setVisibility(View.GONE);
        }
    }

    public void dismissDialog()
    {
        dialog.dismiss();
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

        public void show()
    {
        dialog.show();
        // Set after show() because the AlertDialog builds its own content on first show, which
        // would otherwise replace this view.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }
}
