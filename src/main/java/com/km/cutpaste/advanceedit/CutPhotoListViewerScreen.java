/*
 * Lists the PNG files of the cut folder in a grid, newest first, and opens another screen with the
 * tapped path. Each onResume reloads the list in an AsyncTask. doInBackground fills imagePaths and
 * spanCount, and onPostExecute then builds the RecyclerView, layout and adapter on the main
 * thread. The intent extras "isMirror" and "isBlend", read in onCreate, choose the target screen
 * and toolbar title, with mirror checked first. Glide requests are paused while the list scrolls
 * quickly and resumed when it slows or stops.
 */
package com.km.cutpaste.advanceedit;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.cutphotoeditor.cutpaste.util.R;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.blend.BlendScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.replicatemirror.ReplicateMirrorScreen;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CutPhotoListViewerScreen extends AppCompatActivity {

    /**
     * Pixels of vertical movement per onScrolled call above which image requests are paused.
     */
    private int scrollThreshold = 30;
    private boolean isMirrorMode = false;
    private boolean isBlendMode = false;
    /**
     * 2 columns unless the tablet resource is true, in which case the background task sets 3
     * before onPostExecute reads it.
     */
    private int spanCount = 2;
    private AppRequestManager requestManager;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * A null list leaves the RecyclerView without an adapter. A new adapter is built on each
     * reload, taking the current spanCount.
     */
    private void setupAdapter(ArrayList<String> imagePaths) {
        if (imagePaths != null) {
            final CutPhotoListAdapter adapter = new CutPhotoListAdapter(this, requestManager, imagePaths,spanCount);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(String path) {
                   if(isMirrorMode)
                   {
                       Intent mirror = new Intent(CutPhotoListViewerScreen.this,ReplicateMirrorScreen.class);
                       mirror.putExtra("path",path);
                       startActivity(mirror);
                       // Only the mirror branch finishes this activity, so going back from the
                       // mirror screen skips this list; the blend and viewer branches keep it on
                       // the stack.
                       finish();
                   }else if(isBlendMode)
                   {
                       Log.e("Inside","Blend");
                       Intent blend = new Intent(CutPhotoListViewerScreen.this,BlendScreen.class);
                       blend.putExtra("imgPath",path);
                       startActivity(blend);

                   }else {
                       Intent viewer = new Intent(CutPhotoListViewerScreen.this, CutPhotoViewerScreen.class);
                       viewer.putExtra("imgPath", path);
                       startActivity(viewer);
                   }

                }
            });
        }
    }
    private void resumeImageRequests() {
            requestManager.resumeRequests();
    }
    public void loadImageList(){
        new AsyncTask<Void,Void,Void>()
        {

            @Override
            protected Void doInBackground(Void... params) {
                // A new list replaces the field, so each reload starts empty rather than appending
                // to the result of the previous resume.
                imagePaths = new ArrayList<>();
                File folder = new File(CutPhotoConstants.cutFolderPath);
                if(folder.exists()) {
                    File[] files = folder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // The test is case-insensitive, so both "a.png" and "A.PNG" are
                            // listed.
                            return name.toLowerCase().endsWith(".png");
                        }
                    });

                    // listFiles returns null when the folder cannot be read
                    if (files != null) {
                        Arrays.sort( files, new Comparator<File>()
                        {
                            public int compare(File f1, File f2)
                            {
                                // Compares f2 against f1, so the larger lastModified comes first:
                                // a file stamped 2000 sorts before one stamped 1000.
                                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                            } } );

                        for (File file : files) {
                            imagePaths.add(file.getAbsolutePath());
                        }
                    }
                    // Only reached when the folder exists; otherwise spanCount keeps its previous
                    // value.
                    if(CutPhotoListViewerScreen.this.getResources().getBoolean(R.bool.isTablet))
                    {
                        spanCount = 3;
                    }else  spanCount = 2;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground returns, so the view work here sees
                // the finished imagePaths and spanCount.
                recyclerView = (RecyclerView) findViewById(R.id.list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(CutPhotoListViewerScreen.this,spanCount));
                setupAdapter(imagePaths);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Idle resumes requests that a fast scroll paused, so they restart once
                        // the list stops.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            resumeImageRequests();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // For example, dy of 45 or -45 pauses requests, while 10 or -20 resumes
                        // them.
                        if (Math.abs(dy) > scrollThreshold) {
                            requestManager.pauseRequests();
                        } else {
                            resumeImageRequests();
                        }
                    }
                });
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // Shows an ad when one is ready; the activity closes in either case.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutphotolistviewerscreen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set before onResume, because the scroll listener and the adapter built in onPostExecute
        // use it.
        requestManager = RequestManagerFactory.with(this);
        isMirrorMode = getIntent().getBooleanExtra("isMirror",false);
        isBlendMode = getIntent().getBooleanExtra("isBlend",false);
        if(isMirrorMode){
            toolbar.setTitle(getString(R.string.select_mirror));
        }else if(isBlendMode){
            toolbar.setTitle(getString(R.string.select_image_for_blend));
        }
        else toolbar.setTitle(getString(R.string.select_advanced_edit));
        // A "title" extra sets the action bar title; without one, msg_choosephoto is used.
        String title = getIntent().getStringExtra("title");
        if(title!=null)
        getSupportActionBar().setTitle(title);
        else getSupportActionBar().setTitle(R.string.msg_choosephoto);
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();

        loadImageList();

    }
}
