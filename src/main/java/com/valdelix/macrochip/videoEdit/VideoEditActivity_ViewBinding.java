/*
 * Created through ButterKnife.bind in the activity's onCreate, once the layout is in place. The
 * constructor fills the activity's view fields and attaches the click listeners, and unbind later
 * detaches those listeners. Each click passes through a debouncing listener before it reaches the
 * activity's onClick.
 */
package com.valdelix.macrochip.videoEdit;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.ruko.drone.R;
import com.valdelix.macrochip.view.VideoEditView;

/**
 * ButterKnife binding: finds each bound view by id and routes the four buttons' clicks to
 * onClick.
 */
public class VideoEditActivity_ViewBinding implements Unbinder {

    /**
     * The clickable views are kept only so unbind can remove their listeners; views without clicks
     * are not kept.
     */
    private View backBtnView;
    private View reselectBtnView;
    private View clippingBtnView;
    private View multiClipBtnView;

    /**
     * Each findRequired call throws IllegalStateException, naming the field or method, if the id
     * is absent from source. A layout missing one of these views therefore fails here and not
     * later.
     */
    public VideoEditActivity_ViewBinding(final VideoEditActivity target, View source) {
        target.videoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'videoRv'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
        backBtnView = view;
        // Debouncing ignores further clicks until the main thread has processed the first one, so
        // a quick double tap runs onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.videoVv = Utils.findRequiredViewAsType(source, R.id.video_vv, "field 'videoVv'", VideoView.class);
        target.editProgressView = Utils.findRequiredViewAsType(source, R.id.edit_progress_view, "field 'editProgressView'", VideoEditView.class);
        target.currentPositionTv = Utils.findRequiredViewAsType(source, R.id.current_position_tv, "field 'currentPositionTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.reselect_btn, "field 'reselectBtn' and method 'onClick'");
        target.reselectBtn = Utils.castView(view, R.id.reselect_btn, "field 'reselectBtn'", CustomButton.class);
        reselectBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.clipping_btn, "field 'clippingBtn' and method 'onClick'");
        target.clippingBtn = Utils.castView(view, R.id.clipping_btn, "field 'clippingBtn'", CustomButton.class);
        clippingBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.hintTv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hintTv'", TextView.class);
        // This button has no field in the activity, only the click handler.
        view = Utils.findRequiredView(source, R.id.multi_clip_btn, "method 'onClick'");
        multiClipBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Detaches the listeners so the views no longer call into the activity; the activity's own
        // view fields are left as they are.
        backBtnView.setOnClickListener(null);
        backBtnView = null;
        reselectBtnView.setOnClickListener(null);
        reselectBtnView = null;
        clippingBtnView.setOnClickListener(null);
        clippingBtnView = null;
        multiClipBtnView.setOnClickListener(null);
        multiClipBtnView = null;
    }
}
