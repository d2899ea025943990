package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.res.LayoutRes;

import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * A class to display a non-focusable popup window at a fixed offset.
 */
public class OffsetPopup {
  private PopupWindow popupWindow;
  private Context context;

  /**
   * Inflated with no root, so the layout's own root size attributes are dropped and the popup
   * wraps its content.
   */
  public OffsetPopup(Context context) {
    this.context = context;
    View contentView = LayoutInflater.from(context).inflate(LayoutRes.layoutOffsetPopup, null);
    // Not focusable, so the popup takes no key input and the back key does not close it; use
    // dismiss().
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
  }

  /**
   * Close the popup if it's open.
   */
  public void dismiss(){
    if(popupWindow.isShowing()){
      popupWindow.dismiss();
    }
  }

  /**
   * Whether the popup is showing.
   *
   * @return true, if the popup is showing.
   */
  public boolean isShowing(){
    return popupWindow.isShowing();
  }

  /**
   * Show the popup at a fixed offset from the top-left corner.
   *
   * @param parent The parent.
   */
  public void showAtOffset(View parent){
    // Placed 80 dp right of and 55 dp below the top-left of the parent's window; dpToPx turns both
    // into pixels.
    popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, ViewUtils.dpToPx(context, 80), ViewUtils.dpToPx(context, 55));
  }
}
