/*
 * Serves as a menu of extra editing tools: each button opens another screen, and the cover and
 * meme tools are open only to subscribers. onCreate binds the Play billing service, and the
 * connection callback stores it in billingService. checkSubscription uses that service either to
 * launch the buy flow or, when no buy intent comes back, to record an already owned subscription
 * in PurchaseStore. onActivityResult dispatches on the request code: gallery picks go on to the
 * filter or smart blend screens, and purchase results record the subscription and turn ads off.
 * Blend, mirror and smart blend need a non-empty cut folder and otherwise send the user to
 * StartScreen.
 */
package com.km.cutpaste;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.cutphotoeditor.cutpaste.util.R;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.covercreation.CoverCreationScreen;
import com.km.cutpaste.filters.FilterActivity;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.memecreator.MemeCreatorActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreToolsActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Request codes for results: 204 comes back from InAppPurchasesActivity and triggers a
     * subscription check, and 2001 comes back from the billing buy flow. The gallery flows use the
     * literal codes 100 and 102 instead, so new codes must not clash with any of these four.
     */
    private final int inAppPurchaseRequest = 204, buyRequest = 2001;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected. It is set
     * asynchronously some time after bindService in onCreate, so code that reads it cannot assume
     * it is ready as soon as the screen appears.
     */
    private IInAppBillingService billingService;

    /**
     * Callback for the bindService call in onCreate; it does nothing but keep or clear the
     * billingService reference.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so that billing calls can be made on it.
            billingService = IInAppBillingService.Stub.asInterface(service);

        }
    };


    /**
     * requests the subscription buy intent and starts it, or marks the
     * subscription as purchased when it is already owned
     */
    private void checkSubscription() {
        try {
            // Asks for a buy intent using billing API version 3, item type subs and the developer
            // payload MoreTools.
            Bundle buyIntentBundle = billingService
                    .getBuyIntent(3, getPackageName(),
                            "cutpaste.subscription.monthly01", "subs",
                            "MoreTools");
            PendingIntent pendingIntent = buyIntentBundle
                    .getParcelable("BUY_INTENT");
            // With no pending intent, no purchase can be started, so the owned subscriptions are
            // queried instead to see whether this SKU is already held.
            if (pendingIntent == null) {
                Bundle ownedItems = billingService
                        .getPurchases(3, getPackageName(), "subs",
                                (String) null);
                // Zero is the billing success code; any other response skips the scan and leaves
                // the stored purchase flag untouched.
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    // Matching ignores case and stops at the first hit. If no item matches,
                    // nothing is stored and the method returns without any other effect.
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.v("KM", "Owned sku=" + sku);
                        if ("cutpaste.subscription.monthly01".equalsIgnoreCase(sku)) {
                            Log.v("KM", "Already purchased so updating profile");
                            PurchaseStore.setPurchased(this, (true));
                            return;
                        }
                    }
                }
            } else {
                // Launches the Play purchase screen, whose outcome arrives in onActivityResult
                // under buyRequest. The three zeros are the flags mask, the flag values and the
                // extra flags, so no intent flags are changed.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        buyRequest, new Intent(), Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(0));
            }
        } catch (RemoteException e) {
            // Billing failures are only logged: the caller gets no signal, and the purchase flag
            // stays as it was.
            Log.v("KM", "Error while trying to buy", e);
        } catch (IntentSender.SendIntentException e) {
            Log.v("KM", "Error while trying to buy with send intent", e);
        }
    }

    /**
     * show full screen gallery to allow image selection
     */
    public void openGallery() {
        // The result comes back under request code 100, which onActivityResult forwards to
        // FilterActivity together with the chosen path.
        Intent galleryIntent = new Intent(MoreToolsActivity.this,
                GalleryTabsPagerActivity.class);
        galleryIntent.putExtra("isCutSelected", false);
        galleryIntent.putExtra("title", getString(R.string.choose_photo_title));
        startActivityForResult(galleryIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled purchase or a cancelled gallery
        // pick, is ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case buyRequest:
                    try {
                        if (data != null) {
                            int response = data.getIntExtra("RESPONSE_CODE", 0);
                            String purchaseData = data
                                    .getStringExtra("INAPP_PURCHASE_DATA");
                            String dataSignature = data
                                    .getStringExtra("INAPP_DATA_SIGNATURE");

                            try {
                                // The purchase counts as complete as soon as the JSON parses and
                                // holds productId. The sku is used only in the log line, and a
                                // missing productId throws JSONException, so nothing is recorded
                                // in that case.
                                JSONObject purchasJSON = new JSONObject(
                                        purchaseData);
                                String sku = purchasJSON
                                        .getString("productId");
                                PurchaseStore.setPurchased(this, (true));
                                // Ads are turned off in the same step that records the purchase,
                                // so a later PurchaseStore check and the ad state agree.
                                AdManager.setAdsDisabled(true);

                                Log.v("KM", "Success in purchasing :" + sku);
                            } catch (JSONException e) {
                                Log.v("KM", "Error finishing purchase", e);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case inAppPurchaseRequest:
                    try {
                        if (data != null) {
                            // An OK result from the purchase screen reruns the billing check. That
                            // check either starts the buy flow, whose result then comes back under
                            // buyRequest, or records a subscription that is already owned.
                            checkSubscription();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    try {
                        if (data != null) {
                            // The picked image path is forwarded as url, and the optional licence
                            // is passed through, staying null when the gallery gave none.
                            String resultPath = data.getStringExtra("path");
                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent filterIntent = new Intent();
                            filterIntent.setClass(MoreToolsActivity.this,
                                    FilterActivity.class);
                            filterIntent.putExtra("licence", licence);
                            filterIntent.putExtra("url", resultPath);
                            startActivity(filterIntent);

                        } else {
                            // Sets this screen's own result for whoever started it; no tool screen
                            // is opened.
                            setResult(RESULT_CANCELED);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 102:
                    try {
                        if (data != null) {
                            // Does the same forwarding as the filter case, but into
                            // SmartBlendScreen, for a pick started by
                            // onClickstartSmartBlendScreen.
                            String resultPath = data.getStringExtra("path");
                            String licence = null;
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent smartBlendIntent = new Intent();
                            smartBlendIntent.setClass(MoreToolsActivity.this,
                                    SmartBlendScreen.class);
                            smartBlendIntent.putExtra("licence", licence);
                            smartBlendIntent.putExtra("url",resultPath);
                            startActivity(smartBlendIntent);

                        } else {
                            setResult(RESULT_CANCELED);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A ready ad is shown first, and then the default back handling closes the screen.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * called on facebook cover creator
     */
    public void onClickFaceBookCover(View v) {
        // Subscribers open the cover editor at the default cover size, where index 0 holds the
        // width and index 1 the height. Everyone else goes to the purchase screen, whose OK result
        // leads to checkSubscription through inAppPurchaseRequest.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, CoverCreationScreen.class);
            intent.putExtra("title", getString(R.string.facebook_cover_title));
            intent.putExtra("width", CoverCreationScreen.DEFAULT_COVER_SIZES[0]);
            intent.putExtra("height", CoverCreationScreen.DEFAULT_COVER_SIZES[1]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent,inAppPurchaseRequest);
        }
    }

    /**
     * called on linkedin cover creator
     */
    public void onClickLinkedinCover(View v) {
        // Uses the same subscription gate as the Facebook cover, with the small cover size pair.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, CoverCreationScreen.class);
            intent.putExtra("title", getString(R.string.linkedin_cover_title));
            intent.putExtra("width", CoverCreationScreen.SMALL_COVER_SIZES[0]);
            intent.putExtra("height", CoverCreationScreen.SMALL_COVER_SIZES[1]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent,inAppPurchaseRequest);
        }
    }


    /**
     * called on memeCreator
     */
    public void onClickMemeCreator(View v) {
        // Gated on the subscription like the cover tools; the meme screen is started without
        // extras.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, MemeCreatorActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent,inAppPurchaseRequest);
        }
    }

    /**
     * called on photo filters
     */
    public void onClickPhotoFilters(View v) {
        // Photo filters are not gated on the subscription.
        openGallery();
    }

    /**
     * called on twitter cover creator
     */
    public void onClickTwitterCover(View v) {
        // Uses the same subscription gate, with the large cover size pair.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, CoverCreationScreen.class);
            intent.putExtra("title", getString(R.string.twitter_cover_title));
            intent.putExtra("width", CoverCreationScreen.LARGE_COVER_SIZES[0]);
            intent.putExtra("height", CoverCreationScreen.LARGE_COVER_SIZES[1]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent,inAppPurchaseRequest);
        }
    }

    /**
     * called on whatsapp cover creator
     */
    public void onClickWhatsappCover(View v) {
        // Uses the same subscription gate, with the square size pair.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, CoverCreationScreen.class);
            intent.putExtra("title", getString(R.string.whatsapp_cover_title));
            intent.putExtra("width", CoverCreationScreen.SQUARE_SIZES[0]);
            intent.putExtra("height", CoverCreationScreen.SQUARE_SIZES[1]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent,inAppPurchaseRequest);
        }
    }

    /**
     * called on youtube cover creator
     */
    public void onClickYoutubeCover(View v) {
        // Uses the same subscription gate, with the HD size pair.
        if (PurchaseStore.isPurchased(this)) {
            Intent intent = new Intent(MoreToolsActivity.this, CoverCreationScreen.class);
            intent.putExtra("title", getString(R.string.youtube_cover_title));
            intent.putExtra("width", CoverCreationScreen.HD_SIZES[0]);
            intent.putExtra("height", CoverCreationScreen.HD_SIZES[1]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this, InAppPurchasesActivity.class);
            startActivityForResult(intent, inAppPurchaseRequest);
        }
    }


    /**
     * method calls blend screen activity if cut cache found or
     * in case of blank screen it starts the start screen
     */
    public void onClickstartBlendScreen(View view) {

        // listFiles returns null when the path is not a directory or cannot be read, so the null
        // test must come before the length test. A missing or empty cut folder sends the user to
        // StartScreen instead.
        File cacheFile = new File(CutPhotoConstants.cutFolderPath);
        // if cut cache found
        if (cacheFile.exists() && cacheFile.listFiles() != null
                && cacheFile.listFiles().length > 0) {
            Intent intent = new Intent(MoreToolsActivity.this,
                    CutPhotoListViewerScreen.class);
            // The isBlend flag tells the list screen which tool to run on the chosen cut.
            intent.putExtra("isBlend", true);
            intent.putExtra("title", getString(R.string.title_blend));
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this,
                    StartScreen.class);
            startActivity(intent);
        }
    }

    /**
     * method calls mirror screen activity if cut cache found or
     * in case of blank screen it starts the start screen
     */
    public void onClickstartMirrorScreen(View view) {

        // Makes the same cut folder check as the blend screen; here the list screen gets isMirror
        // instead of isBlend.
        File cacheFile = new File(CutPhotoConstants.cutFolderPath);
        // if cut cache found
        if (cacheFile.exists() && cacheFile.listFiles() != null
                && cacheFile.listFiles().length > 0) {

            Intent intent = new Intent();
            intent.putExtra("isMirror", true);
            intent.putExtra("title", getString(R.string.title_mirror));
            intent.setClass(MoreToolsActivity.this,
                    CutPhotoListViewerScreen.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this,
                    StartScreen.class);
            startActivity(intent);
        }

    }


    /**
     * method opens the gallery for smart blend if cut cache found or
     * in case of blank screen it starts the start screen
     */
    public void onClickstartSmartBlendScreen(View view) {

        File cacheFile = new File(CutPhotoConstants.cutFolderPath);
        // if cut cache found
        if (cacheFile.exists() && cacheFile.listFiles() != null
                && cacheFile.listFiles().length > 0) {
            // Request code 102 routes the pick to SmartBlendScreen in onActivityResult, unlike
            // openGallery's code 100, which leads to filters.
            Intent galleryIntent = new Intent(MoreToolsActivity.this,
                    GalleryTabsPagerActivity.class);
            galleryIntent.putExtra("isCutSelected", false);
            galleryIntent.putExtra("title", getString(R.string.title_smart_blend));
            startActivityForResult(galleryIntent, 102);
        } else {
            Intent intent = new Intent(MoreToolsActivity.this,
                    StartScreen.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_tool_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The explicit package is required because Android 5.0 and later reject implicit intents
        // passed to bindService. The bind is asynchronous, so billingService is still null when
        // onCreate returns.
        Intent service = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        service.setPackage("com.android.vending");
        bindService(service, billingConnection, BIND_AUTO_CREATE);
        // An ad is shown on entry when one is ready.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a connected service reference is held.
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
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

    @Override
    protected void onResume() {
        super.onResume();

    }

}
