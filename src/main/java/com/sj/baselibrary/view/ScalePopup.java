package com.sj.baselibrary.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ResourceIds;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * A singleton popup with a seek bar that sets a scale factor.
 */

public class ScalePopup {
  private static ScalePopup instance;

  private View contentView;
  private TextView scaleText;
  private SeekBar seekBar;
  private Button resetButton;
  private PopupWindow popupWindow;

  private ScaleListener listener;

  public float scale = 1; // [1.0, 5.0]

  /**
   * Created on first call with no locking, so call it from the main thread. One popup is shared
   * for the whole process.
   */
  public static ScalePopup getInstance(){
    if(instance == null){
      instance = new ScalePopup();
    }

    return instance;
  }

  private ScalePopup (){
    // Inflated with the application context, so the views are not tied to any one activity.
    contentView = LayoutInflater.from(AppUtils.getAppContext()).inflate(LayoutRes.layoutScalePopup,null);
    scaleText = contentView.findViewById(ResourceIds.resScaleText);
    seekBar = contentView.findViewById(ResourceIds.resSeekBar);
    // Progress 0 to 40 maps to scale 1.0 to 5.0 in steps of 0.1; progress 25 gives 3.5.
    seekBar.setMax(40);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float s = progress / 10.0f + 1.0f;
        // Formatted in the default locale, so the decimal separator can be a comma.
        scaleText.setText(String.format("x %.1f", s));
        // The scale follows the bar with or without a listener; a listener is told of it.
        scale = s;
        if(listener != null){
          listener.onScaleChanged(scale);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });

    resetButton = contentView.findViewById(ResourceIds.resAction);

    // This button only closes the popup and leaves the scale unchanged.
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
  }

  /**
   * Close the popup if it is open.
   */
  public void dismiss(){
    popupWindow.dismiss();
  }

  /**
   * Get the current scale.
   * @return The scale factor.
   */
  public float getScale(){
    return scale;
  }

  /**
   * Set the scale and move the seek bar to match it.
   * @param scale The scale factor, from 1.0 to 5.0
   */
  public void setScale(float scale){
    this.scale = scale;
    // Truncated to a step of 0.1, so 2.37 gives progress 13. SeekBar clamps out-of-range progress
    // to 0 to 40. If the progress changes, the change callback runs and overwrites scale with the
    // truncated value, here 2.3, and tells a listener if one is set.
    seekBar.setProgress((int)((scale - 1) * 10));
  }

  /**
   * Set the listener for scale changes.
   * @param listener The listener that is told about a new scale.
   */
  public void setListener(ScaleListener listener){
    this.listener = listener;
  }

  /**
   * Show the popup at the center of a given view.
   * @param parent The popup is centered in this view's window.
   */
  public void showAtCenter(View parent){
    popupWindow.showAtLocation(parent, Gravity.CENTER,0,0);
  }

  /**
   * Interface definition for a callback to be invoked
   * when the scale has been changed.
   */
  public interface ScaleListener {
    /**
     * The callback that is called when the scale has been changed.
     */
    void onScaleChanged(float scale);
  }
}
