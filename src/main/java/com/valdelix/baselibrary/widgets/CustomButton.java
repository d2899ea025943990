/*
 * Every constructor ends in the three-argument one, which marks the view clickable; setEnabled
 * then ties its look to the enabled state.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button: clickable, shown dimmed while disabled.
 */
public class CustomButton extends ImageView {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view takes touches and shows press states even before any click listener is set.
        setClickable(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha is overwritten on every call, so an alpha set earlier elsewhere is replaced by 1
        // or 0.4.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
