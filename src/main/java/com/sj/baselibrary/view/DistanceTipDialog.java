/*
 * Shows a cancelable tip dialog whose title, subtitle, looping animation and arrow position follow
 * a numeric state from the caller, and closes itself once updates stop. The constructor picks the
 * animation pair from the active protocol and the compact flag. updateState redraws only when the
 * state changes, but it reschedules the automatic close on every call. show attaches the inflated
 * view to the dialog window without the default frame.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.baselibrary.model.ProtocolEnum;
import com.valdelix.baselibrary.utils.ViewUtils;

import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringIds;
import app.flight.DroneApplication;
import app.drone.alerts.AppSettings;

public class DistanceTipDialog
{
    private View contentView;
    private Handler handler;
    private Context context;
    private Dialog dialog;
    /**
     * Drawable used for state 3; animResLow is the one for state 4. Both are cast to
     * AnimationDrawable, so each resource must be an animation list.
     */
    private int animRes;
    private int animResLow;
    private boolean compact = false;
    private TextView distanceView;
    private TextView subtitleView;
    private TextView titleView;
    private ImageView animView;
    private ImageView arrowView;
    /**
     * Last state applied. It starts at 0, so a first call with state 0 counts as unchanged and
     * sets no text.
     */
    private int currentState;

    public DistanceTipDialog(Context context)
    {
        this(context, false);
    }

    public DistanceTipDialog(Context context, boolean compact)
    {
        this.context = context;
        this.compact = compact;
        // Bound to the looper of the constructing thread, so the auto-dismiss runs on that thread;
        // construct this on the UI thread.
        handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // Applied after create, so it overrides the builder setting and the back key can close
        // this dialog.
        dialog.setCancelable(true);
        contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutDistanceTip, null);
        animView = contentView.findViewById(ResourceIds.animImage);
        titleView = contentView.findViewById(ResourceIds.titleText);
        subtitleView = contentView.findViewById(ResourceIds.subtitleText);
        arrowView = contentView.findViewById(ResourceIds.arrowImage);
        distanceView = contentView.findViewById(ResourceIds.distanceText);
        if (DroneApplication.protocol == ProtocolEnum.HACK_FLY)
        {
            if (compact)
            {
                animRes = DrawableIds.drawableHackCompactAnim;
                animResLow = DrawableIds.drawableHackCompactLowAnim;
            }
            else
            {
                animRes = DrawableIds.drawableHackAnim;
                animResLow = DrawableIds.drawableHackLowAnim;
            }
        }
        else
        {
            animRes = DrawableIds.drawableDefaultAnim;
            animResLow = DrawableIds.drawableDefaultLowAnim;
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

    public void updateState(int state)
    {
        // Calls that repeat the current state skip the view work but still reach the dismiss
        // rescheduling below.
        if(currentState != state)
        {
            if(titleView != null && animView != null && subtitleView != null)
            {
                // Only states 3 and 4 change the texts and animation; any other new state updates
                // just the distance label and currentState.
                if(state == 3)
                {
                    titleView.setText(StringIds.titleState3);
                    subtitleView.setText(StringIds.subtitleState3);
                    animView.setBackgroundResource(animRes);
                    AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                    animationDrawable.start();
                    // In compact layouts state 3 leaves the arrow margin as it is, while state 4
                    // always resets it to 0. The negative 40 dp margin pulls the arrow up toward
                    // the view above it.
                    if(!compact)
                    {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                        linearParams.topMargin = ViewUtils.dpToPx(context, -40);
                    }
                    arrowView.invalidate();
                }
                else if(state == 4)
                {
                    titleView.setText(StringIds.titleState4);
                    subtitleView.setText(StringIds.subtitleState4);
                    animView.setBackgroundResource(animResLow);
                    AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                    animationDrawable.start();
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                    linearParams.topMargin = ViewUtils.dpToPx(context, 0);
                    arrowView.invalidate();
                }

                // 显示距离单位,5 对应英制单位
                int unit = AppSettings.getInstance().getUnit();
                // Both texts show the same one-metre distance, since 1 m is about 3.28 ft.
                if(unit == 5)
                    distanceView.setText("3.28ft");
                else
                    distanceView.setText("1m");

                currentState = state;
            }
        }
        // 两秒钟内没有再次更新则关闭对话框
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 2000L);
    }

    private Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dismissDialog();
        }
    };

    public void show()
    {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }
}
