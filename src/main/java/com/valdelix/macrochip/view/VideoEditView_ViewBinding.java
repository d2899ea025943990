/*
 * Binds a VideoEditView's six thumbnail images, two image buttons and two text labels by looking
 * up each id in the source view and casting the result to the field's type. All the work happens
 * in the constructor; unbind leaves every field set. Butterknife's findRequiredViewAsType throws
 * an exception naming the field given in the quoted text when a view is missing or of another
 * type. The layout must therefore contain all ten ids.
 */
package com.valdelix.macrochip.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class VideoEditView_ViewBinding implements Unbinder {

    public VideoEditView_ViewBinding(VideoEditView target, View source) {
        target.thumbnail1Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail1_iv, "field 'thumbnail1Iv'", ImageView.class);
        target.thumbnail2Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail2_iv, "field 'thumbnail2Iv'", ImageView.class);
        target.thumbnail3Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail3_iv, "field 'thumbnail3Iv'", ImageView.class);
        target.thumbnail4Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail4_iv, "field 'thumbnail4Iv'", ImageView.class);
        target.thumbnail5Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail5_iv, "field 'thumbnail5Iv'", ImageView.class);
        target.thumbnail6Iv = Utils.findRequiredViewAsType(source, R.id.thumbnail6_iv, "field 'thumbnail6Iv'", ImageView.class);
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", ImageView.class);
        target.leftTv = Utils.findRequiredViewAsType(source, R.id.left_tv, "field 'leftTv'", TextView.class);
        target.rightTv = Utils.findRequiredViewAsType(source, R.id.right_tv, "field 'rightTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
