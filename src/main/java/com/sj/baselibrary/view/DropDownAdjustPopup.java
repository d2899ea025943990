/*
 * Shows a full-screen, focusable popup whose minus and plus buttons move
 * DroneApplication.gimbalRoll down or up by DroneApplication.maxSpeedLevel, clamp it to 0 through
 * 255, and then call DroneApplication.sendStickValues. Opening it through showAsDropDown calls
 * DroneApplication.sendLand, and the dismiss listener calls DroneApplication.sendFollowMe. The
 * roll is shared static state, so the popup starts from the value other code left there.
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
 * A class to popup a drop-down adjustment.
 */
public class DropDownAdjustPopup {
  private PopupWindow popupWindow;

  private View contentView;

  private CustomButton minusButton;
  private CustomButton plusButton;

  public DropDownAdjustPopup(Context context){
    contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutDropDownPopup,null);

    minusButton = contentView.findViewById(ResourceIds.resMinus);
    plusButton = contentView.findViewById(ResourceIds.resPlus);

    popupWindow = new PopupWindow(contentView,
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    // The content fills the window, so a tap outside the two buttons closes the popup. Taps on the
    // buttons are handled by the buttons and leave it open.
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
        DroneApplication.gimbalRoll -= DroneApplication.maxSpeedLevel; // value kept in [0,255]
        // Example: with gimbalRoll 3 and maxSpeedLevel 10, the step gives -7, which is raised to 0
        // before the values are sent.
        if (DroneApplication.gimbalRoll < 0) DroneApplication.gimbalRoll = 0;
        DroneApplication.sendStickValues();
      }
    });

    plusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundPlayer.playSoundResource(AppUtils.getAppContext(), VoiceCue.clickSound);
        DroneApplication.gimbalRoll += DroneApplication.maxSpeedLevel;
        // Example: with gimbalRoll 250 and maxSpeedLevel 10, the step gives 260, which is cut to
        // 255.
        if (DroneApplication.gimbalRoll > 255) DroneApplication.gimbalRoll = 255;
        DroneApplication.sendStickValues();
      }
    });

    // This listener runs however the window closes: a background tap, dismiss(), or the back key
    // of this focusable popup.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        DroneApplication.sendFollowMe();
      }
    });
  }

  /**
   * Close the popup if it's open.
   */
  public void dismiss(){
    popupWindow.dismiss();
  }

  /**
   * Show the popup under a view.
   *
   * @param parent The parent view.
   */
  public void showAsDropDown(View parent){
    popupWindow.showAsDropDown(parent);
    DroneApplication.sendLand();
  }
}
