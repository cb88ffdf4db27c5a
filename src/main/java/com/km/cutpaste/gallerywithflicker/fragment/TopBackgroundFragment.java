/*
 * Shows the backgrounds of one category as a three-column grid of remote photos and turns a tap
 * into either a purchase prompt or a downloaded local file. onCreateView reads the whole category
 * map and a page index from its arguments, maps the index to a category name, and takes that
 * category's first entry for its base URL and photo list. When PurchaseStore reports no purchase,
 * a tap calls the parent fragment's listener with the premium flag set. Otherwise, when a network
 * is available, downloadBitmap saves the image as a JPEG and passes its path to the same listener.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.gallerywithflicker.adapter.PathPhotoAdapter;
import com.km.cutpaste.gallerywithflicker.bean.Photo;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.listener.PathPhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.FragmentUtils;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.inapppurchase.PurchaseStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class TopBackgroundFragment extends Fragment {

    private Context context;
    /**
     * Taken from the parent fragment in onAttach; called by the tap handler and by the download
     * result.
     */
    private BackgroundCategoryListener listener;
    private RecyclerView recyclerView;
    private HashMap<String, ArrayList<TopBackground>> backgroundsByCategory;
    /**
     * category is the map key chosen from the page index. categoryUrl is the base URL of that
     * category's first entry, and a photo's file name is appended to it to form the download
     * address.
     */
    private String category, categoryUrl;
    private ArrayList<Photo> items;
    private AppRequestManager requestManager;
    /**
     * As in PhotoFragment, a vertical move of more than 30 pixels per callback pauses requests,
     * and a smaller one resumes them.
     */
    private int scrollThreshold = 30;


    public static TopBackgroundFragment newInstance() {
        return new TopBackgroundFragment();
    }

    /**
     * The adapter gets the base URL and the photo list. A null list, which a missing or empty
     * category produces, leaves the grid without an adapter.
     */
    private void setupAdapter(String baseUrl, ArrayList<Photo> photos) {
        if (photos != null) {
            PathPhotoAdapter adapter = new PathPhotoAdapter(getContext(), requestManager,
                    baseUrl, photos, 3);
            recyclerView.setAdapter(adapter);

            adapter.setClickListener(new PathPhotoClickListener() {
                @Override
                public void onPhotoClicked(Photo photo) {
                    // Without a purchase no download starts; the listener gets a null path with
                    // the premium flag set.
                    if (!PurchaseStore.isPurchased(context)) {
                        listener.onBackgroundSelected(null, null, true);
                    } else {
                        if (isNetworkAvailable()) {
                            // The address is the base URL followed directly by the file name with
                            // nothing in between, e.g. a base ending in a slash plus a.jpg gives
                            // that base then a.jpg.
                            downloadBitmap(categoryUrl + photo.fileName);
                        } else {
                            Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            });
        }
    }

    /**
     * Uses only the first TopBackground of the category, so further entries under the same key are
     * ignored. A missing or empty category leaves categoryUrl and items null.
     */
    private void loadCategory() {

        ArrayList<TopBackground> backgrounds = backgroundsByCategory.get(category);
        if (backgrounds != null && backgrounds.size() > 0) {
            categoryUrl = backgrounds.get(0).baseUrl;
            items = backgrounds.get(0).photos;
        }
    }

    private void resumeImageLoading() {
        if (FragmentUtils.isAlive(this)) {
            requestManager.resumeRequests();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.__gallery_fragment_background_category, container, false);

        // The arguments must carry the category map under currentItem and the page index under
        // index.
        backgroundsByCategory = (HashMap<String, ArrayList<TopBackground>>) getArguments().getSerializable("currentItem");
        int pos = getArguments().getInt("index");
        // Indexes 0 to 3 match the four tabs of PhotoListFragment; any other index leaves category
        // null, and loadCategory then looks up the null key.
        switch (pos) {
            case 0:
                category = "Forest";
                break;

            case 1:
                category = "Nature";
                break;

            case 2:
                category = "Tajmahal";
                break;

            case 3:
                category = "Waterfall";
                break;
        }

        // With no map, no layout manager, adapter or scroll listener is set, and the page stays as
        // inflated.
        if (backgroundsByCategory != null && backgroundsByCategory.size() > 0) {
            loadCategory();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);

            if (recyclerView != null) {
                Context context = rootView.getContext();

                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                setupAdapter(categoryUrl, items);

            }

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
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        // The listener is taken from getParentFragment() rather than from the context. It must implement
        // BackgroundCategoryListener or this cast throws.
        listener = (BackgroundCategoryListener) getParentFragment();
        super.onAttach(context);
    }

    /**
     * Receives the background chosen in this fragment.
     */
    interface BackgroundCategoryListener {
        void onBackgroundSelected(String url, String fullUrl, boolean isPremium);
    }

    /**
     * Fetches url as a Bitmap through the request manager, blocking on the task's worker thread.
     * It writes the image as a JPEG at quality 90 to fbsource.jpg in the external storage root,
     * overwriting the file from any earlier pick, then reports that path or, on failure, shows the
     * connection message.
     */
    protected void downloadBitmap(final String url) {
        Log.e("AD", "loadBitmap: " + url);

        AsyncTask<Object, String, String> task = new AsyncTask<Object, String, String>() {

            ProgressDialog2 dialog;

            protected String download(Object[] params) {

                String result;
                String fullPath;
                fullPath = Environment.getExternalStorageDirectory().toString() +
                        "/fbsource.jpg";

                Bitmap bitmap;
                try {
                    bitmap = RequestManagerFactory.with(getContext())
                            .asBitmap().load(url).submit().get();

                    File file = new File(fullPath);
                    // Creates the missing parent directories of the target file before the stream
                    // opens it.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                    result = fullPath;

                } catch (InterruptedException | ExecutionException | IOException e) {
                    e.printStackTrace();
                    // Any of the three caught failures gives null, and showResult turns null into
                    // the connection toast.
                    result = null;
                }

                return result;
            }

            protected void showResult(String result) {

                if (dialog != null) dialog.dismiss();

                if (result != null) {
                    // The path goes out with false as the premium flag, because this download only
                    // starts after the purchase check passed.
                    listener.onBackgroundSelected(result, null, false);

                } else {

                    Toast.makeText(context, getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
                }

            }


            @Override
            protected String doInBackground(Object[] params) {
                return download(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the download starts; showResult dismisses this
                // dialog when the result arrives.
                dialog = new ProgressDialog2(getActivity());
            }
        };
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before onCreateView passes it to the adapter and the
        // scroll listener uses it.
        requestManager = RequestManagerFactory.with(this);
    }

}
