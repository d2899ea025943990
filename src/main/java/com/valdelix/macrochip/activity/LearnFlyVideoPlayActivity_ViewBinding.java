/*
 * Assigns the activity's VideoView from the play_vv id in the given root view; a missing id or a
 * view of another class makes the constructor throw.
 */
package com.valdelix.macrochip.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class LearnFlyVideoPlayActivity_ViewBinding implements Unbinder {
    public LearnFlyVideoPlayActivity_ViewBinding(LearnFlyVideoPlayActivity activity, View view) {
        activity.playVv = Utils.findRequiredViewAsType(view, R.id.play_vv, "field 'playVv'", VideoView.class);
    }

    @Override
    public void unbind() {

    }
}
