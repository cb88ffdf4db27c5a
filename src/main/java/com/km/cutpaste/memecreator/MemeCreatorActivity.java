package com.km.cutpaste.memecreator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickerview.StickerGestureHandler.StickerAction;

import java.io.File;

/**
 * Meme creator: a photo from the gallery picker with a top and a bottom caption, drawn in one of
 * the meme canvas's four caption styles; save puts the meme into the creations folder and opens
 * the share screen.
 */
public class MemeCreatorActivity extends AppCompatActivity
        implements StickerViewMeme.ActionListener, ImageSaveTask.OnSavedListener, TextWatcher {
    /**
     * Request code for the gallery picker; onActivityResult acts on this code only.
     */
    private static final int REQUEST_PHOTO = 1;
    private StickerViewMeme memeView;
    private EditText topCaption;
    private EditText bottomCaption;
    /**
     * Set only once a picked photo has loaded; save refuses until then, so a failed load leaves it
     * false.
     */
    private boolean hasPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_creator);
        memeView = (StickerViewMeme) findViewById(R.id.meme_view);
        memeView.setOnActionListener(this);
        topCaption = (EditText) findViewById(R.id.edittext_top_caption);
        bottomCaption = (EditText) findViewById(R.id.edittext_bottom_caption);
        // Both fields share one watcher, which resends both captions on any edit.
        topCaption.addTextChangedListener(this);
        bottomCaption.addTextChangedListener(this);
    }

    public void onClickPhoto(View view) {
        Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        intent.putExtra("title", getString(R.string.title_choose_photo_to_collage));
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * The picked photo is loaded at about the canvas's size; the canvas fits it in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // The target is sized from the canvas as it is now, so the canvas must already be laid
            // out. Glide calls back on the main thread, so the fields can be set directly.
            RequestManagerFactory.with(this).asBitmap().load(data.getStringExtra("path"))
                    .into(new SimpleTarget<Bitmap>(memeView.getWidth(), memeView.getHeight()) {
                        @Override
                        public void onResourceReady(Bitmap photo, Transition<? super Bitmap> transition) {
                            hasPhoto = true;
                            memeView.setTexture(photo, true);
                        }
                    });
        }
    }

    /**
     * The four style controls give the canvas's styles 1 to 4: white or black captions on the
     * photo, or black or white captions on bands of their own above and below it.
     */
    public void onClickStyle(View view) {
        switch (view.getId()) {
            case R.id.style_1:
                memeView.setStyleIndex(1);
                break;
            case R.id.style_2:
                memeView.setStyleIndex(2);
                break;
            case R.id.style_3:
                memeView.setStyleIndex(3);
                break;
            default:
                memeView.setStyleIndex(4);
                break;
        }
        // A new style shows only after the view is redrawn.
        memeView.invalidate();
    }

    /**
     * Saves the photo with its captions, cropped to them.
     */
    public void onClickSave(View view) {
        if (!hasPhoto) {
            Toast.makeText(this, R.string.toast_msg_nothing_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving runs as a task; this screen hears of the written file in onSaved.
        new ImageSaveTask(this, memeView.getFinalBitmap(), false, this).execute();
    }

    @Override
    public void onSaved(File file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both captions are sent every time, so whichever field changed, the canvas gets both
        // current texts.
        memeView.setCaptions(topCaption.getText().toString(), bottomCaption.getText().toString());
    }

    /**
     * Only afterTextChanged does anything; the other two TextWatcher calls are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // The meme has no stickers or controls on it, so taps on the canvas ask for nothing here.

    @Override
    public void onStickerSelect(Object sticker, boolean flag) {
    }

    @Override
    public void onStickerEdit(Object sticker, boolean flag) {
    }

    @Override
    public void onStickerTouch(Object sticker, StickerAction touchPoint) {
    }

    @Override
    public void onControlTouch(StickerControl control, StickerAction touchPoint) {
    }
}
