package com.km.cutpaste.blend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.cutfragment.StickerFragment;

/**
 * The blend screen: hosts BlendFragment with the cut in the intent's "imgPath", forwards the
 * fragment's layout click handler, and shows the strip of saved cuts while paste is on.
 */
public class BlendScreen extends AppCompatActivity
        implements BlendHost, BlendActions, StickerFragment.StickerFragmentListener {
    private BlendFragment fragment;
    private StickerFragment stickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (BlendFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new BlendFragment();
            fragment.setPendingPath(getIntent().getStringExtra("imgPath"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public void onClick(View v) {
        fragment.onClick(v);
    }

    @Override
    public void onPasteClicked() {
        stickerFragment = StickerFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.layoutCutList, stickerFragment).commit();
    }

    @Override
    public void onCutImageReturned() {
        if (stickerFragment != null) {
            stickerFragment.reloadStickers();
        }
    }

    @Override
    public void onStickerPicked(String path) {
        fragment.addStickerFromPath(path);
    }

    @Override
    public void onAddCutClicked() {
        fragment.openCutGallery();
    }

    @Override
    public void onOkClicked() {
        closeCutList();
    }

    @Override
    public void onCancelClicked() {
        closeCutList();
    }

    private void closeCutList() {
        getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
        stickerFragment = null;
        fragment.showBottomLayout();
    }
}
