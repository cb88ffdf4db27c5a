/*
 * Shows a full-screen web page whose URL comes from the launching intent's license extra, with a
 * close handler that simply finishes.
 */
package com.km.cutpaste;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.cutphotoeditor.cutpaste.util.R;

public class PhotoLicenseActivity extends Activity {
    private WebView webView;

    /**
     * handles the close click event
     */
    public void onClickClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_license);
        webView = (WebView) findViewById(R.id.webview_license);
        // Scripts are allowed on the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        String licence = getIntent().getStringExtra("license");
        // Without the extra, no page is loaded and the view stays blank.
        if (licence != null) {
            webView.loadUrl(licence);
        }
    }


}
