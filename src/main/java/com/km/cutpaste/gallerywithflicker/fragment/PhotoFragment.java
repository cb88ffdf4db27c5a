/*
 * Shows the images of one MediaStore bucket in a grid and reports a tapped image path to its
 * listener. onCreate reads the album id from the argument bundle and loads the paths before the
 * view exists. onCreateView then builds the adapter from those paths, and showAlbum later reloads
 * paths, adapter and title for another album. During fast scrolling, image requests through the
 * shared request manager are paused, and they resume when scrolling slows or stops. A listener
 * must be set through setOnPhotoSelectedListener before the first tap, because the click handler
 * calls it directly.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.gallerywithflicker.adapter.FileAdapter;
import com.km.cutpaste.gallerywithflicker.listener.FileClickListener;
import com.km.cutpaste.gallerywithflicker.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment showing the photos of one album.
 */
public class PhotoFragment extends Fragment {

    /**
     * Set only through setOnPhotoSelectedListener and cleared in onDetach.
     */
    private PhotoListener listener;
    private AppRequestManager requestManager;
    /**
     * Private and never reassigned, so onCreateView always chooses the three-column grid and the
     * adapter is given 3.
     */
    private int columnCount = 3;
    private RecyclerView recyclerView;
    private String albumId = null;
    private String albumName = " ";
    /**
     * Filled by loadPhotos. It stays null when no album id was given, and then setupAdapter leaves
     * the list without an adapter.
     */
    private ArrayList<String> photoPaths;
    /**
     * A vertical move of more than 30 pixels in one scroll callback pauses image requests; 30 or
     * less resumes them.
     */
    private int scrollThreshold = 30;
    private TextView titleView;

    public PhotoFragment() {

    }

    private void resumeImageLoading() {
        if (FragmentUtils.isAlive(this)) {
            requestManager.resumeRequests();
        }
    }

    /**
     * Id and name travel in the argument bundle under the keys read back in onCreate.
     */
    public static PhotoFragment newInstance(String albumId, String albumName) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        args.putString("initial-album-name", albumName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps a path only if the file has a nonzero length and its name does not end in GIF in any
     * letter case. File.length() is 0 for a missing file, so such rows are dropped too; e.g. a.gif
     * and an empty b.jpg are skipped, while c.jpg is kept.
     */
    private void addPhotoPath(Cursor cursor, int dataColumnIndex) {
        File file = new File(cursor.getString(dataColumnIndex));
        if (file.length() != 0 && !(file.getName().toUpperCase().endsWith("GIF")))
            photoPaths.add(cursor.getString(dataColumnIndex));
    }

    /**
     * Builds a new FileAdapter over the given paths and installs it, replacing any earlier
     * adapter. A null list leaves the current adapter in place.
     */
    private void setupAdapter(ArrayList<String> photoPaths) {
        if (photoPaths != null) {
            FileAdapter adapter = new FileAdapter(getContext(), requestManager, photoPaths, columnCount);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new FileClickListener() {
                @Override
                public void onFileClicked(String path) {
                    listener.onPhotoSelected(path);
                }
            });
        }
    }

    /**
     * No name is stored, so albumName is read back as null in onCreate.
     */
    public static PhotoFragment newInstanceForAlbum(String albumId) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("initial-album-id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries the images of bucket albumId, newest first. It always rebuilds photoPaths from
     * scratch, so a null cursor leaves an empty list rather than the previous album's paths.
     */
    private void loadPhotos(String albumId) {
        String[] projection = {MediaStore.Images.Media.DATA,
                BaseColumns._ID};

        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        photoPaths = new ArrayList<>();
        if (null != cursor) {

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                addPhotoPath(cursor, dataColumnIndex);
            }

            cursor.close(); // close cursor
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.__gallery_fragment_photo, container, false);

        // The title view may be absent from the layout; when no name argument was given, albumName
        // is null and the title shows empty.
        titleView = (TextView) rootView.findViewById(R.id.folder_title);
        if (titleView != null) titleView.setText(albumName);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        if (recyclerView != null) {
            Context context = rootView.getContext();
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            setupAdapter(photoPaths);
        }

        // An idle state always resumes requests, so loads paused during a fling restart once the
        // list stops, even if the last scroll move was large.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    //pause image loading
                    requestManager.pauseRequests();
                } else {
                    resumeImageLoading();
                }
            }
        });

        return rootView;
    }

    /**
     * Ignores a null id. Otherwise it loads the new album on the calling thread, installs a fresh
     * adapter, and updates the title, which appears only if onCreateView has already found the
     * title view.
     */
    public void showAlbum(String albumId, String name) {
        if (albumId != null) {
            this.albumId = albumId;
            loadPhotos(albumId);

            setupAdapter(photoPaths);
            this.albumName = name;

            if (titleView != null) titleView.setText(albumName);
        }
    }

    /**
     * Throws a RuntimeException right away when the given fragment does not implement
     * PhotoListener.
     */
    public void setOnPhotoSelectedListener(Fragment fragment) {
        if (fragment instanceof PhotoListener) {
            listener = (PhotoListener) fragment;
        } else {
            throw new RuntimeException(fragment.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without either factory has no arguments and keeps the default null
        // id, so it loads nothing.
        if (getArguments() != null) {
            albumId = getArguments().getString("initial-album-id");
            albumName = getArguments().getString("initial-album-name");
        }

        // Loading here, before the view is inflated, lets onCreateView install the adapter at
        // once.
        if (albumId != null) loadPhotos(albumId);

        // Created in onCreate so it exists before onCreateView hands it to the adapter and the
        // scroll listener uses it.
        requestManager = RequestManagerFactory.with(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface PhotoListener {
        void onPhotoSelected(String url);
    }

}
