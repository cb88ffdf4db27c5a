package com.km.cutpaste.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.cutpaste.advanceedit.EraseView;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.replicatemirror.MirrorRenderer;

/**
 * Flips EffectSource.sourceBitmap in the background behind a spinner, keeps the flipped image as
 * the source of the next effect and shows it in the editor.
 */
public class EffectLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final EraseView eraseView;
    private final Context context;
    private final EffectDirection direction;
    private ProgressDialog2 progressDialog;

    public EffectLoadTask(EraseView eraseView, Context context, EffectDirection direction) {
        this.eraseView = eraseView;
        this.context = context;
        this.direction = direction;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog2(context);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap source = EffectSource.sourceBitmap;
        if (direction == EffectDirection.LEFT) {
            return MirrorRenderer.flipHorizontal(source);
        }
        Matrix upsideDown = new Matrix();
        upsideDown.preScale(1, -1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), upsideDown, false);
    }

    @Override
    protected void onPostExecute(Bitmap flipped) {
        progressDialog.dismiss();
        EffectSource.sourceBitmap = flipped;
        CutPhotoConstants.maskBitmap = flipped;
        eraseView.setEffectBitmap(flipped);
    }
}
