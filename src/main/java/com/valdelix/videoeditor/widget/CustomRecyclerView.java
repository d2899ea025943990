package com.valdelix.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list never takes a gesture from a child, so a child that consumes ACTION_DOWN keeps the drag
 * instead of the list scrolling.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepts touch events, so they always reach the children.
     *
     * @param event The MotionEvent object describing the event.
     * @return always {@code false}.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
