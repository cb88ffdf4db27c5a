/*
 * Hosts the creation grid fragment under a toolbar and opens the sharing screen for the image the
 * user picks. It receives those picks through CreationSelectionListener. When an ad is ready, it
 * shows it both on creation and on leaving by Back or Up.
 */
package com.km.cutpaste.yourcreation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cutphotoeditor.cutpaste.util.R;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.ShareActivity;

public class YourCreationListScreen extends AppCompatActivity implements CreationSelectionListener {
    private Toolbar toolbar;
    private CreationListFragment creationFragment;
    private FragmentManager fragmentManager;

    /**
     * replace swaps any fragment already in the container for a new list fragment. The transaction
     * is not added to the back stack, so Back leaves the screen.
     */
    private void showCreationList() {
        creationFragment = new CreationListFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_layout_container, creationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreationSelected(String path) {
        Intent intent = new Intent(YourCreationListScreen.this, ShareActivity.class);
        // The chosen file path travels to ShareActivity under the "imageUrl" extra key.
        intent.putExtra("imageUrl", path);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_creation_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar is called, so that the
        // Up button settings below apply to it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showCreationList();
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button,
            case android.R.id.home:
                // Up is routed through onBackPressed, so it also gets the ad check and then closes
                // the screen just as Back does.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
