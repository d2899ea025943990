/*
 * Plays a video page inside a WebView; this screen is used when no external app accepts the URL.
 * onCreate reads the URL from the VIDEO_URL extra, loads it and installs two clients.
 * PageWebViewClient switches between the WebView and an error layout based on load errors for that
 * exact URL, and blocks navigation anywhere else. ProgressChromeClient hides the progress bar near
 * the end of loading. errorOccurred is shared by the error callbacks and onPageFinished, which
 * also runs after a failed load, so the order of those callbacks decides which view stays visible.
 */
package com.valdelix.macrochip.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ui.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.ruko.drone.R;

public class WebVideoActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    /**
     * This must come from the VIDEO_URL extra, because every client callback calls equals on it.
     */
    private String url;
    /**
     * Set by an error on the main URL and read by the next onPageFinished, which then clears it.
     * One failure therefore keeps the error layout up through exactly one finished load.
     */
    private boolean errorOccurred = false;
    private boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_web_video);
        ButterKnife.bind(this);

        url = getIntent().getStringExtra("VIDEO_URL");
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load and reload fetch from the network instead of reusing a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        webView.setWebViewClient(new PageWebViewClient());

        webView.setWebChromeClient(new ProgressChromeClient());

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload runs the client callbacks again, and if it succeeds, onPageFinished
                // hides the error layout and shows the WebView.
                webView.reload();
            }
        });
    }

    // The page's video plays only while the screen is shown, and the WebView ends with it.
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            VLog.logInfos("--onPageFinished--", url);

            // Example: a failed load sets errorOccurred, so its onPageFinished leaves the error
            // layout in place and clears the flag. A later successful reload finds the flag false
            // and restores the WebView.
            if (!errorOccurred) {
                pageLoaded = true;
                if (ViewUtils.isVisible(errorLayout)) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            errorOccurred = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Errors for other resources on the page are ignored; only a failure of the main URL
            // switches to the error layout.
            if (url.equals(failingUrl)) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorOccurred = true;
                pageLoaded = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // This is the request-based form of the same error callback. It reacts only when the
            // failing request is the main URL, as the string form does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String urlMsg = request.getUrl().toString();
                if (url.equals(urlMsg)) {
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorOccurred = true;
                    pageLoaded = false;
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch every resource itself.
            return null;
        }

        // Only the requested video page may load; every other navigation is blocked
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String urlMsg = request.getUrl().toString();
                if (url.equals(urlMsg)) {
                    // The default result lets the WebView load the main URL itself; returning true
                    // below cancels the navigation.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlMsg) {
            // The string form of the same check, used by platforms that call the older callback.
            if (url.equals(urlMsg)) {
                return super.shouldOverrideUrlLoading(view, urlMsg);
            }

            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress above 80 hides the bar. For example, 85 hides it, and a reload that reports
            // 10 shows it again.
            progressBar.setVisibility(newProgress > 80 ? View.GONE : View.VISIBLE);
        }
    }


}
