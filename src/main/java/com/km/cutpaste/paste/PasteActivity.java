package com.km.cutpaste.paste;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cutfragment.StickerFragment;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerGestureHandler;
import com.km.cutpaste.stickerview.StickerViewFreeCollage;

import java.io.File;

/**
 * Paste screen: the chosen background photo ("url") on the sticker canvas, with the strip of saved
 * cuts under it. A cut tapped in the strip is pasted in the middle, to be moved, scaled and turned
 * with one or two fingers, or tapped to delete it; done saves the canvas into the creations folder
 * and opens the share screen, cancel leaves. The strip's add control cuts a new photo first.
 */
public class PasteActivity extends AppCompatActivity
        implements StickerFragment.StickerFragmentListener, StickerViewFreeCollage.OnTapListener,
        ImageSaveTask.OnSavedListener {
    private StickerViewFreeCollage stk;
    private StickerFragment cutListFragment;
    private String licence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);
        // null when the background has no licence page; the licence button is then hidden.
        licence = getIntent().getStringExtra("licence");
        findViewById(R.id.imgShowLicence).setVisibility(licence != null ? View.VISIBLE : View.GONE);
        stk = (StickerViewFreeCollage) findViewById(R.id.sticker);
        stk.setOnTapListener(this);
        cutListFragment = StickerFragment.newInstance();
        // The cut strip tells this screen of picks and of its add, done and cancel controls
        // through StickerFragmentListener.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, cutListFragment).commit();
        final String url = getIntent().getStringExtra("url");
        // The photo is fitted to the canvas, so it is loaded once the canvas has its size.
        stk.post(new Runnable() {
            @Override
            public void run() {
                RequestManagerFactory.with(PasteActivity.this).asBitmap().load(url)
                        .into(new SimpleTarget<Bitmap>(stk.getWidth(), stk.getHeight()) {
                            @Override
                            public void onResourceReady(Bitmap photo, Transition<? super Bitmap> transition) {
                                // Added as an ImageSticker, not a BitmapSticker, so onTap never
                                // offers to delete the background.
                                stk.addImage(new ImageSticker(photo, getResources()));
                                stk.fitTopTextItem(PasteActivity.this, new RectF(0, 0, stk.getWidth(), stk.getHeight()));
                                stk.invalidate();
                            }
                        });
            }
        });
    }

    public void onClickLicence(View view) {
        Intent intent = new Intent(this, PhotoLicenseActivity.class);
        intent.putExtra("license", licence);
        startActivity(intent);
    }

    /**
     * Pastes the cut at its own size in the middle of the canvas, above what is there.
     */
    @Override
    public void onStickerPicked(String path) {
        Bitmap cut = BitmapFactory.decodeFile(path);
        // decodeFile gives null for a missing or unreadable file; then nothing is pasted.
        if (cut != null) {
            stk.addImage(new BitmapSticker(cut, getResources()));
            // The point is the top-left corner that centres the cut. For a 1080x1200 canvas and a
            // 400x300 cut it is 540-200, 600-150 = 340,450.
            stk.applyColorToLayer(this, true, new int[]{stk.getWidth() / 2 - cut.getWidth() / 2,
                    stk.getHeight() / 2 - cut.getHeight() / 2});
            stk.invalidate();
        }
    }

    /**
     * Only a cut is offered for deleting; the background photo stays.
     */
    @Override
    public void onTap(final Object item, StickerGestureHandler.StickerAction action) {
        if (item instanceof BitmapSticker) {
            new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle(R.string.delete_confirmation_dialog_title)
                    .setMessage(R.string.delete_confirmation_dialog_msg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // item is final, so the dialog's yes button removes the very item that
                            // was tapped.
                            stk.removeImage(item);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void onAddCutClicked() {
        Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", true);
        // Request code 4 marks the gallery pick that comes before the cut screen.
        startActivityForResult(intent, 4);
    }

    /**
     * A photo from the gallery (4) goes to the cut screen (3), whose saved cut joins the strip and
     * the canvas.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result from either screen ends here.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 4) {
            Intent intent = new Intent(this, CutPhotoScreen.class);
            intent.putExtra("result_return", true);
            intent.putExtra("iscut", true);
            // The cut screen answers with the saved cut's "path" under request code 3.
            intent.putExtra("url", data.getStringExtra("path"));
            intent.putExtra("licence", data.getStringExtra("licence"));
            startActivityForResult(intent, 3);
        } else if (requestCode == 3) {
            // The strip is reloaded before pasting, so the new cut also shows in it.
            cutListFragment.reloadStickers();
            onStickerPicked(data.getStringExtra("path"));
        }
    }

    /**
     * Saves the canvas as it shows now.
     */
    @Override
    public void onOkClicked() {
        // The bitmap has the canvas's current size and ARGB_8888, so the save matches the screen
        // pixel for pixel and keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(stk.getWidth(), stk.getHeight(), Bitmap.Config.ARGB_8888);
        stk.draw(new Canvas(bitmap));
        new ImageSaveTask(this, bitmap, false, this).execute();
    }

    @Override
    public void onCancelClicked() {
        finish();
    }

    @Override
    public void onSaved(File file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }
}
