/*
 * Shows a full-screen, focusable popup whose minus and plus buttons move the static value by the
 * static step, clamp it to 0 through 255, and pass it to DroneApplication.sendHintMessage. Opening
 * it through showAsDropDown calls DroneApplication.sendLand, and the dismiss listener calls
 * DroneApplication.sendFollowMe. Because value and step are static, every instance shares them,
 * and a setting carries over from one popup to the next.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.VoiceCue;
import app.flight.DroneApplication;

import com.valdelix.baselibrary.utils.AppUtils;
import app.drone.alerts.SoundPlayer;
import com.valdelix.baselibrary.widgets.CustomButton;

/**
 * A class to display a drop-down adjustment containing a progress value.
 */
public class ProgressAdjustPopup {
  /**
   * Public and static, so other code can write it directly. The clamp to 0 through 255 is applied
   * only when a button is clicked.
   */
  public static int value = 128;
  public static int step = 5;

  private PopupWindow popupWindow;

  private View contentView;

  private CustomButton minusButton;
  private CustomButton plusButton;

  public ProgressAdjustPopup(Context context){
    contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutProgressPopup,null);

    minusButton = contentView.findViewById(ResourceIds.resMinus);
    plusButton = contentView.findViewById(ResourceIds.resPlus);

    popupWindow = new PopupWindow(contentView,
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    minusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundPlayer.playSoundResource(AppUtils.getAppContext(), VoiceCue.clickSound);
        // Example: from 128, twenty-five minus clicks reach 3. The next click gives -2, which is
        // raised to 0.
        value -= step;
        if (value < 0) value = 0;
        DroneApplication.sendHintMessage(value);
      }
    });

    plusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundPlayer.playSoundResource(AppUtils.getAppContext(), VoiceCue.clickSound);
        // Example: from 128, twenty-five plus clicks reach 253. The next click gives 258, which is
        // cut to 255.
        value += step;
        if (value > 255) value = 255;
        DroneApplication.sendHintMessage(value);
      }
    });

    // This listener runs however the window closes, including a background tap and dismiss().
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        DroneApplication.sendFollowMe();
      }
    });
  }

  /**
   * Close the pop-up window if it's open.
   */
  public void dismiss(){
    popupWindow.dismiss();
  }

  /**
   * Show the pop-up window under a view with adjustment buttons.
   *
   * @param parent The parent view.
   */
  public void showAsDropDown(View parent){
    popupWindow.showAsDropDown(parent);
    DroneApplication.sendLand();
  }
}
