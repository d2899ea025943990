package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ResourceIds;

import com.valdelix.baselibrary.widgets.SlideUnLockView;

/**
 * A non-cancelable dialog with a slide-to-unlock control.
 */
public class SlideUnlockDialog {
  private View contentView;

  private Dialog dialog;
  private ImageView iconView;
  private TextView titleView;
  private TextView hintView;
  private Button cancelButton;
  private SlideUnLockView slider;
  private Context context;

  public SlideUnlockDialog(Context context){
    this.context = context;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Not cancelable, so the back key and outside taps do not close it. Only the cancel button or
    // dismiss() does.
    builder.setCancelable(false);
    dialog = builder.create();
    // The views are inflated here, so every setter works before show().
    contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutSlideUnlock, null);

    iconView = contentView.findViewById(ResourceIds.resIcon);
    // The icon stays hidden until setIcon is called.
    iconView.setVisibility(View.GONE);
    titleView = contentView.findViewById(ResourceIds.resTitle);
    hintView = contentView.findViewById(ResourceIds.resHint);
    slider = contentView.findViewById(ResourceIds.resSlider);
    cancelButton = contentView.findViewById(ResourceIds.resDismiss);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * Close the dialog if it is shown.
   */
  public void dismiss(){
    this.dialog.dismiss();
  }

  /**
   * Display an icon on the dialog.
   * @param res The icon resource ID.
   */
  public void setIcon(int res){
    iconView.setVisibility(View.VISIBLE);
    iconView.setImageResource(res);
  }

  /**
   * Set the hint for the slide dialog.
   * @param res The string resource containing the hint.
   */
  public void setHintRes(int res){
    hintView.setText(res);
  }

  /**
   * Set the slide unlock listener.
   * @param listener The listener passed to the slider.
   */
  public void setUnlockListener(SlideUnLockView.OnUnLockListener listener){
    slider.setOnUnLockListener(listener);
  }

  /**
   * Display a slide text.
   * @param stringRes The string resource expected to be displayed.
   */
  public void setSlideTextRes(int stringRes){
    // Resolves the string through the context given to the constructor.
    setSlideText(context.getResources().getString(stringRes));
  }

  /**
   * Display a slide text.
   * @param text The string expected to be displayed.
   */
  public void setSlideText(String text){
    slider.setText(text);
  }

  /**
   * Set the dialog title.
   * @param res The string resource.
   */
  public void setTitle(int res){
    titleView.setText(res);
  }

  /**
   * Show the slide unlock dialog.
   */
  public void show(){
    // show() comes first: the dialog installs its default layout there, and setContentView then
    // replaces it with contentView.
    dialog.show();
    dialog.getWindow().setContentView(contentView);
    // Removes the default dialog frame behind the content.
    dialog.getWindow().setBackgroundDrawable(null);
  }
}
