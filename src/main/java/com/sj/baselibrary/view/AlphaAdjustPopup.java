/*
 * Shows a full-screen, focusable popup whose minus and plus buttons move
 * DroneApplication.gimbalPitch down or up by DroneApplication.maxSpeedLevel, clamp it, and then
 * call DroneApplication.sendStickValues. Opening it through showAsDropDown calls
 * DroneApplication.sendLand, and the dismiss listener calls DroneApplication.sendFollowMe. The
 * pitch is shared static state, so the popup starts from whatever value other code left there.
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
 * A class to display a drop-down adjustment popup.
 */
public class AlphaAdjustPopup {
  private PopupWindow popupWindow;

  private View contentView;

  private CustomButton minusButton;
  private CustomButton plusButton;

  public AlphaAdjustPopup(Context context){
    contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutAlphaPopup,null);

    minusButton = contentView.findViewById(ResourceIds.resMinus);
    plusButton = contentView.findViewById(ResourceIds.resPlus);

    popupWindow = new PopupWindow(contentView,
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    // The content fills the window, so a tap anywhere outside the two buttons reaches this
    // listener and closes the popup. Taps on the buttons are handled by the buttons and do not
    // close it.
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
        DroneApplication.gimbalPitch -= DroneApplication.maxSpeedLevel; // value kept in [0,255]
        // Example: with gimbalPitch 5 and maxSpeedLevel 10, the step gives -5, which is raised to
        // 0 before the values are sent.
        if (DroneApplication.gimbalPitch < 0) DroneApplication.gimbalPitch = 0;
        DroneApplication.sendStickValues();
      }
    });

    plusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundPlayer.playSoundResource(AppUtils.getAppContext(), VoiceCue.clickSound);
        DroneApplication.gimbalPitch += DroneApplication.maxSpeedLevel;
        // Example: with gimbalPitch 250 and maxSpeedLevel 10, the step gives 260, which is cut to
        // 255.
        if (DroneApplication.gimbalPitch > 255) DroneApplication.gimbalPitch = 255;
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
   * Show the popup under a parent view.
   *
   * @param parent The parent view.
   */
  public void showAsDropDown(View parent){
    popupWindow.showAsDropDown(parent);
    DroneApplication.sendLand();
  }
}
