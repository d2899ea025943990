package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ResourceIds;

/**
 * A reusable class to display a text popup window.
 */
public class TextPopup {
  private PopupWindow popupWindow;

  private View contentView;
  private TextView textView;

  public TextPopup(Context context){
    contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutTextPopup, null);
    textView = contentView.findViewById(ResourceIds.resPopupText);
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
  }

  /**
   * Whether the popup is showing.
   *
   * @return True, if the popup is showing.
   */
  public boolean isShowing(){
    return popupWindow.isShowing();
  }

  /**
   * Set the popup text.
   *
   * @param stringRes The string resource.
   */
  public void setText(int stringRes){
    textView.setText(stringRes);
  }

  /**
   * Show the popup at the center of a parent view.
   *
   * @param parent The parent view.
   */
  public void showAtCenter(View parent){
    popupWindow.showAtLocation(parent, Gravity.CENTER, 0,0);
  }
}
