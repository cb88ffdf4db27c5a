/*
 * Hosts a search screen with two fragments: a fragment of preset top search terms and a fragment
 * that runs searches and shows their results. Search text comes from one of nine preset-term
 * callbacks, a tap on the search icon, or the enter key in the text field, and each path stores
 * the text in query and passes it to the same flickrFragment. When that fragment reports a chosen
 * image through onSearchResult, the activity hands the path and optional licence back to its
 * caller and closes. flickrFragment must be created in onCreate before setupFragments places it
 * and before any listener can fire.
 */
package com.km.cutpaste.gallerywithflicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.gallerywithflicker.fragment.FlickrFragment;
import com.km.cutpaste.gallerywithflicker.fragment.TopSearchFragment;
import com.km.cutpaste.gallerywithflicker.listener.FlickrSearchListener;

/**
 * Image search in Flickr
 */
public class FlickerSearchActivity extends AppCompatActivity
        implements TopSearchFragment.OnSearchTermListener,
        FlickrSearchListener {


    /**
     * Created once in onCreate and shared by every search path, so all searches go to the instance
     * shown in the results container.
     */
    private FlickrFragment flickrFragment;
    /**
     * Holds the latest search text, whether it came from a preset button or from the text field.
     */
    private String query;
    private EditText searchEditText;


    /**
     * replace removes whatever fragment the container already holds, and the tag lets the fragment
     * manager find it later.
     */
    private void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerViewId, fragment, tag);
        transaction.commit();
    }

    /**
     * Hides the soft keyboard for the window of the view that currently has focus, with no flags.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * The top-terms fragment goes in with a fade and the tag "topsearch"; the results fragment
     * goes into its own container in a separate transaction, with no animation or tag.
     */
    private void setupFragments() {
        replaceFragment(R.id.flickrTopSearchFragmentContainer, new TopSearchFragment(), "topsearch");

        FragmentTransaction fragmentTransaction  = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flickrFragmentContainer, flickrFragment);
        fragmentTransaction.commit();
    }

    /**
     * All nine preset callbacks do the same thing: store the term and search with it.
     */
    @Override
    public void onBgButton1Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    /**
     * The path always goes under "path", and "licence" is added only when non-null; the caller
     * reads these keys for request code 101.
     */
    @Override
    public void onSearchResult(String value, String licence) {
        Intent intent = new Intent();
        intent.putExtra("path", value);
        if (licence != null) {
            intent.putExtra("licence", licence);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBgButton2Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton3Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton4Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton5Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton6Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton7Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton8Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBgButton9Selected(String topSearchTerm) {
        query = topSearchTerm;
        flickrFragment.search(query);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);

        flickrFragment = FlickrFragment.newInstance(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarflickrsearch);
        setSupportActionBar(toolbar);
        // Shows the up arrow, and onOptionsItemSelected treats a tap on it as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupFragments();

        searchEditText = (EditText) findViewById(R.id.edittext_search);
        ImageView searchTextImage = (ImageView) findViewById(R.id.imageview_search);
        // Tapping the search icon hides the keyboard first, then searches with the field's current
        // text.
        searchTextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FlickerSearchActivity.this);
                query = searchEditText.getText().toString();
                flickrFragment.search(query);

            }
        });

        // Only the key-down half of an enter press starts a search, so one press searches once.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    hideKeyboard(FlickerSearchActivity.this);
                    query = searchEditText.getText().toString();
                    flickrFragment.search(query);
                }
                // Returning false leaves the key event unconsumed, so the field still gets its
                // default handling.
                return false;
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Going back here ends the activity without setResult, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
