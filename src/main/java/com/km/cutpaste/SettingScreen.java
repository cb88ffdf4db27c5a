/*
 * Lets the user toggle three preferences (cut magnifier, advanced edit magnifier and screen hints)
 * and pick one of four cut styles, saving each change to AppPreferences at once. onCreate binds
 * the views, and then refreshState copies the stored values into the switches and highlights the
 * stored cut style. Switch changes go through onCheckedChanged, and style taps go through
 * onCutStyleClick, which writes indices 0 to 3 that refreshState reads back. Back and up
 * navigation show a ready ad before leaving.
 */
package com.km.cutpaste;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.dexati.adclient.AdManager;

public class SettingScreen extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * All three switches report to this activity through the single onCheckedChanged listener.
     */
    private SwitchCompat cutSwitch, advEditSwitch, screenHintsSwitch;
    private ImageView smartCutIcon, exactCutIcon, circleCutIcon, squareCutIcon;
    /**
     * Each label pairs with an icon: smartCutText with smartCutIcon, straightCutText with
     * exactCutIcon, circleCutText with circleCutIcon, and rectCutText with squareCutIcon.
     */
    private TextView smartCutText, straightCutText, rectCutText, circleCutText;
    private Toolbar toolbar;

    private String[] colorPalette = new String[]{
            "#ffffff", "#fdc006", "#e91d62", "#9b27b0", "#3e50b4",
            "#2095f2", "#019587", "#4baf4f", "#FC0828"};

    /**
     * helper method to bind views
     */
    private void bindViews() {
        // Must run before refreshState, which dereferences every view looked up here.
        cutSwitch = (SwitchCompat) findViewById(R.id.switch_checkbox_mgnify_cut);
        advEditSwitch = (SwitchCompat) findViewById(R.id.switch_checkbox_mgnify_adv_edit);
        screenHintsSwitch = (SwitchCompat) findViewById(R.id.switch_checkbox_screen_hints);


        // Listeners are attached here, before refreshState sets the initial states. As a result,
        // that first sync calls onCheckedChanged for any switch whose layout state differs from
        // the stored value, and it writes the same value back.
        screenHintsSwitch.setOnCheckedChangeListener(this);
        cutSwitch.setOnCheckedChangeListener(this);
        advEditSwitch.setOnCheckedChangeListener(this);

        smartCutIcon = (ImageView) findViewById(R.id.imageButtonIcSmartCut);
        exactCutIcon = (ImageView) findViewById(R.id.imageButtonIcExactCut);
        circleCutIcon = (ImageView) findViewById(R.id.imageButtonIcCircleCut);
        squareCutIcon = (ImageView) findViewById(R.id.imageButtonIcSquareCut);

        smartCutText = (TextView) findViewById(R.id.textViewSmartCut);
        straightCutText = (TextView) findViewById(R.id.textViewStraightCut);
        circleCutText = (TextView) findViewById(R.id.textViewCircleCut);
        rectCutText = (TextView) findViewById(R.id.textViewRectCut);
    }

    /**
     * syncs the switches and the cut style selection with the stored preferences
     */
    private void refreshState() {

        // Each switch mirrors its stored boolean, so reopening the screen shows what was last
        // saved.
        if (AppPreferences.isCutMagnifyEnabled(this)) {
            cutSwitch.setChecked(true);
        } else {
            cutSwitch.setChecked(false);
        }

        if (AppPreferences.isAdvanceMagnifyEnabled(this)) {
            advEditSwitch.setChecked(true);
        } else {
            advEditSwitch.setChecked(false);
        }

        if (AppPreferences.isScreenHintsEnabled(this)) {
            screenHintsSwitch.setChecked(true);
        } else {
            screenHintsSwitch.setChecked(false);
        }

        // All icons are cleared first, so at most one ends up selected. A stored index outside 0
        // to 3 leaves none selected and keeps the label colors the layout set.
        smartCutIcon.setSelected(false);
        exactCutIcon.setSelected(false);
        circleCutIcon.setSelected(false);
        squareCutIcon.setSelected(false);

        // Index meanings match onCutStyleClick: 0 is smart, 1 is exact, 2 is circle and 3 is
        // square. For example, index 2 selects circleCutIcon, gives circleCutText the accent color
        // and gives the other three labels the tab text color.
        switch (AppPreferences.getCutStyleIndex(this)) {
            case 0:
                smartCutIcon.setSelected(true);
                smartCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                break;
            case 1:
                exactCutIcon.setSelected(true);
                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                break;
            case 2:
                circleCutIcon.setSelected(true);
                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case 3:
                squareCutIcon.setSelected(true);
                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A ready ad is shown before the default back handling closes the screen.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Dispatches on the view id, because the three switches share this one listener.
        switch (buttonView.getId()) {
            case R.id.switch_checkbox_mgnify_cut:
                if (isChecked) {
                    // setChecked with the state the switch already has does not notify listeners
                    // again, so this call does not recurse; the effective step is the preference
                    // write.
                    cutSwitch.setChecked(true);
                    AppPreferences.setCutMagnifyEnabled(getApplicationContext(), true);
                } else {
                    cutSwitch.setChecked(false);
                    AppPreferences.setCutMagnifyEnabled(getApplicationContext(), false);
                }
                break;
            case R.id.switch_checkbox_mgnify_adv_edit:
                if (isChecked) {
                    advEditSwitch.setChecked(true);
                    AppPreferences.setAdvanceMagnifyEnabled(getApplicationContext(), true);
                } else {
                    advEditSwitch.setChecked(false);
                    AppPreferences.setAdvanceMagnifyEnabled(getApplicationContext(), false);
                }
                break;

            case R.id.switch_checkbox_screen_hints:
                if (isChecked) {
                    screenHintsSwitch.setChecked(true);
                    AppPreferences.setScreenHintsEnabled(getApplicationContext(), true);
                } else {
                    screenHintsSwitch.setChecked(false);
                    AppPreferences.setScreenHintsEnabled(getApplicationContext(), false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        refreshState();
        // An ad is shown on entry when one is ready, after the views already reflect the stored
        // settings.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * click handler called from xml layout
     */
    public void onCutStyleClick(View view) {
        // Each case selects one icon, gives its label the accent color, gives the other three
        // labels the tab text color and stores the index that refreshState reads back. Taps on any
        // other view change nothing.
        switch (view.getId()) {
            case R.id.imageButtonIcSmartCut:
                smartCutIcon.setSelected(true);
                exactCutIcon.setSelected(false);
                circleCutIcon.setSelected(false);
                squareCutIcon.setSelected(false);

                smartCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));

                // Index 0 stands for the smart cut, the first case in refreshState.
                AppPreferences.setCutStyleIndex(this, 0);
                break;

            case R.id.imageButtonIcExactCut:
                exactCutIcon.setSelected(true);
                smartCutIcon.setSelected(false);
                circleCutIcon.setSelected(false);
                squareCutIcon.setSelected(false);

                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));

                // Index 1 pairs exactCutIcon with straightCutText.
                AppPreferences.setCutStyleIndex(this, 1);
                break;

            case R.id.imageButtonIcCircleCut:
                smartCutIcon.setSelected(false);
                exactCutIcon.setSelected(false);
                squareCutIcon.setSelected(false);
                circleCutIcon.setSelected(true);

                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                circleCutText.setTextColor(getResources().getColor(R.color.colorAccent));

                // Index 2 is the circle cut.
                AppPreferences.setCutStyleIndex(this, 2);
                break;

            case R.id.imageButtonIcSquareCut:
                squareCutIcon.setSelected(true);
                smartCutIcon.setSelected(false);
                exactCutIcon.setSelected(false);
                circleCutIcon.setSelected(false);

                smartCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                straightCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));
                rectCutText.setTextColor(getResources().getColor(R.color.colorAccent));
                circleCutText.setTextColor(getResources().getColor(R.color.gallery_tab_text_color));

                // Index 3 pairs squareCutIcon with rectCutText.
                AppPreferences.setCutStyleIndex(this, 3);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up navigation shows a ready ad and finishes, and the call still falls through to the
            // superclass.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the colour settings screen; like the other handlers here, it takes a View so that it
     * can be wired as a click handler.
     */
    public void startEditColorScreen(View v) {
        Intent intent = new Intent(this, ColorSettingScreen.class);
        startActivity(intent);
    }

}
