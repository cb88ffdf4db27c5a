/*
 * Searches Flickr's public photo API for a typed term, shows the results in a three-column grid,
 * and on tap saves the chosen photo as a local JPEG. search() is the entry point: it trims the
 * term, checks for text and a network, and starts FlickrSearchTask. That task reads the whole HTTP
 * response into a JSONObject off the main thread, then in onPostExecute turns the "photo" array
 * into PhotoItems through parsePhotos and installs them with setPhotos. A tap runs loadBitmap,
 * which downloads the image, writes it to external storage and passes the file path and the
 * photo's page address to the FlickrSearchListener given to newInstance. onCreate and onCreateView
 * must have run before a search completes, since the task uses scrollLoader, photoList and both
 * warning views.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.gallerywithflicker.adapter.PhotoAdapter;
import com.km.cutpaste.gallerywithflicker.bean.PhotoItem;
import com.km.cutpaste.gallerywithflicker.listener.FlickrSearchListener;
import com.km.cutpaste.gallerywithflicker.listener.OnPhotoClickListener;
import com.km.cutpaste.gallerywithflicker.utils.ConnectivityUtils;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search for public images on Flickr.
 */

public class FlickrFragment extends Fragment {

    /**
     * Per-callback vertical scroll distance above which thumbnail requests pause; for example, a
     * dy of 40 pauses them and a dy of 20 resumes them.
     */
    private int scrollThreshold = 30;
    private AppRequestManager scrollLoader;
    /**
     * Set by search and read by FlickrSearchTask.doInBackground, which takes the term from this
     * field instead of a parameter.
     */
    String searchTerm = null;
    //UI Items
    private TextView warnText;
    private TextView secondWarnText;
    /**
     * Created in FlickrSearchTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog2 progressDialog;
    /**
     * Set only through newInstance; it receives the saved file path and page address after a tap.
     */
    private FlickrSearchListener searchListener;
    private RecyclerView photoList;

    /**
     * True only when an active network exists and reports itself connected. It is checked before a
     * search starts and before a tapped photo is downloaded.
     */
    private boolean isNetworkAvailable() {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            //we are connected to a network
            connected = true;
        }

        return connected;
    }

    /**
     * Paused thumbnail requests resume only while ConnectivityUtils reports a connection, so
     * offline they stay paused.
     */
    private void loadMore(){
        if(ConnectivityUtils.isConnected(this)) {
            scrollLoader.resumeRequests();
        }
    }

    public FlickrFragment() {

    }

    /**
     * The listener is kept in a field, not in the arguments Bundle.
     */
    public static FlickrFragment newInstance(FlickrSearchListener listener) {
        FlickrFragment fragment = new FlickrFragment();
        fragment.setSearchListener(listener);
        return fragment;
    }

    private void setPhotos(ArrayList<PhotoItem> photos) {
        if (photos!=null) {
            // Three columns, matching the GridLayoutManager set in onCreateView.
            final PhotoAdapter adapter = new PhotoAdapter(getActivity(), scrollLoader, photos, 3);
            photoList.setAdapter(adapter);

            adapter.setClickListener(new OnPhotoClickListener() {
                @Override
                public void onPhotoClick(PhotoItem photo) {
                    // Connectivity is checked again at tap time, because it may have dropped since
                    // the search.
                    if (isNetworkAvailable()) {
                        loadBitmap(photo);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void setSearchListener(FlickrSearchListener listener){
        this.searchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.__gallery_fragment_flickr, container, false);
        photoList = (RecyclerView) view.findViewById(R.id.list);
        photoList.setHasFixedSize(true);

        if (photoList != null) {
            Context context = view.getContext();
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            photoList.setLayoutManager(layoutManager);
        }

        // Fast flings pause thumbnail loading; slow scrolls and the idle state resume it when
        // connected.
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    scrollLoader.pauseRequests();
                } else {
                    loadMore();
                }
            }
        });

        warnText = (TextView) view.findViewById(R.id.textWarn);
        secondWarnText = (TextView) view.findViewById(R.id.textWarn2);
        return view;
    }

    /**
     * Takes no parameters: the query text comes from searchTerm and the results go into this
     * fragment's views.
     */
    public class FlickrSearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null if the request or JSON parsing fails, and onPostExecute then leaves the views
         * unchanged.
         */
        JSONObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog2(getContext());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The term is URL-encoded and the query asks for safe search, plain JSON without a
                // callback wrapper, and a fixed set of licences. The full string is passed through
                // AppPreferences.getServerUrl before use.
                URL url = new URL(AppPreferences.getServerUrl(getContext(), "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="
                        + URLEncoder.encode(searchTerm) + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8"));
                URLConnection connection = url.openConnection();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = null;
                // Lines are joined with no separator, which does not change the meaning of the
                // JSON.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                System.out.println("Builder string => " + builder.toString());
                result = new JSONObject(builder.toString());
            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            JSONObject json = this.result;
            try {
                if (json != null) {
                    // The response nests the results as "photos" and then "photo"; if either is
                    // missing, a JSONException is thrown and caught below.
                    JSONObject photos = this.result.getJSONObject("photos");
                    JSONArray photo = photos.getJSONArray("photo");
                    // parsePhotos returns null if any item lacks a field, and setPhotos then
                    // leaves the adapter as it was.
                    ArrayList<PhotoItem> parsed = parsePhotos(photo);
                    System.out.println("Result array length => " + photo.length());

                    // An empty result shows the second warning and still installs an empty
                    // adapter.
                    if (photo.length() == 0) {
                        secondWarnText.setVisibility(View.VISIBLE);
                    } else {
                        secondWarnText.setVisibility(View.GONE);
                    }

                    setPhotos(parsed);

                    // Any parsed response shows the list and hides the first warning.
                    photoList.setVisibility(View.VISIBLE);
                    warnText.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.v("KM", "Error parsing data. onPostExecute ", e);
            }
        }
    }

    /**
     * For each item, a thumbnail address (suffix _q) and a medium address (suffix _c) are built
     * from farm, server, id and secret. For example, id 42 with secret ab yields a file named
     * 42_ab_q.jpg. Only the thumbnail address goes through AppPreferences.getServerUrl. One bad
     * item discards the whole list rather than part of it.
     */
    public ArrayList<PhotoItem> parsePhotos(JSONArray photo) {
        ArrayList<PhotoItem> resultItems = new ArrayList<>();
        try {
            for (int i = 0; i < photo.length(); i++) {
                JSONObject jsonObject = photo.getJSONObject(i);

                // Format used:
                // https://farm{farm-id}.staticflickr.com/{server-id}/{id}_{secret}_q.jpg
                String urlThumb = AppPreferences.getServerUrl(getContext(), "https://farm" + jsonObject.getString("farm") + ".staticflickr.com/"
                        + jsonObject.getString("server") + "/" + jsonObject.getString("id")
                        + "_" + jsonObject.getString("secret") + "_q.jpg");

                // For Medium size photos, used format
                // https://farm{farm-id}.staticflickr.com/{server-id}/{id}_{secret}_c.jpg
                String urlMid = "https://farm" + jsonObject.getString("farm") + ".staticflickr.com/"
                        + jsonObject.getString("server") + "/" + jsonObject.getString("id")
                        + "_" + jsonObject.getString("secret") + "_c.jpg";

                String id = jsonObject.getString("id");
                String owner = jsonObject.getString("owner");

                // The title, thumbnail address and medium address go into the PhotoItem; owner and
                // id are kept for building the page address after download.
                PhotoItem item = new PhotoItem(jsonObject.getString("title"), urlThumb, urlMid);
                item.setId(id);
                item.setOwner(owner);
                resultItems.add(item);
            }
        } catch (JSONException e) {
            Log.v("KM", "Error with Photo Parse ", e);
            resultItems = null;
        }

        return resultItems;
    }

    /**
     * Downloads the photo from PhotoItem.getUrl() as a Bitmap, blocking inside doInBackground on
     * the request's get(). The bitmap is written as a quality-90 JPEG to a fixed fbsource.jpg at
     * the external storage root, so each tap overwrites the previous file.
     */
    protected void loadBitmap(final PhotoItem photo) {
        Log.e("AD", "loadBitmap: " + photo.getUrl());
        new AsyncTask<Void, Void, String>(){

            ProgressDialog2 dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog2(getContext());
            }

            @Override
            protected String doInBackground(Void... voids) {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/fbsource.jpg";
                try {
                    Bitmap bitmap = RequestManagerFactory
                            .with(getActivity())
                            .asBitmap()
                            .load(photo.getUrl())
                            .submit()
                            .get();

                    File file = new File(filePath);
                    // Creates the parent directory if it is missing, before the file is opened.
                    file.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.close();
                } catch (InterruptedException | ExecutionException | IOException e) {
                    e.printStackTrace();
                    // A null path tells onPostExecute that the download or write failed.
                    filePath = null;
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String path) {
                if(dialog != null) {
                    dialog.dismiss();
                }

                if(path != null) {
                    // The page address is built from the photo's owner and id and sent along with
                    // the local path.
                    String pageURL = "https://www.flickr.com/photos/" + photo.getOwner() + "/" + photo.getId() + "/";

                    searchListener.onSearchResult(path, pageURL);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * searchText is trimmed first, so "  cats " searches for "cats", while blank or
     * whitespace-only input shows the enter-text toast instead.
     */
    public void search(String searchText) {
        searchTerm = searchText.trim();

        if (searchTerm.length() > 0) {
            if (isNetworkAvailable()) {
                new FlickrSearchTask().execute();
            } else {
                Toast.makeText(getContext(), getString(R.string.__gallery_msg_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.__gallery_msg_enter_text_for_search), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created here so it exists before onCreateView and setPhotos hand it to the
        // scroll listener and the adapter.
        scrollLoader = RequestManagerFactory.with(this);
    }
}
