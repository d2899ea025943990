/*
 * Connects the welcome screen's layout views to fields of a WelcomeActivity. The constructor looks
 * up each view by its resource id under the given root view, casts it to the stated widget type
 * and stores it on the target, so the activity's fields are set only after this runs.
 */
package com.valdelix.macrochip.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
        // Butter Knife's findRequiredViewAsType throws when the id is absent under source. The
        // quoted field name ends up in that error message, so a layout missing any one of these
        // eight ids stops binding at that line.
        target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
        target.versionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'versionTv'", TextView.class);
        target.idTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'idTv'", TextView.class);
        target.controlBtn = Utils.findRequiredViewAsType(source, R.id.control_btn, "field 'controlBtn'", Button.class);
        target.learnBtn = Utils.findRequiredViewAsType(source, R.id.learn_btn, "field 'learnBtn'", Button.class);
        target.supportBtn = Utils.findRequiredViewAsType(source, R.id.support_btn, "field 'supportBtn'", Button.class);
        target.videoEditorBtn = Utils.findRequiredViewAsType(source, R.id.video_editor_btn, "field 'videoEditorBtn'", Button.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
    }
}
