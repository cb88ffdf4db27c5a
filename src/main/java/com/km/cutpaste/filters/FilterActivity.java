package com.km.cutpaste.filters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.ImageFilters;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.cutphotoeditor.cutpaste.utility.ToolbarBuilder;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.listeners.EffectSelectListener;

import java.io.File;

/**
 * Photo filters: shows the photo at the "url" extra, applies one colour filter at a time to it
 * (or goes back to the original), and saves the result into the creations folder, then opens
 * the share screen.
 */
public class FilterActivity extends AppCompatActivity implements EffectSelectListener, ImageSaveTask.OnSavedListener {
    private static final int[] filterIconResIds = new int[]{R.drawable.blackwhitebutton,
            R.drawable.oldphotobutton,
            R.drawable.sepiabutton,
            R.drawable.tintbutton,
            R.drawable.originalbutton};

    private ImageView imageView;
    private Bitmap originalBitmap;
    private Bitmap filteredBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        imageView = (ImageView) findViewById(R.id.imageview_filter);
        originalBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("url"));
        filteredBitmap = originalBitmap;
        imageView.setImageBitmap(filteredBitmap);
        ToolbarBuilder.build(this, (LinearLayout) findViewById(R.id.filtersLayout), this, filterIconResIds);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onEffectSelected(int effectId) {
        switch (effectId) {
            case R.drawable.blackwhitebutton:
                filteredBitmap = ImageFilters.grayscale(originalBitmap);
                break;

            case R.drawable.oldphotobutton:
                filteredBitmap = ImageFilters.oldPhoto(originalBitmap);
                break;

            case R.drawable.sepiabutton:
                filteredBitmap = ImageFilters.sepia(originalBitmap);
                break;

            case R.drawable.tintbutton:
                filteredBitmap = ImageFilters.tint(originalBitmap);
                break;

            default:
                filteredBitmap = originalBitmap;
                break;
        }
        imageView.setImageBitmap(filteredBitmap);
    }

    /**
     * handles the save click event
     */
    public void onClickSave(View view) {
        new ImageSaveTask(this, filteredBitmap, false, this).execute();
    }

    @Override
    public void onSaved(File file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }
}
