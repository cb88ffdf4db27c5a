/*
 * Home screen that sends taps on its floating buttons to the cut, refine, mirror, paste, collage,
 * creations and more-tools screens, and manages the paid subscription and ads. Each feature tap
 * goes through handleFeatureRequest, which first makes sure external-storage write permission is
 * granted. It reuses the feature's code as the permission request code, so
 * onRequestPermissionsResult can resume the same feature after a grant. Photo picks come back
 * through onActivityResult with code 200, where the cutMode flag set before launch picks the
 * editor. A bound billing service drives the purchase flow and a delayed subscription recheck, and
 * onResume refreshes button states from folder contents on a background thread.
 */
package com.km.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.createcollage.CreateCollageScreen;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.paste.PasteActivity;
import com.km.cutpaste.smartblend.SmartBlendScreen;
import com.km.cutpaste.yourcreation.YourCreationListScreen;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Screen to show modules of application
 *
 */
public class MainActivity extends AppCompatActivity implements OnClickListener,
		AnimationListener {

	FloatingActionButton cutPhotoButton;// button to cut photo
	FloatingActionButton advanceEditButton;// button to edit photo
	FloatingActionButton createCollageButton;// button for creating collage
	FloatingActionButton pasteButton;// button to paste photo
	FloatingActionButton moreToolsButton;
	FloatingActionButton yourCreationButton;
	FloatingActionButton settingButton;
	FloatingActionButton replicateMirrorButton;

	private String pasteTitle;// title of paste feature
	/**
	 * Both flags are set just before the gallery is started with request code 200 and read back in
	 * onActivityResult, so they must still hold the values of that launch when the result arrives.
	 */
	private boolean cutMode, collageMode;
	private boolean cutSelected;// tells whether photo should be selected from
								// cut folder or not
	private boolean advanceEditMode;
	/**
	 * Written on a background thread by refreshStateAsync and read on the UI thread in
	 * updateButtonStates once the task finishes.
	 */
	private boolean cutFolderEmpty;
	private boolean creationFolderEmpty;

	private int launchCount;// Every third launch shows the purchase screen
	private FloatingActionButton goProButton;// Button to pay for application
										

	/**
	 * Class to check active subscription in background
	 *
	 */
	private class SubscriptionChecker extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs off the UI thread because it makes a blocking call to the billing service.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			return checkSubscriptionActive(params);
		}

		/**
		 * Runs on the UI thread and hands the result to onSubscriptionChecked.
		 */
		@Override
		protected void onPostExecute(Boolean subActive) {
			onSubscriptionChecked(subActive);
		}

		protected Boolean checkSubscriptionActive(Void... params) {
			Log.v("KM", "Checking if subscription is still active");
			// A false result clears the stored purchase flag, so the next onCreate treats the user
			// as unpaid: ads load and the go-pro button stays visible.
			if (!hasActiveSubscription()) {
				PurchaseStore.setPurchased(MainActivity.this, false);
				Log.v("KM", "Subscription no longer Active");
				return false;
			}
			Log.v("KM", "Subscription still Active");
			return true;
		}

		/**
		 * Hook that receives the check result on the UI thread; here it does nothing.
		 */
		protected void onSubscriptionChecked(Boolean result) {

		}

	};

	/**
	 * Set and cleared by serviceConnection; it stays null until the asynchronous bind in onCreate
	 * connects.
	 */
	private IInAppBillingService billingService;

	
	/**
	 * reqCode is both the feature selector and the permission request code: 128 cut, 124 refine or
	 * mirror, 126 paste, 300 collage, 301 more tools, 125 creations. With permission granted the
	 * feature opens at once. Otherwise the method requests the permission and returns, and
	 * onRequestPermissionsResult opens the same feature after a grant.
	 */
	private void handleFeatureRequest(int reqCode) {
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			// When the user has declined before, an indefinite snackbar explains the need, and the
			// request is only made once its action is tapped.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Copied into a final local so the anonymous listener below can use it.
				final int requestCode = reqCode;
				Snackbar.make(findViewById(R.id.activity_main_parent),
						R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.done, new OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityCompat
										.requestPermissions(
												MainActivity.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												requestCode);
							}
						}).show();
			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						reqCode);
			}
			// Without this return the feature would open before the permission is granted.
			return;
		}

		switch (reqCode) {
		case 128:
			openCutPhoto();
			break;
		case 124:
			// With no cut photos yet there is nothing to refine or mirror, so StartScreen is shown
			// instead.
			if (!isCutFolderEmpty()) {

				// False means mirror mode: the list screen gets the isMirror extra and the mirror
				// title; true opens the same screen with the refine title.
				if (!advanceEditMode) {

					Intent intent = new Intent();
					intent.putExtra("isMirror", true);
					intent.putExtra("title",
							getString(R.string.title_mirror));
					intent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
					intent.putExtra("title", getString(R.string.title_cut_photo_refine));
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(MainActivity.this, StartScreen.class));
			}

			break;
		case 126:
			openPaste();

			break;
		case 300:
			startActivity(new Intent(MainActivity.this, CreateCollageScreen.class));

			break;
		case 301:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MoreToolsActivity.class);
			startActivity(intent);

			break;
		case 125:
			openYourCreations();
		}
	}

	/**
	 * Sets cutMode before the gallery starts so that onActivityResult, on code 200, sends the
	 * picked photo to CutPhotoScreen.
	 */
	private void openCutPhoto() {
		Intent intent = new Intent(MainActivity.this, GalleryTabsPagerActivity.class);
		cutMode = true;
		collageMode = false;
		cutSelected = true;
		intent.putExtra("isCutSelected", cutSelected);
		intent.putExtra("title", getString(R.string.title_choose_photo_to_cut));
		startActivityForResult(intent, 200);

	}

	/**
	 * Pasting needs an existing cut; with an empty cut folder the user goes to StartScreen
	 * instead. Clearing cutMode makes the code 200 result open PasteActivity.
	 */
	private void openPaste() {

		if (!isCutFolderEmpty()) {
			cutMode = false;
			collageMode = false;
			cutSelected = false;

			pasteTitle = getString(R.string.paste_title);
			openPasteGallery();

		} else {
			startActivity(new Intent(MainActivity.this, StartScreen.class));
		}
	}

	/**
	 * Opens the list of saved creations, or StartScreen2 when there are none.
	 */
	private void openYourCreations() {
		if (!isCreationFolderEmpty()) {
			startActivity(new Intent(MainActivity.this, YourCreationListScreen.class));

		} else {
			startActivity(new Intent(MainActivity.this, StartScreen2.class));
		}
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout; any id
	 * missing from it leaves a null field and the setOnClickListener calls throw.
	 */
	private void bindViews() {

		cutPhotoButton = (FloatingActionButton) findViewById(R.id.btn_cut_photo);
		advanceEditButton = (FloatingActionButton) findViewById(R.id.btn_advance_edit);
		createCollageButton = (FloatingActionButton) findViewById(R.id.btn_create_collage);
		pasteButton = (FloatingActionButton) findViewById(R.id.btn_paste_photo);
		moreToolsButton = (FloatingActionButton) findViewById(R.id.moretools);
		yourCreationButton = (FloatingActionButton) findViewById(R.id.btn_your_creation);
		settingButton = (FloatingActionButton) findViewById(R.id.btn_setting);
		replicateMirrorButton = (FloatingActionButton) findViewById(R.id.btn_replicate_mirror);
		goProButton  = (FloatingActionButton)findViewById(R.id.fab_enable_go_pro);

		cutPhotoButton.setOnClickListener(this);
		advanceEditButton.setOnClickListener(this);
		createCollageButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		moreToolsButton.setOnClickListener(this);
		yourCreationButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		replicateMirrorButton.setOnClickListener(this);
		goProButton.setOnClickListener(this);

		cutPhotoButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		advanceEditButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		createCollageButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		pasteButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		moreToolsButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		replicateMirrorButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));
		yourCreationButton.setBackgroundTintList(
				ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist_home));

		// A paying user never sees the upgrade button.
		if(PurchaseStore.isPurchased(this)){
			goProButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true when the cut folder is missing, is not a directory, cannot be listed (listFiles
	 * returns null in all of these), or has no entries; one file of any kind makes it false.
	 */
	private boolean isCutFolderEmpty() {

		boolean emptyFolder = true;

		File folderFile = new File(CutPhotoConstants.cutFolderPath);

		if (folderFile.listFiles() == null
				|| !folderFile.exists()
				|| (folderFile.listFiles() == null || folderFile.listFiles().length <= 0)) {
			emptyFolder = true;
		} else {
			emptyFolder = false;
		}

		return emptyFolder;

	}

	/**
	 * Builds the creations folder from the external storage root plus the image_path string, then
	 * drops that string's last six characters. A null listing or zero entries counts as empty.
	 */
	private boolean isCreationFolderEmpty() {

		boolean emptyFolder = true;

		String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);

		path = path.substring(0, path.length() - 6);
		File folderFile = new File(path);

		if (folderFile.listFiles() == null) {
			emptyFolder = true;

		} else {
			if (path.length() <= 0
					|| !folderFile.exists()
					|| folderFile.listFiles().length <= 0) {

				emptyFolder = true;
			} else {
				emptyFolder = false;
			}
		}

		return emptyFolder;
	}

	/**
	 * The folder listings run on a background thread so they do not stall the UI;
	 * updateButtonStates then runs on the UI thread after both flags are written.
	 */
	private void refreshStateAsync() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				cutFolderEmpty = isCutFolderEmpty();
				creationFolderEmpty = isCreationFolderEmpty();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				updateButtonStates();
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Only the selected state changes; the buttons stay clickable, and handleFeatureRequest still
	 * does its own folder checks. Example: with an empty cut folder, paste, refine and mirror are
	 * unselected while cut, collage and more tools stay selected.
	 */
	private void updateButtonStates() {
		cutPhotoButton.setSelected(true);
		if (cutFolderEmpty) {
			advanceEditButton.setSelected(false);
			pasteButton.setSelected(false);

			createCollageButton.setSelected(true);
			moreToolsButton.setSelected(true);
			replicateMirrorButton.setSelected(false);
		} else {
			advanceEditButton.setSelected(true);
			createCollageButton.setSelected(true);
			moreToolsButton.setSelected(true);

			pasteButton.setSelected(true);
			replicateMirrorButton.setSelected(true);
		}

		if (creationFolderEmpty) {
			yourCreationButton.setSelected(false);
		} else {
			yourCreationButton.setSelected(true);
		}
	}

	/**
	 * Gets the status of currently active subscription
	 * 
	 * @return true if an active subscription exist, false otherwise
	 */
	private boolean hasActiveSubscription() {

		// Throwable is caught, so any failure, including a call made while billingService is still
		// null, ends in a false result.
		try {
			String itemType = "subs";

			Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
					itemType, null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			// Only a response code of 0 leads to scanning the owned list; any other code falls
			// through to false.
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

				Log.v("KM", "ownedSkus ==" + ownedSkus);

				for (int i = 0; i < ownedSkus.size(); ++i) {

					String sku = ownedSkus.get(i);
					Log.v("KM", "Owned sku=" + sku);
					// The SKU match ignores case; any other owned subscription does not count.
					if ("cutpaste.subscription.monthly01"
							.equalsIgnoreCase(sku)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			Log.v("KM", "Error while trying to check active subscription.", e);
		}

		return false;
	}

	/**
	 * Asks the billing service for a buy intent for the monthly subscription. A null pending
	 * intent is handled as already owned: the owned list is rechecked and, on a match, the
	 * purchase flag is stored and the upgrade button hidden. Otherwise the purchase flow is
	 * launched, and its result comes back to onActivityResult under buyIntentRequestCode.
	 */
	private void startPurchase() {
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
					"cutpaste.subscription.monthly01", "subs",
					"MainScreen");

			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			if (pendingIntent == null) {
				// Already purchased....Checking for updated subscription
				String itemType = "subs";

				Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
						itemType, null);

				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					for (int i = 0; i < ownedSkus.size(); ++i) {

						String sku = ownedSkus.get(i);
						Log.v("KM", "Owned sku=" + sku);
						if ("cutpaste.subscription.monthly01"
								.equalsIgnoreCase(sku)) {
							Log.v("KM",
									"Already purchased so updating profile");
							PurchaseStore.setPurchased(MainActivity.this, true);
							goProButton.setVisibility(View.GONE);
							
							return;
						}
					}

				}
			} else {
				// Request code 1001 equals buyIntentRequestCode, so the result reaches that case
				// in onActivityResult.
				startIntentSenderForResult(
						pendingIntent.getIntentSender(), 1001, new Intent(),
						Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			}

		} catch (RemoteException e) {
			Log.v("KM", "Error while trying to buy", e);
		} catch (IntentSender.SendIntentException e) {
			Log.v("KM", "Error while trying to buy with send intent", e);
		}

	}

	/**
	 * Reads, increments and stores the count in preferences, leaving the new value in launchCount.
	 */
	private void incrementLaunchCount() {

		launchCount = AppPreferences.getLaunchCount(MainActivity.this);
		launchCount = launchCount + 1;
		AppPreferences.setLaunchCount(MainActivity.this, launchCount);

	}

	/**
	 * cutSelected is false on the paste path, and pasteTitle is passed as titleKey next to the
	 * paste title.
	 */
	public void openPasteGallery() {

		Intent intent = new Intent(MainActivity.this, GalleryTabsPagerActivity.class);

		intent.putExtra("isCutSelected", cutSelected);
		intent.putExtra("title", getString(R.string.paste_title));
		intent.putExtra("titleKey", pasteTitle);
		startActivityForResult(intent, 200);

	}

	/**
	 * Used both when starting InAppPurchasesActivity and as a case label, so it has to stay a
	 * compile-time constant.
	 */
	private final int purchaseRequestCode = 104;
	private final int buyIntentRequestCode = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, including a cancelled pick or purchase, is ignored.
		if ((resultCode == Activity.RESULT_OK)) {
			switch (requestCode) {
			// Gallery result: the path and optional licence go to the cut editor or the paste
			// screen, depending on cutMode as it was set before the gallery opened.
			case 200:
				try {
					if (data != null) {
						String path = data.getStringExtra("path");
						String licence = null;
						if (data.getStringExtra("licence") != null) {
							licence = data.getStringExtra("licence");
						}
						Intent intent = new Intent();
						if (cutMode) {
							intent.setClass(MainActivity.this, CutPhotoScreen.class);
						} else {
							intent.setClass(MainActivity.this, PasteActivity.class);
						}
						intent.putExtra("url", path);
						intent.putExtra("iscut", cutMode);
						intent.putExtra("licence", licence);
						intent.putExtra("iscollage", collageMode);
						startActivity(intent);
					} else {
						setResult(Activity.RESULT_CANCELED);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 201:
				try {
					if (data != null) {
						String path = data.getStringExtra("path");
						String licence = null;
						if (data.getStringExtra("licence") != null) {
							licence = data.getStringExtra("licence");
						}
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, SmartBlendScreen.class);
						intent.putExtra("licence", licence);
						intent.putExtra("url", path);
						startActivity(intent);
					} else {
						setResult(Activity.RESULT_CANCELED);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// The purchase screen returning OK with data starts the billing buy flow.
			case purchaseRequestCode:
				try {
					if (data != null) {
						startPurchase();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// A successful buy stores the purchase flag and restarts this activity, so the new
			// onCreate hides the upgrade button and sets up ads in paid mode. If purchaseData is
			// not valid JSON, nothing is stored.
			case buyIntentRequestCode:
				try {
					if (data != null) {
						int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
						String purchaseData = data
								.getStringExtra("INAPP_PURCHASE_DATA");
						String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

						try {
							JSONObject jo = new JSONObject(purchaseData);
							String sku = jo.getString("productId");
							PurchaseStore.setPurchased(MainActivity.this, true);
							startActivity(new Intent(MainActivity.this, MainActivity.class));
							MainActivity.this.finish();

							Log.v("KM", "Success in purcahsing :" + sku);
						} catch (JSONException e) {

							Log.v("KM", "Error finishing purchase", e);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_content_main);

		bindViews();
		// Quick-start intent actions open a feature straight away, going through the same
		// permission gate as the buttons.
		if ("com.cutphotoeditor.cutpaste.util.QUICKSTARTCUT".equals(getIntent()
				.getAction())) {
			handleFeatureRequest(128);
		} else if ("com.cutphotoeditor.cutpaste.util.QUICKSTARTREFINECUT".equals(getIntent().getAction())) {
			advanceEditMode = true;
			handleFeatureRequest(124);
		} else if ("com.cutphotoeditor.cutpaste.util.QUICKSTARTPASTE"
				.equals(getIntent().getAction())) {
			handleFeatureRequest(126);
		}

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The bind completes asynchronously, and billingService stays null until
		// onServiceConnected runs.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		

		// Display ads
		isPurchased = PurchaseStore.isPurchased(this);
		// Paid users get ads set up in purchased mode and a recheck three seconds later; the delay
		// runs on the main thread and leaves time for the billing bind to connect before
		// SubscriptionChecker uses it.
		if (isPurchased) {
			AdManager.initAds(this, getApplication(), true);
			goProButton.setVisibility(View.GONE);
			// Check once, after 3 seconds, whether the subscription is still active
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new SubscriptionChecker().execute();
				}
			}, 3 * 1000);
		} else {
			AdManager.initAds(getApplication());
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewBottom);
			
			// The banner's icon list, passed with featureIds, featureTitles and featurePackages;
			// each of the four arrays holds eleven entries.
			Integer[] featureLargeIcons = {
					R.drawable.callerlocation, R.drawable.animalphoto,
					R.drawable.faceswap, R.drawable.snapit,
					R.drawable.nameart, R.drawable.quotes,
					R.drawable.waterfalls, R.drawable.mixer,
					R.drawable.gridbuilder, R.drawable.multiphoto,
					R.drawable.ghostcamera, };
			
			AdBannerLoader.loadBanner(getApplication(), adLayout,
					 6, featureIds,featureTitles, featurePackages,
					featureLargeIcons);
			
			incrementLaunchCount();

			launchCount = AppPreferences.getLaunchCount(MainActivity.this);

			// Example: a stored count of 2 becomes 3, and 3 % 3 == 0 opens the purchase screen;
			// launches 4 and 5 do not, and 6 does.
			if (launchCount%3 == 0) {
				Intent intent = new Intent(this, InAppPurchasesActivity.class);
				startActivityForResult(intent, purchaseRequestCode);
			}

		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onBackPressed() {

		// An unpaid user pressing back sees an ad when one is ready instead of leaving; otherwise
		// normal back handling runs.
		if (AdManager.isAdReady(getApplication())&& !isPurchased ) {
			AdManager.showAd();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cut_photo:
			handleFeatureRequest(128);
			break;

		case R.id.btn_advance_edit:
			advanceEditMode = true;
			handleFeatureRequest(124);
			break;

		case R.id.btn_paste_photo:
			handleFeatureRequest(126);
			break;

		case R.id.btn_create_collage:
			handleFeatureRequest(300);
			break;

		case R.id.btn_replicate_mirror:
			// Mirror and refine share code 124; this flag is what tells them apart in
			// handleFeatureRequest and in the permission result.
			advanceEditMode = false;

			handleFeatureRequest(124);

			break;

		case R.id.moretools:
			handleFeatureRequest(301);

			break;
		case R.id.btn_your_creation:
			handleFeatureRequest(125);

			break;
		case R.id.btn_setting:

			startActivity(new Intent(this, SettingScreen.class));

			break;
		case R.id.fab_enable_go_pro:

			Intent intent = new Intent(this, InAppPurchasesActivity.class);
			startActivityForResult(intent, purchaseRequestCode);
			break;
		}

	}

	/**
	 * Set in onCreate from the stored purchase flag and read by onBackPressed.
	 */
	boolean isPurchased;

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			billingService = IInAppBillingService.Stub
					.asInterface(iBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			billingService = null;
		}
	};

	@Override
	protected void onDestroy() {
		// Unbinds only when the connection set billingService.
		if (billingService != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// This code only reports the outcome in a snackbar and opens no feature; a denial offers a
		// shortcut to the app's settings page.
		case 123:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Snackbar.make(findViewById(R.id.activity_main_parent),
						R.string.permision_available_rw,
						Snackbar.LENGTH_SHORT).show();
			} else {

				// Permission was denied or request was cancelled
				Snackbar.make(findViewById(R.id.activity_main_parent),
						R.string.permissions_not_granted_rw,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.goToPermissionSetting,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										AppSettingsOpener.openAppSettings(MainActivity.this);
									}
								}).show();

			}
			return;
		// Each remaining case resumes the feature whose code was used as the permission request
		// code, but only if the first permission was granted; otherwise nothing opens.
		case 128:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				openCutPhoto();
			}
			break;
		case 124:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				File folderFile = new File(CutPhotoConstants.cutFolderPath);

				boolean emptyFolder = false;
				// Repeats the cut-folder check so an empty or missing folder sends the user to
				// StartScreen instead of an empty list.
				if (!folderFile.exists()
						|| folderFile.listFiles().length <= 0) {
					emptyFolder = true;
				}
				if (!emptyFolder) {

					if (!advanceEditMode) {

						Intent intent = new Intent();

						intent.putExtra("isMirror", true);
						intent.putExtra("title",
								getString(R.string.title_mirror));
						intent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, CutPhotoListViewerScreen.class);
						intent.putExtra("title", getString(R.string.title_cut_photo_refine));
						startActivity(intent);
					}
				} else {
					startActivity(new Intent(MainActivity.this, StartScreen.class));
				}

				Snackbar.make(findViewById(R.id.activity_main_parent),
						R.string.permision_available_rw,
						Snackbar.LENGTH_SHORT).show();
			} else {

				// Permission was denied or request was cancelled
				Snackbar.make(findViewById(R.id.activity_main_parent),
						R.string.permissions_not_granted_rw,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.goToPermissionSetting,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										AppSettingsOpener.openAppSettings(MainActivity.this);
									}
								}).show();

			}
			break;
		case 300:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				startActivity(new Intent(MainActivity.this, CreateCollageScreen.class));
			}
			break;
		case 126:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				openPaste();
			}
			break;
		case 125:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				openYourCreations();
			}
			break;
		case 301:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MoreToolsActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so button states reflect cuts or creations saved while another
		// screen was open.
		refreshStateAsync();
	}
	
	/**
	 * Passed with featureTitles and featurePackages to AdBannerLoader.loadBanner in onCreate; each
	 * array holds eleven entries.
	 */
	private static String featureIds[] = {"callerlocation",
		"animalphoto", "faceswap", "snapit","nameart", "quotes",	"waterfalls", "mixer",	"gridbuilder","multiphoto",
		"ghostcamera"	};
		private static String featureTitles[] = { "Change Background", "Swap Faces",
				"Photo To Cartoon", "Cooling Master", "Camera HD",
				"Makeup", "Waterfall Frames", "Photo Mixer",
				"Picture Grids", "Multi Photo Camera", "Ghost Camera" };
		private static String featurePackages[] = {"com.imageeditor.smartbackgroundeditor",
				"com.swapface.twofaceswap",
				"com.photoediting.turnyourphototocartoon",
				"com.coolingphone.coolmasterphonecooler",
				"professionellcamera.camera.hd.filter.effect",
				"eyebrow.eyesmakeup", "com.km.waterfallframes",
				"com.km.photo.mixer", "com.km.photogridbuilder",
				"com.km.multiphoto.camera", "com.km.ghostcamera" };

}
