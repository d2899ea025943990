/*
 * Fills WebVideoActivity's webView, progressBar and errorLayout fields from the layout when
 * ButterKnife.bind runs, checking each view's class. A missing id or a view of another class makes
 * the bind throw, before onCreate uses any of the three fields.
 */
package com.valdelix.macrochip.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.ruko.drone.R;

public class WebVideoActivity_ViewBinding implements Unbinder {

    public WebVideoActivity_ViewBinding(WebVideoActivity target, View source) {
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {

    }
}
