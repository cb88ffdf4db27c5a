/*
 * Shows online backgrounds in four tabs, one ViewPager page per category, and passes a picked
 * background on to the activity's GalleryResultCallback. onCreateView first reads the category map
 * from TopBackgroundCache on a background thread. If that map is null or empty, it starts
 * TopBackgroundsLoader, which fetches the map from the server when a connection exists, stores it
 * back in the cache and builds the tabs and pager, or else shows a connection message. Tabs and
 * pages follow each other both ways: a tab selection moves the pager, and a page change selects
 * the tab.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.gallerywithflicker.adapter.TopBackgroundPagerAdapter;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.listener.GalleryResultCallback;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.cutpaste.gallerywithflicker.utils.ConnectivityUtils;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundCache;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundJsonLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoListFragment extends Fragment implements ViewPager.OnPageChangeListener, TopBackgroundFragment
        .BackgroundCategoryListener {
    private Context context;
    private GalleryResultCallback galleryListener;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Category name mapped to its backgrounds, handed to the pages through the pager adapter. It
     * is taken from the cache even when that map is empty, but from the loader only when the
     * loaded map is non-empty.
     */
    private HashMap<String, ArrayList<TopBackground>> backgroundsByCategory;
    /**
     * Kept so onDetach can cancel a fetch that is still running.
     */
    private TopBackgroundsLoader loaderTask;
    private ProgressDialog2 loadingDialog;
    /**
     * Controls whether the loader shows and dismisses a ProgressDialog2. Only a tab selected while
     * no data is loaded sets it to true.
     */
    boolean showLoadingDialog = false;
    private TopBackgroundPagerAdapter pagerAdapter;
    private TextView messageView;

    public static PhotoListFragment newInstance() {
        return new PhotoListFragment();
    }

    /**
     * Tab positions 0 to 3 are used as pager positions, and TopBackgroundFragment maps an index
     * from 0 to 3 to category names in this same order.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_forest));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_nature));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_tajmahal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_waterfall));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Only a tab picked while no map is loaded starts a new fetch, and that fetch
                // shows the progress dialog; in every other case the dialog flag is cleared.
                if (backgroundsByCategory == null) {
                    showLoadingDialog = true;
                    startLoading();
                } else {
                    showLoadingDialog = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Replaces loaderTask with a new task on every call, so only the latest task can be cancelled
     * in onDetach.
     */
    private void startLoading() {
        loaderTask = new TopBackgroundsLoader();
        loaderTask.execute();
    }

    /**
     * Builds a fresh adapter over the current map with a fixed count of four pages, shows the
     * pager, hides the message, and registers this fragment for page changes so the tabs follow
     * swipes.
     */
    private void setupViewPager() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        pagerAdapter = new TopBackgroundPagerAdapter(getChildFragmentManager(),
                backgroundsByCategory, 4 /*number of categories*/);

        viewPager.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.__gallery_fragment_top_backgrounds,
                container, false);

        // execute runs onPreExecute at once on the calling main thread, so the views are found
        // before onCreateView returns; only the cache read runs in the background.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tabLayout = (TabLayout) rootView.findViewById(com.cutphotoeditor.cutpaste.util.R.id
                        .tabs);
                viewPager = (ViewPager) rootView.findViewById(com.cutphotoeditor.cutpaste.util.R.id
                        .viewpagerForTopBG);
                messageView = (TextView) rootView.findViewById(R.id.textview_msg);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                backgroundsByCategory = TopBackgroundCache.getInstance().getBackgrounds();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A non-empty cached map builds the UI at once with no dialog; otherwise a fetch
                // starts with the dialog flag still false.
                if (backgroundsByCategory != null && backgroundsByCategory.size() > 0) {
                    setupTabs();
                    setupViewPager();
                } else
                    startLoading();
            }
        }.execute();

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Selecting the tab triggers onTabSelected, which sets the same pager item again and, when a
     * map is loaded, clears the dialog flag.
     */
    @Override
    public void onPageSelected(int position) {
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        galleryListener = (GalleryResultCallback) this.context;
        super.onAttach(context);
    }

    /**
     * TopBackgroundFragment calls this with a null path and true when the purchase check fails,
     * and with a local file path and false after a download; isPremium is passed on unchanged.
     */
    @Override
    public void onBackgroundSelected(String url, String fullUrl, boolean isPremium) {
        galleryListener.onGalleryResult(url, null, isPremium);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        // Only a task that is still running gets cancelled. A cancelled AsyncTask does not run
        // onPostExecute, so applyResult never touches the views after detach.
        if (loaderTask != null && loaderTask.getStatus() == AsyncTask.Status.RUNNING) {
            loaderTask.cancel(true);
            loaderTask = null;
        }
        super.onDetach();
    }

    /* Asynctask responsible for fetching data from server */
    private class TopBackgroundsLoader extends AsyncTask<Void, Void, HashMap<String,
            ArrayList<TopBackground>>> {

        /**
         * Returns null when there is no connection or when any exception occurs; the server
         * address comes from AppPreferences, with a built-in default.
         */
        protected HashMap<String, ArrayList<TopBackground>> fetchTopBackgrounds(
                Void... voids) {

            HashMap<String, ArrayList<TopBackground>> result = null;
            if (ConnectivityUtils.isConnected(context)) {
                try {
                    result = TopBackgroundJsonLoader
                            .loadBackgrounds(AppPreferences.getServerUrl(context, "https://backgrounds.example/topbackgrounds/top_background.json"));
                } catch (Exception ex) {
                    if (showLoadingDialog && loadingDialog != null) loadingDialog.dismiss();
                    ex.printStackTrace();
                }

            }

            return result;
        }

        /**
         * Runs on the main thread after the fetch. A non-empty map goes into the field and into
         * TopBackgroundCache, so a later view creation reads it from the cache. A null or empty
         * map shows the connection message and hides the pager.
         */
        protected void applyResult(
                HashMap<String, ArrayList<TopBackground>> backgroundsMap) {

            if (showLoadingDialog && loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (backgroundsMap != null && backgroundsMap.size() > 0) {
                backgroundsByCategory = backgroundsMap;
                TopBackgroundCache.getInstance().setBackgrounds(backgroundsByCategory);

                if (pagerAdapter != null) {
                    pagerAdapter = null;
                }

                setupTabs();
                setupViewPager();
            } else {
                messageView.setText(context.getString(R.string.__gallery_msg_check_internet_connection));
                messageView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            super.onPostExecute(backgroundsMap);
        }

        @Override
        protected HashMap<String, ArrayList<TopBackground>> doInBackground(Void[] params) {
            return fetchTopBackgrounds(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<TopBackground>> result) {
            applyResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created only for fetches started from a tab selection, and applyResult
            // dismisses it under the same flag.
            if (showLoadingDialog)
                loadingDialog = new ProgressDialog2(context);
            super.onPreExecute();
        }
    }
}
