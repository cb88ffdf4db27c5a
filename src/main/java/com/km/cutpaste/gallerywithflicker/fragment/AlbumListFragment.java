/*
 * Builds a list of on-device image albums from the media store and shows it as a vertical list or
 * a grid. onCreateView starts a background task that queries all external images, newest first by
 * date taken. It keeps one Album per bucket name, skips GIFs and unnamed buckets, and sorts the
 * result by name. Back on the main thread it configures the inflated RecyclerView, installs an
 * AlbumAdapter and adds a scroll listener that pauses or resumes image loading through the shared
 * scrollLoader. onCreate must run first, because it sets columnCount and scrollLoader. Album
 * clicks go to the listener given to setOnAlbumSelectedListener.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.gallerywithflicker.adapter.AlbumAdapter;
import com.km.cutpaste.gallerywithflicker.bean.Album;
import com.km.cutpaste.gallerywithflicker.listener.AlbumClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the image albums found in the device's media store.
 */
public class AlbumListFragment extends Fragment {

    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns. onCreate replaces it with the "column-count" argument when arguments exist.
     */
    private int columnCount = 1;
    /**
     * Vertical scroll distance per onScrolled callback above which image loading pauses. For
     * example, dy of -45 pauses requests, while dy of 10 resumes them.
     */
    private int scrollThreshold = 30;
    /**
     * Bound to this fragment in onCreate and handed to the adapter, so the scroll listener pauses
     * and resumes the same loads the adapter starts.
     */
    private AppRequestManager scrollLoader;
    private RecyclerView recyclerView;
    /**
     * Replaced with an empty list in onPreExecute, filled in doInBackground, and read in
     * onPostExecute only after the background work has finished.
     */
    private ArrayList<Album> albums;
    private OnAlbumSelectedListener listener;

    /**
     * Resumes paused image requests: the album covers are local files that need no network.
     */
    private void loadMore(){
        scrollLoader.resumeRequests();
    }

    public AlbumListFragment() {
    }

    @SuppressWarnings("unused")
    public static AlbumListFragment newInstance(int columnCount) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null list leaves the RecyclerView without an adapter. Clicks are forwarded to listener,
     * which is only set through setOnAlbumSelectedListener and cleared in onDetach.
     */
    private void setAlbums(ArrayList<Album> albums) {
        if (albums!=null) {
            // The adapter receives the same column count as the layout manager chosen in
            // onPostExecute.
            AlbumAdapter adapter = new AlbumAdapter(getActivity(), scrollLoader, albums, columnCount);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(new AlbumClickListener() {
                @Override
                public void onAlbumClick(Album album) {
                    listener.onAlbumSelected(album);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_album_list, container, false);

        // The view is returned at once, still empty. The task captures it, and onPostExecute
        // configures it once the query is done.
        new AsyncTask<Void, Void, Void>(){

            Cursor cursor;
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
            final String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID
            };

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                albums = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Sorting by DATE_TAKEN descending puts each bucket's most recent image first, so
                // that image becomes the album cover below.
                cursor = view.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null,null, orderBy + " DESC ");
                // Holds the bucket names already used. Set.add returns false for a repeat, and the
                // filter below relies on that.
                Set<String> albumSet = new HashSet<>();

                if (cursor != null) {
                    // An Album is built for every row, including rows the filter below then
                    // discards.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Album album = new Album();
                        cursor.moveToPosition(i);
                        int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                        String bucketName = cursor.getString(bucketNameColumnIndex);
                        album.setName(bucketName);

                        album.setCoverPath(cursor.getString(dataColumnIndex));
                        album.id = cursor.getString(bucketIdColumnIndex);

                        // One entry per album, skipping GIF images and images without an album name
                        if (!cursor.getString(dataColumnIndex).toUpperCase().endsWith("GIF") && bucketName != null && albumSet.add(bucketName)) {
                            // Rows are grouped by display name, not bucket id. For rows Camera
                            // (newer), Camera (older), Screenshots, the result is two albums, and
                            // Camera's cover is the newer image.
                            albums.add(album);
                        }
                    }
                }

                // The comparison ignores case, so "camera" sorts before "Downloads". getName is
                // never null here, because unnamed buckets were filtered out above.
                if(albums.size() > 0){
                    Collections.sort(albums, new Comparator<Album>() {
                        @Override
                        public int compare(Album o1, Album o2) {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    });
                }

                // The cursor is closed only after every row has been read into Album objects.
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The fragment was taken off its screen while the query ran.
                if (!isAdded()) {
                    return;
                }
                // The list is set up only when the layout root is itself a RecyclerView; otherwise
                // recyclerView stays unassigned.
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    recyclerView = (RecyclerView) view;

                    recyclerView.setHasFixedSize(true);

                    // A column count of 0, 1 or less gives a LinearLayoutManager; 3, for example,
                    // gives a three-column grid.
                    if (columnCount <= 1) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    } else {
                        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
                    }
                    setAlbums(albums);

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // When scrolling stops, paused cover loads resume.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                loadMore();
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Fast flings pause cover loading, and slow drags keep it running.
                            if (Math.abs(dy) > scrollThreshold) {
                                scrollLoader.pauseRequests();
                            } else {
                                loadMore();
                            }
                        }
                    });
                }
            }
        }.execute();

        return view;
    }

    /**
     * Accepts any Fragment but stores it only if it implements OnAlbumSelectedListener; any other
     * fragment makes this throw a RuntimeException.
     */
    public void setOnAlbumSelectedListener(Fragment childFragment) {
        if (childFragment instanceof OnAlbumSelectedListener) {
            listener = (OnAlbumSelectedListener) childFragment;
        } else {
            throw new RuntimeException(childFragment.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, columnCount keeps its default of 1, which gives a list.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }

        // The loader is created here, before onCreateView, because setAlbums and the scroll
        // listener use it.
        scrollLoader = RequestManagerFactory.with(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach, and only a new setOnAlbumSelectedListener call sets
        // it again.
        listener = null;
    }

    public interface OnAlbumSelectedListener{
        void onAlbumSelected(Album album);
    }
}
