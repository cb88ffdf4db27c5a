package com.km.cutpaste.cut;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;

/**
 * Shows one saved cut (the "imgPath" extra) and opens the refine editor for it; the edited cut
 * shows when the editor comes back.
 */
public class CutPhotoViewerScreen extends AppCompatActivity {
    private static final int REQUEST_EDIT = 1;

    private ImageView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutphotoviewerscreen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cutView = (ImageView) findViewById(R.id.imageViewCut);
        showCut(getIntent().getStringExtra("imgPath"));
    }

    private void showCut(String path) {
        cutView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void onEditClick(View view) {
        Intent edit = new Intent(this, AdvanceEditScreen.class);
        edit.putExtra("editimagepath", getIntent().getStringExtra("imgPath"));
        edit.putExtra("result_return", true);
        startActivityForResult(edit, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            showCut(data.getStringExtra("path"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
