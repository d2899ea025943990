/*
 * Connects the back button and the three video rows of TeachVideoActivity's layout to its onClick,
 * in the constructor form that ButterKnife.bind uses. Every view is required, so the constructor
 * throws if an id is absent. Every listener passes the clicked view itself, and onClick switches
 * on its id to either finish or choose a video index.
 */
package com.valdelix.macrochip.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class TeachVideoActivity_ViewBinding implements Unbinder {

    private View back_btn;

    private View text1_tv;
    private View text2_tv;
    private View text3_tv;

    public TeachVideoActivity_ViewBinding(final TeachVideoActivity target, View source) {
        View view;

        // The label string names the target method in the exception raised for a missing view.
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
        back_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.text1_tv, "method 'onClick'");
        text1_tv = view;
        // Debouncing keeps a quick double tap on a row from starting the same video twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.text2_tv, "method 'onClick'");
        text2_tv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.text3_tv, "method 'onClick'");
        text3_tv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {

    }
}
