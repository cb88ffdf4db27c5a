package com.km.cutpaste;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;

import java.io.File;

/**
 * Shows a saved picture (the absolute path in the "imageUrl" extra) and lets the person share it
 * with another app or delete it.
 */
public class ShareActivity extends Activity {
    private String imageUrl;

    /**
     * handles the share click event: offers the picture to other apps
     */
    public void onClickShare(View view) {
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUrl));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    /**
     * handles the delete click event: removes the file and closes the screen
     */
    public void onClickDelete(View view) {
        // The result of delete is not checked; the screen closes either way.
        new File(imageUrl).delete();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        imageUrl = getIntent().getStringExtra("imageUrl");
        ImageView imageView = (ImageView) findViewById(R.id.imageview_share);
        // decodeFile returns null when the file cannot be read, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
    }
}
