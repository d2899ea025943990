/*
 * Shows a cancelable dialog holding one status image, chosen at construction from the active
 * protocol and the compact flag. HACK_FLY has separate normal and compact images, while other
 * protocols share one. show attaches the inflated view to the dialog window without the default
 * frame.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sj.baselibrary.model.ProtocolEnum;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.flight.DroneApplication;

public class StatusImageDialog
{
    private View contentView;
    private Dialog dialog;
    private ImageView statusImage;

    public StatusImageDialog(Context context)
    {
        this(context, false);
    }

    public StatusImageDialog(Context context, boolean compact)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // Applied after create, so it overrides the builder setting and the back key can close
        // this dialog.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutStatusImage, null);
        statusImage = contentView.findViewById(ResourceIds.statusImage);
        if (DroneApplication.protocol == ProtocolEnum.HACK_FLY)
        {
            if (compact)
            {
                statusImage.setImageResource(DrawableIds.imageHackCompact);
            }
            else
            {
                statusImage.setImageResource(DrawableIds.imageHack);
            }
        }
        else
        {
            statusImage.setImageResource(DrawableIds.imageDefault);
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
