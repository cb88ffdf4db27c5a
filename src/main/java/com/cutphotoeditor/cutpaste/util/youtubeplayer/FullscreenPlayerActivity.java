package com.cutphotoeditor.cutpaste.util.youtubeplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a help video full screen: the YouTube video whose id comes in the "KEY" extra, in
 * YouTube's embedded player in a WebView. Back closes it.
 */
public class FullscreenPlayerActivity extends Activity {
    private static final String PLAYER_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView player = new WebView(this);
        // The embedded player runs on JavaScript.
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebChromeClient(new WebChromeClient());
        setContentView(player);

        // autoplay=1 starts playback at once; fs=1 offers the player's full-screen button.
        player.loadUrl(PLAYER_URL + getIntent().getStringExtra("KEY") + "?autoplay=1&fs=1");
    }
}
