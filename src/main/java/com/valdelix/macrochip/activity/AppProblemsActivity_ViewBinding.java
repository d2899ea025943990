/*
 * Fills the three view fields of AppProblemsActivity from the given root view, one lookup per id.
 * A missing id or a view of another class makes the constructor throw with a message naming the
 * field, so the layout must contain all three.
 */
package com.valdelix.macrochip.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.ruko.drone.R;

public class AppProblemsActivity_ViewBinding implements Unbinder {
    public AppProblemsActivity_ViewBinding(AppProblemsActivity activity, View view) {
        activity.contentVp = Utils.findRequiredViewAsType(view, R.id.content_vp, "field 'contentVp'", ViewPager.class);
        activity.backBtn = Utils.findRequiredViewAsType(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        activity.indicatorView = Utils.findRequiredViewAsType(view, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
    }

    @Override
    public void unbind() {

    }
}
