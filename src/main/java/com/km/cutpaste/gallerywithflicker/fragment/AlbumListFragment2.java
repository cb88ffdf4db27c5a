/*
 * Lets the user pick a photo from the device's images. It shows a child album list and either a
 * photo grid in a second pane or, in single-pane mode, a grid that replaces the list. onCreateView
 * checks the inflated layout for the second container to set multiPane, which then steers
 * onAlbumSelected and handleBackPressed. In two-pane mode loadAlbums scans MediaStore once to
 * choose the album the grid starts with. A tapped photo goes out through the attaching context's
 * GalleryResultCallback. newInstance and onCreate both record the fragment in the static holder.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.GalleryResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class AlbumListFragment2 extends Fragment implements AlbumListFragment
        .OnAlbumSelectedListener, PhotoFragment.PhotoListener {
    /**
     * Child fragment manager, assigned in onCreateView; replaceFragment dereferences it, so no
     * replacement can happen before the first view is created.
     */
    private FragmentManager fragmentManager;
    private AlbumListFragment albumFragment;
    private PhotoFragment photoFragment;
    /**
     * Assigned from the attaching context in onAttach, before super.onAttach; the context must
     * implement GalleryResultCallback or that cast throws.
     */
    GalleryResultCallback galleryCallback;
    /**
     * True when the inflated layout has the second child container; decides whether an album pick
     * reloads the grid in place or swaps it in over the list.
     */
    private boolean multiPane = false;
    /**
     * Bucket id of the album the two-pane grid starts with. onCreateView runs loadAlbums only
     * while this is null, so a later view creation reuses the earlier pick.
     */
    private String selectedAlbumId = null;
    private String selectedAlbumName = " ";
    /**
     * Holds the latest one created, also by the system when it restores a screen; getInstance
     * returns null until one has been created.
     */
    private static AlbumListFragment2 instance;

    public AlbumListFragment2() {
        // Required empty public constructor
    }

    /**
     * Stores the new fragment in the static holder before returning it, so getInstance can return
     * it even before onCreate runs.
     */
    public static AlbumListFragment2 newInstance() {
        instance = new AlbumListFragment2();
        return instance;
    }

    public static AlbumListFragment2 getInstance() {
        return instance;
    }

    /**
     * Replaces whatever sits in container frameId within this fragment's child manager. Every call
     * in this class passes false, so no replaced fragment goes on the back stack, and
     * handleBackPressed restores the album list by hand.
     */
    private void replaceFragment(final int frameId, final Fragment fragment,
                                 final Boolean addToBack) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        if (addToBack) transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Scans every external image, newest first, and builds one Album per distinct bucket name,
     * then chooses which album to preselect. Only selectedAlbumId and selectedAlbumName outlive
     * the call; the list itself is discarded.
     */
    private void loadAlbums() {


        ArrayList<Album> imagesFolderList = new ArrayList<>();
        Uri allFolderUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID};

        // Because rows come newest first, the row kept for each bucket name is its most recent
        // image, so that image becomes the cover and that row's bucket id is kept.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC ";
        ContentResolver contentFolderResolver = getContext().getContentResolver();

        Cursor albumsCursor = contentFolderResolver
                .query(allFolderUri, projection, null, null, sortOrder);


        // Albums are deduplicated by display name, not bucket id. Two folders that share a name
        // collapse into whichever row comes first, and the id kept is that row's bucket. A row
        // without a name (an image in the storage root) makes no album.
        Set<String> albumSet = new HashSet<>();
        // With a null cursor the list stays empty, nothing is selected, and both selection fields
        // keep their earlier values.
        if (null != albumsCursor) {
            for (int i = 0; i < albumsCursor.getCount(); i++) {
                Album album = new Album();

                albumsCursor.moveToPosition(i);

                int dataColumnIndex = albumsCursor.getColumnIndex(MediaStore.Images.Media.DATA);

                int bucketNameColumnIndex = albumsCursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int bucketIdColumnIndex = albumsCursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_ID);

                int idColumnIndex = albumsCursor
                        .getColumnIndex(MediaStore.Images.Media._ID);


                String bucket = albumsCursor.getString(bucketNameColumnIndex);
                album.setName(bucket);
                album.setCoverPath(albumsCursor.getString(dataColumnIndex));
                album.id = albumsCursor.getString(bucketIdColumnIndex);

                if (bucket != null && albumSet.add(bucket)) imagesFolderList.add(album);
            }

            albumsCursor.close();
        }


        if (imagesFolderList.size() > 0) {
            // Sorting by name, ignoring case, fixes the scan order below, so ties and the Camera
            // match are settled alphabetically.
            Collections.sort(imagesFolderList, new Comparator<Album>() {
                public int compare(Album first, Album second) {
                    return first.getName().compareToIgnoreCase(second.getName());
                }
            });

            // Prefer the Camera album, otherwise the album with the most photos
            int index = -1;
            int maxPhotoCount = 0;
            int mostPhotosIndex = -1;
            // Stops at the first album named Camera in any case. Before that, each album's count
            // is queried, and only a strictly larger count takes the lead, so on a tie the earlier
            // name wins; e.g. counts 5, 9, 9 give mostPhotosIndex 1.
            for (int i = 0; i < imagesFolderList.size(); i++) {
                if (imagesFolderList.get(i).getName().equalsIgnoreCase("Camera")) {
                    index = i;
                    break;
                } else if (countPhotos(imagesFolderList.get(i).id) > maxPhotoCount) {
                    maxPhotoCount = countPhotos(imagesFolderList.get(i).id);
                    mostPhotosIndex = i;
                }
            }

            // With no Camera album, the largest album is used; mostPhotosIndex stays -1 only if no
            // count rose above zero.
            if (index == -1)
                index = mostPhotosIndex;

            if (index != -1) {
                selectedAlbumId = imagesFolderList.get(index).id;
                selectedAlbumName = imagesFolderList.get(index).getName();
            } else {
                selectedAlbumId = imagesFolderList.get(0).id;
                selectedAlbumName = imagesFolderList.get(0).getName();
            }
        }
    }

    /**
     * Counts the images whose bucket id equals folderId by reading the row count of a query. It
     * returns -1 when the query gives no cursor, and that never beats maxPhotoCount in loadAlbums.
     */
    private int countPhotos(String folderId) {

        final String[] columns = {MediaStore.Images.Media.DATA, BaseColumns._ID};
        final Cursor cursor = getContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore
                                .Images.Media.BUCKET_ID + "=?",
                        new String[]{folderId},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

        int count = cursor != null ? cursor.getCount() : -1;
        if (cursor != null) cursor.close();
        return count;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.__gallery_fragment_gallery, container,
                false);
        fragmentManager = getChildFragmentManager();

        // Finding the second container in the inflated layout is what switches the fragment into
        // two-pane mode.
        if (rootView.findViewById(R.id.layout_child2_fragment) != null) {
            multiPane = true;
            albumFragment = AlbumListFragment.newInstance(1);
            replaceFragment(R.id.layout_child_fragment, albumFragment, false);
            albumFragment.setOnAlbumSelectedListener(this);

            // The scan must finish first because the chosen id and name go into the grid's
            // arguments. If the id is still null, the grid loads nothing and shows no adapter.
            if (selectedAlbumId == null) loadAlbums();

            photoFragment = PhotoFragment.newInstance(selectedAlbumId, selectedAlbumName);
            replaceFragment(R.id.layout_child2_fragment, photoFragment, false);
            photoFragment.setOnPhotoSelectedListener(this);
        } else {
            multiPane = false;
            // When albumFragment is already set, nothing is replaced and the child container keeps
            // whatever it holds.
            if (albumFragment == null) {
                albumFragment = AlbumListFragment.newInstance(3);
                replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.setOnAlbumSelectedListener(this);
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        galleryCallback = (GalleryResultCallback) context;
        super.onAttach(context);
    }

    /**
     * In two-pane mode, reloads the existing grid in place with the album's id and name. In
     * single-pane mode, it replaces the list with a new grid built from the id alone, so that
     * grid's title starts out null.
     */
    @Override
    public void onAlbumSelected(Album album) {
        Log.e(AlbumListFragment2.class.getSimpleName(), "onAlbumFragmentInteraction: " + album
                .getName());
        if (multiPane) {
            if (photoFragment != null)
                photoFragment.showAlbum(album.getId(), album.getName());
        } else {

            photoFragment = PhotoFragment.newInstanceForAlbum(album.getId());
            photoFragment.setOnPhotoSelectedListener(this);
            replaceFragment(R.id.layout_child_fragment, photoFragment, false);

        }
    }

    /**
     * Forwards the tapped image path to the activity callback with a null second argument and
     * false as the last flag.
     */
    @Override
    public void onPhotoSelected(String photoUrl) {
        Log.e(AlbumListFragment2.class.getSimpleName(), "onPhotoFragmentInteraction: " + photoUrl);
        galleryCallback.onGalleryResult(photoUrl, null, false);
    }

    /**
     * Returns false only when it handles the back press itself: in single-pane mode with a grid
     * showing, it puts the album list back and forgets the grid. Otherwise it returns true and
     * leaves the press to the caller.
     */
    public boolean handleBackPressed() {
        boolean hostHandlesBack = true;
        if (!multiPane) {
            Log.e(AlbumListFragment2.class.getSimpleName(), "onBackPressed !multipaneLayout: " +
                    !multiPane);

            boolean isPhotoFragmentVisible = photoFragment != null;
            Log.e(AlbumListFragment2.class.getSimpleName(), "onBackPressed itemFragment != null:" +
                    " " + isPhotoFragmentVisible);

            if (photoFragment != null) {

                if (albumFragment == null) {
                    albumFragment = AlbumListFragment.newInstance(3);
                }

                replaceFragment(R.id.layout_child_fragment, albumFragment, false);
                albumFragment.setOnAlbumSelectedListener(this);
                // Clearing photoFragment makes the next back press return true.
                photoFragment = null;
                hostHandlesBack = false;

            }
        }
        return hostHandlesBack;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
