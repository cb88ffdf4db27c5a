/*
 * Picks an image and returns it to the calling activity, after first making sure write access to
 * external storage is granted. A ViewPager shows either two pages with a tab bar or, in cut mode,
 * a single page with the bar hidden. A result reaches onGalleryResult from the pages or, through
 * onActivityResult, from FlickerSearchActivity; it then either returns the path at once or, when
 * the activity was started with an image MIME type, first sends the file to CutPhotoScreen and
 * returns a content Uri for the path that comes back. A cut result instead opens
 * InAppPurchasesActivity and, once that returns data, the subscription purchase flow in
 * checkPurchase, which needs billingService bound by onCreate. isCutSelected and fromImageIntent,
 * set in setupViewPager, decide the page count and the route a result takes, and an ad is shown at
 * several exit points when one is ready.
 */
package com.km.cutpaste.gallerywithflicker;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.cutphotoeditor.cutpaste.util.R;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.adapter.GalleryPagerAdapter;
import com.km.cutpaste.gallerywithflicker.fragment.AlbumListFragment2;
import com.km.cutpaste.gallerywithflicker.listener.GalleryResultCallback;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryTabsPagerActivity extends AppCompatActivity implements TabHost.OnTabChangeListener,
        GalleryResultCallback {

    /**
     * Set by the connection once binding completes and cleared on disconnect, so it is null until
     * then.
     */
    IInAppBillingService billingService;
    /**
     * Receives the billing binder asynchronously after bindService in onCreate.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub
                    .asInterface(service);
        }
    };
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Request codes that onActivityResult uses to tell the returning screens apart; the cut screen
     * uses the literal 222.
     */
    private final int searchRequestCode = 101;
    /**
     * True means one page and no tab bar; set from the "isCutSelected" extra or forced by an
     * image-type intent.
     */
    private boolean isCutSelected = false;
    /**
     * Page count given to GalleryPagerAdapter: 2 normally, 1 in cut mode.
     */
    private int tabCount = 2;
    private final int permissionRequestCode = 124;
    /**
     * When true, a picked path goes through CutPhotoScreen instead of straight back to the caller.
     */
    private boolean fromImageIntent = false;
    private final int inAppRequestCode = 204;
    private final int purchaseRequestCode = 2001;

    public static Uri getImageUri(Context context, File file) {
        Uri uri = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is opened before the branch, so it is closed here once for both outcomes.
        if (cursor != null) cursor.close();
        return uri;
    }

    /**
     * Returns the image as the Intent's data Uri rather than as a "path" extra; used only after
     * the cut screen returns a path.
     */
    private void returnImageUri(String filePath) {


        File file = new File(filePath);
        Uri uriImage = getImageUri(this, file);
        Intent intent = new Intent();
        intent.setData(uriImage);

        setResult(RESULT_OK, intent);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        finish();
    }

    /**
     * Runs only once permission is granted. An incoming type such as "image/jpeg" contains
     * "image/", so it sets fromImageIntent and isCutSelected, which gives tabCount 1.
     */
    private void setupViewPager() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpagerForGalleryTab);
        Intent intent = getIntent();

        String title = null;
        if (intent != null) {
            isCutSelected = intent.getBooleanExtra("isCutSelected", false);

            title = intent.getStringExtra("title");

            if (intent.getType() != null && intent.getType().contains("image/")) {
                Log.e("Image", "Intent");
                fromImageIntent = true;
                isCutSelected = true;
            }
        }


        // Uses the default gallery title when the "title" extra is missing or empty.
        if (TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(R.string.__gallery_gallery_screen_title);
        } else {
            getSupportActionBar().setTitle(title);
        }

        Log.e("KM", "isCutSelected: " + isCutSelected);
        if (!isCutSelected) {
            tabCount = 2;
        } else {
            tabCount = 1;
        }
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(
                getSupportFragmentManager(), tabCount);
        viewPager.setAdapter(adapter);
        setupTabs();
    }

    /**
     * With permission already granted, the pager is built at once. Otherwise it is built later in
     * onRequestPermissionsResult. When the system says a rationale should be shown, an indefinite
     * Snackbar asks again only when its action is tapped.
     */
    private void checkPermissionAndInit() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.root_layout_gallery_activity),
                        R.string.permission_rationale_rw,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(GalleryTabsPagerActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setupViewPager();
        }
    }

    /**
     * setupWithViewPager creates tabs from the adapter's pages, so the custom views are set after
     * it, and getTabAt(1) is reached only in the two-page case.
     */
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);

        if (!isCutSelected) {
            tabCount = 2;
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setCustomView(createTabView(0));
            tabLayout.getTabAt(1).setCustomView(createTabView(1));

        } else {
            tabCount = 1;
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_tabs_pager);
        // Binds to the billing service in the Play Store package; billingService is set later by
        // serviceConnection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Kept hidden until setupTabs decides whether the tabs are shown.
        tabLayout.setVisibility(View.GONE);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        // Building the pager waits for this permission check.
        checkPermissionAndInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            String filePath = null;
            switch (requestCode) {
                // A search result goes through onGalleryResult with isCut false, so it is returned
                // or sent to the cut screen like a gallery pick.
                case searchRequestCode:
                    if (data != null) {
                        filePath = data.getStringExtra("path");
                        if (data.getStringExtra("licence") != null) {
                            onGalleryResult(filePath, data.getStringExtra("licence"), false);
                        } else {
                            onGalleryResult(filePath, null, false);
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    break;

                // The purchases screen returning with data starts the subscription check or buy
                // flow.
                case inAppRequestCode:
                    if (data != null) {
                        checkPurchase();
                    }
                    break;

                // Reads the purchase JSON and its productId; if that succeeds, it stores the
                // purchase and disables ads. A parse failure is only logged, and nothing is
                // stored.
                case purchaseRequestCode:
                    if (data != null) {
                        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        try {
                            JSONObject purchase = new JSONObject(purchaseData);
                            String sku = purchase.getString("productId");

                            PurchaseStore.setPurchased(this, true);
                            AdManager.setAdsDisabled(true);

                            Log.v("KM", "Success in purchasing :" + sku);
                        } catch (JSONException e) {
                            Log.v("KM", "Error finishing purchase", e);
                        }
                    }
                    break;

                // The cut screen sends back a path, which is returned to the caller as a media
                // Uri.
                case 222:
                    filePath = data.getStringExtra("path");

                    if (filePath != null) {
                        returnImageUri(filePath);
                    }

                    break;
            }
        }
    }

    /**
     * When an album list fragment instance exists, it decides first: only if handleBackPressed
     * returns true does the activity show an ad and go back. Without an instance it always goes
     * back.
     */
    @Override
    public void onBackPressed() {

        AlbumListFragment2 albumListFragment = AlbumListFragment2.getInstance();
        if (albumListFragment != null) {
            if (albumListFragment.handleBackPressed()) {

                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }

                super.onBackPressed();
            }
        } else {
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }

            super.onBackPressed();
        }
    }

    /**
     * isCut true goes to the purchase screen. Otherwise, an image-type launch sends a non-null
     * path to the cut screen with request 222; a null path sets RESULT_CANCELED but leaves the
     * activity open. A normal launch returns "path" and an optional "licence", then finishes.
     */
    @Override
    public void onGalleryResult(String filePath, String licenceLink, boolean isCut) {
        if (isCut) {
            startActivityForResult(new Intent(this, InAppPurchasesActivity.class),
                    inAppRequestCode);
        } else {
            if (fromImageIntent) {
                if (filePath != null) {
                    Intent intentCutPaste = new Intent(this,
                            CutPhotoScreen.class);
                    intentCutPaste.putExtra("result_return", true);
                    intentCutPaste.putExtra("iscut", true);
                    intentCutPaste.putExtra("url", filePath);
                    startActivityForResult(intentCutPaste, 222);
                } else {
                    if (AdManager.isAdReady(getApplication())) {
                        AdManager.showAd();
                    }
                    setResult(RESULT_CANCELED);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", filePath);
                if (licenceLink != null) {
                    intent.putExtra("licence", licenceLink);
                }
                setResult(RESULT_OK, intent);

                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }

                finish();
            }
        }
    }

    /**
     * Inflates a custom tab with an icon and text; only positions 0 and 1 get text and an icon,
     * and other positions keep the layout's defaults.
     */
    public View createTabView(int position) {
        View v = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.__gallery_gallery_custom_tab, null, false);

        ImageView tabImage = (ImageView) v.findViewById(R.id.tab_icon);
        TextView tabText = (TextView) v.findViewById(R.id.tab_text);

        switch (position) {
            case 0:
                tabText.setText(getString(R.string.__gallery_tab_name_gallery));
                tabImage.setImageResource(R.drawable.folder);
                break;
            case 1:
                tabText.setText(getString(R.string.__gallery_tab_name_top_background));
                tabImage.setImageResource(R.drawable.topbackground);
                break;
        }
        return v;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.__gallery_menu_gallery_flickr, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unbinds only while billingService is non-null.
     */
    @Override
    protected void onDestroy() {
        if (billingService != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * The search action opens FlickerSearchActivity for result code 101; home is handled as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_search) {
            Intent intent = new Intent(this, FlickerSearchActivity.class);
            startActivityForResult(intent, searchRequestCode);
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setupViewPager();

                } else {
                    Snackbar.make(
                            findViewById(R.id.root_layout_gallery_activity),
                            R.string.permissions_not_granted_read,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppSettingsOpener.openAppSettings(GalleryTabsPagerActivity.this);
                                }
                            }).show();
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Asks the billing service (API 3) for a buy intent for the monthly subscription. If no
     * PendingIntent comes back, it lists the owned subscriptions and, when the response code is 0
     * and the product id matches one case-insensitively, stores the purchase. If a PendingIntent
     * does come back, it launches it with purchaseRequestCode, so the outcome arrives in
     * onActivityResult.
     */
    private void checkPurchase() {
        try {
            int apiVersion = 3;
            String packageName = getPackageName();
            String productId = "cutpaste.subscription.monthly01";
            String type = "subs";
            String DevlopedId = "PhotoBackgrounds";
            PendingIntent pendingIntent = null;
            Bundle buyIntentBundle = billingService.getBuyIntent(apiVersion, packageName,
                    productId, type, DevlopedId);
            pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                Bundle ownedItems = billingService.getPurchases(apiVersion,
                        packageName, "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.v("KM", "Owned sku=" + sku);
                        if ("cutpaste.subscription.monthly01".equalsIgnoreCase(sku)) {

                            Log.v("KM", "Already purchased so updating profile");

                            PurchaseStore.setPurchased(this, true);

                            return;
                        }
                    }
                }
            } else {


                // Zero is passed for flagsMask, flagsValues and extraFlags.
                Integer reqCode = 0;
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        purchaseRequestCode, new Intent(), reqCode, reqCode, reqCode);
            }
        } catch (RemoteException e) {
            Log.v("KM", "Error while trying to buy", e);
        } catch (IntentSender.SendIntentException e) {
            Log.v("KM", "Error while trying to buy with send intent", e);
        }
    }
}
