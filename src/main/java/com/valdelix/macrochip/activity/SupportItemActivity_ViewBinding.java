/*
 * Wires the support menu's four buttons to SupportItemActivity.onClick, in the constructor form
 * that ButterKnife.bind uses for that activity. Each view is looked up as required, so a layout
 * missing one of the ids makes the constructor throw. Each button gets a debouncing listener that
 * forwards the clicked view itself, and onClick uses that view's id to tell the buttons apart.
 */
package com.valdelix.macrochip.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class SupportItemActivity_ViewBinding implements Unbinder {

    private View back_btn;
    private View manual_btn;
    private View problems_btn;
    private View teach_btn;

    public SupportItemActivity_ViewBinding(final SupportItemActivity target, View source) {
        View view;

        // The description string names the target method in the exception that findRequiredView
        // raises when the id is absent.
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
        back_btn = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // first one, so a double tap opens a screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The manual button goes to the same onClick, which maps its id to the quick start screen.
        view = Utils.findRequiredView(source, R.id.manual_btn, "method 'onClick'");
        manual_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.problems_btn, "method 'onClick'");
        problems_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.teach_btn, "method 'onClick'");
        teach_btn = view;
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
