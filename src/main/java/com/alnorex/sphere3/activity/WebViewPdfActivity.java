/*
 * Shows a PDF or a web page in a WebView, chosen by two intent extras. A LOCAL type wraps
 * EXTRA_URL in the bundled pdf.js viewer page. REMOTE is the default when the type extra is
 * absent; it loads EXTRA_URL as is, but only if it uses http or https, and otherwise the activity
 * closes at once. Page progress hides the progress bar at 100, and load errors are shown as a
 * toast.
 */
package com.alnorex.sphere3.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.annimon.stream.Objects;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;

public class WebViewPdfActivity extends CoreBaseActivity {
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_URL = "extra_url";

    public enum Type {
        LOCAL,
        REMOTE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wev_view_pdf);

        final ImageView backButton = findViewById(R.id.btn_back);
        ProgressBar progressbar = findViewById(R.id.progressbar);
        WebView webView = findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        Intent intent = getIntent();
        // requireNonNullElse falls back to REMOTE when the type extra is missing; the cast works
        // because the enum is serializable.
        Type type = Objects.requireNonNullElse((Type) intent.getSerializableExtra(EXTRA_TYPE), Type.REMOTE);
        final String inputUrl = intent.getStringExtra(EXTRA_URL);
        String url = inputUrl;
        // LOCAL skips the scheme check: the input is passed to the viewer as its file query
        // parameter, unencoded.
        if (type == Type.LOCAL) {
            url = "file:///android_asset/pdfjs/web/viewer.html?file=" + inputUrl;
        } else if (!isWebUrl(inputUrl)) {
            finish();
            return;
        }

        final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so page progress 45 becomes 4500.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(url);

        backButton.setOnClickListener(v -> finish());
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


}
