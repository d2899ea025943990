package com.sj.baselibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;

import app.res.LayoutRes;
import app.res.ResourceIds;

/**
 * A full-screen dialog with a message and two buttons.
 */
public class LoadingDialog2 {
  private Dialog dialog;

  private View contentView;
  private TextView messageView;
  private View footer;
  private Button confirmButton;
  private Button cancelButton;

  private Activity activity;

  /**
   * The confirm button closes the dialog by default. The cancel button does nothing until
   * setCancelListener is called.
   */
  public LoadingDialog2(Activity activity){
    this.activity = activity;
    dialog = new AlertDialog.Builder(activity).create();
    // Must come before the dialog's content is set, which first happens in show().
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    contentView = LayoutInflater.from(activity).inflate(LayoutRes.layoutLoadingDialog2, null);
    messageView = contentView.findViewById(ResourceIds.resTitle);
    confirmButton = contentView.findViewById(ResourceIds.resDismiss);
    cancelButton = contentView.findViewById(ResourceIds.resAction);
    footer = contentView.findViewById(ResourceIds.resDivider);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * Hide the confirm button and the footer.
   */
  public void hideButtons(){
    // The cancel button stays visible.
    confirmButton.setVisibility(View.GONE);
    footer.setVisibility(View.GONE);
  }

  /**
   * Close the dialog if it is visible.
   */
  public void dismiss(){
    dialog.dismiss();
  }

  /**
   * Set the confirm button click action.
   *
   * @param listener The click action to respond to the user's tap on the confirm button.
   */
  public void setConfirmListener(View.OnClickListener listener){
    // Replaces the default listener that closes the dialog, so the new listener must call
    // dismiss() itself if the dialog should close.
    confirmButton.setOnClickListener(listener);
  }

  /**
   * Set the cancel button click action.
   *
   * @param listener The click action to respond to the user's tap on the cancel button.
   */
  public void setCancelListener(View.OnClickListener listener){
    cancelButton.setOnClickListener(listener);
  }

  /**
   * Set the text for the dialog message.
   *
   * @param message The dialog message.
   */
  public void setMessage(String message){
    messageView.setText(message);
  }

  /**
   * Show the dialog centered and sized to the full display.
   */
  public void show(){
    // show() comes first: the dialog builds its window and default layout there, and the later
    // setContentView replaces that layout with contentView.
    dialog.show();
    Window window = dialog.getWindow();
    // Clears the decor's padding so the content can reach the screen edges.
    window.getDecorView().setPadding(0, 0, 0, 0);
    window.setGravity(Gravity.CENTER);
    window.setContentView(contentView);

    // Removes the default dialog frame behind the content.
    window.setBackgroundDrawable(null);

    // Real metrics cover the whole display, including the system bar areas.
    WindowManager.LayoutParams lp = window.getAttributes();
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
      Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      Class displayClass;
      // getRealMetrics is not public on these platform versions, so it is looked up by reflection
      try {
        displayClass = Class.forName("android.view.Display");
        Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
        method.invoke(defaultDisplay, displayMetrics);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // If the reflective call fails, the metrics stay 0 and the window is sized 0 by 0.
      lp.width = displayMetrics.widthPixels;
      lp.height = displayMetrics.heightPixels;

    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

      lp.width = displayMetrics.widthPixels;
      lp.height = displayMetrics.heightPixels;
    }
    // Applied after show() so the new size takes effect on the visible window.
    dialog.getWindow().setAttributes(lp);
  }
}
