/*
 * Lets the user refine a cut-out image with erase, restore, auto-erase, zoom and effect tools,
 * then saves the result and returns its path to the caller. initViews reads the intent extras to
 * work out the file paths, decodes a primary (cropped) bitmap and, when it exists, a secondary
 * (original) bitmap on a background task, and hands both to EraseView. The tool handlers switch
 * EraseView modes and show or hide EraseFragment. Effects pass through selectEffect, EffectTask,
 * startEffect and FilterTask, which share their working images through the static bitmaps in
 * CutPhotoConstants and EffectSource, so the order of these calls decides what an effect starts
 * from. Saving crops the erased bitmap to its visible bounds and writes two PNGs in parallel; when
 * both writes finish, finishWithResult closes the screen.
 */
package com.km.cutpaste.advanceedit;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.util.youtubeplayer.FullscreenPlayerActivity;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.cutphotoeditor.cutpaste.utility.ImageFilters;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.cutphotoeditor.cutpaste.utility.ToolbarBuilder;
import com.dexati.adclient.AdManager;
import com.android.vending.billing.IInAppBillingService;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.effects.EffectDirection;
import com.km.cutpaste.effects.EffectLoadTask;
import com.km.cutpaste.effects.EffectSource;
import com.km.cutpaste.listeners.EffectSelectListener;
import com.km.inapppurchase.InAppPurchasesActivity;
import com.km.inapppurchase.PurchaseStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from EraseView (load and auto-remover completion), EraseFragment (brush,
 * tolerance, undo, redo, clean-up) and the effect toolbar (onEffectSelected), and reacts to each
 * by changing EraseView state.
 */
public class AdvanceEditScreen extends AppCompatActivity implements EraseView.LoadListener, EraseFragment.EraseListener,
        EffectSelectListener {
    /**
     * Intent key for the original photo path. In the crop branch of initViews, a null value means
     * no secondary bitmap is loaded and the restore tools are hidden.
     */
    public static String EXTRA_ORIGINAL_PATH = "Extra_Original_Path";
    /**
     * Intent key whose presence selects the crop branch of initViews. Only the file name is used:
     * with its extension and every croppedSuffix removed, it becomes the base name of the PNGs
     * read from advanceCutFolderPath.
     */
    public static String EXTRA_CROPPED_IMAGE_PATH = "Extra_Cropped_Image_Path";
    /**
     * Intent key for the path that becomes returnPath, where saveEdits writes the cropped result
     * and which finishWithResult sends back as "path".
     */
    public static String EXTRA_TRIMMED_IMAGE_PATH = "Extra_Trimmed_Image_Path";

    /**
     * For each tool button, the click handlers below set the selected flag and the icon together.
     * The active tool gets the plain drawable and inactive tools get the *_selected drawable.
     */
    private FloatingActionButton eraseButton;
    private FloatingActionButton effectButton;
    private FloatingActionButton adderButton;
    private FloatingActionButton zoomButton;

    /**
     * Not a FloatingActionButton, so initViews gives it no tint list. Its icons follow the
     * opposite pattern from the FABs: ic_auto_pro_selected when active and ic_auto_pro when not.
     */
    ImageView autoEraseButton;
    /**
     * Holds the restore brush. It is hidden when no secondary bitmap was loaded, and again
     * whenever an effect is selected.
     */
    LinearLayout adderLayout;

    /**
     * Last value reported by EraseFragment's tolerance control. It is applied only when
     * onCleanUpClick runs, which raises anything below 15 to 15. The default of 25 matches the
     * eraseView.setTolerance(25.0f) call in initViews.
     */
    private int cleanUpTolerance = 25;
    private EraseView eraseView;
    private View effectMenuLayout;
    private RelativeLayout mainLayout;

    /**
     * Original photo path. In the crop branch it comes from the intent; in the edit branch it is
     * rebuilt from the trimmed file name with originalSuffix.
     */
    private String sourcePath;
    /**
     * Path of the originalSuffix PNG. When this is non-null and no effect has been applied yet,
     * onEffectSelected asks for confirmation first. After an effect, finishWithResult deletes this
     * file.
     */
    private String cutoutPath;
    /**
     * Path of the croppedSuffix PNG the primary bitmap was read from. It always equals editedPath
     * when set, and finishWithResult deletes it after an effect.
     */
    private String resultPath;
    /**
     * Destination of the full-size erased bitmap when saving.
     */
    private String editedPath;
    protected String returnPath;
    /**
     * Set by the first selectEffect call. After that, effects skip the confirmation dialog and
     * finishWithResult deletes the intermediate PNGs.
     */
    private boolean effectApplied;
    private EraseFragment eraseFragment;
    /**
     * Lets onClickAutoMode show the clean-up tool again once an auto-removal has completed.
     */
    private boolean autoRemoverDone;

    /**
     * Last colour filter chosen (black-white, old photo or sepia), or -1 after "original". When a
     * direction effect is picked while primaryActive is true, this filter is re-run first so the
     * two combine.
     */
    private int primaryEffect;
    /**
     * Last direction effect chosen (vertical or horizontal), or -1 after "original". When a colour
     * filter is picked while secondaryActive is true, this effect is re-run first.
     */
    private int secondaryEffect;
    /**
     * True after a colour filter was chosen; cleared by a direction effect or "original".
     */
    private boolean primaryActive;
    /**
     * True after a direction effect was chosen; cleared only by "original", so a later colour
     * filter still rebuilds on top of that direction effect.
     */
    private boolean secondaryActive;

    /**
     * Kept so onDestroy can cancel the image load if the screen closes while it is still running.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Shared by EffectTask, FilterTask and saveEdits. Each one replaces it with a new dialog, so
     * only the most recent dialog can be dismissed through this field.
     */
    ProgressDialog2 progressDialog;

    FragmentManager fragmentManager;

    private IInAppBillingService billingService;

    /**
     * onActivityResult handles this code after InAppPurchasesActivity returns, by calling
     * checkPurchase.
     */
    private final int buyRequestCode = 204;
    /**
     * Matches the literal 2001 that checkPurchase passes to startIntentSenderForResult, so the
     * billing flow's result lands in the purchase branch of onActivityResult.
     */
    private final int purchaseRequestCode = 2001;

    /**
     * Decoded in the load task and passed to eraseView.setBitmaps; onDestroy recycles both bitmaps
     * after eraseView.release.
     */
    Bitmap primaryBitmap;
    Bitmap secondaryBitmap;

    /**
     * Counts finished SaveTasks. saveEdits starts two, and finishWithResult runs when the count
     * reaches 2.
     */
    int savedCount = 0;


    /**
     * Re-runs a previous effect before applying a new one. EffectTask rebuilds maskBitmap for
     * `effect`, and its onPostExecute then calls startEffect(buttonId). Only these five drawable
     * ids start a task; any other id, including -1, does nothing. Example: with vertical active,
     * choosing sepia calls runEffect(vertical, sepia). EffectTask puts the vertical source into
     * maskBitmap, then FilterTask applies sepia to it.
     */
    private void runEffect(int effect, int buttonId) {
        switch (effect) {
            case R.drawable.blackwhitebutton:
                new EffectTask(effect, buttonId).execute();
                break;

            case R.drawable.horizontalbutton:
                new EffectTask(effect, buttonId).execute();
                break;

            case R.drawable.oldphotobutton:
                new EffectTask(effect, buttonId).execute();
                break;

            case R.drawable.sepiabutton:
                new EffectTask(effect, buttonId).execute();
                break;

            case R.drawable.verticalbutton:
                new EffectTask(effect, buttonId).execute();
                break;

            default:
                break;
        }
    }

    /**
     * Adds the fragment with fade animations. commit() schedules the transaction, so the fragment
     * is attached later, not when this returns.
     */
    private void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * Writes the bitmap as PNG, replacing any existing file. PNG is lossless, so the quality value
     * of 100 has no effect. An IOException is only printed, so the calling SaveTask still counts
     * as finished.
     */
    private void saveBitmap(Bitmap bitmap, String destPath) {
        FileOutputStream fOut = null;

        File file = new File(destPath);
        if (file.exists()) {
            file.delete();
        }

        Uri tempFileUri = Uri.fromFile(file);
        if (tempFileUri != null) {
            try {
                fOut = new FileOutputStream(destPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppSettingsOpener.closeQuietly(fOut);
            }
        }
    }

    /**
     * Uses the thread pool so the two SaveTasks from saveEdits can write at the same time; plain
     * execute() runs tasks one after another on newer Android versions.
     */
    private void executeSaveTask(SaveTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Finds the bounding box of every pixel that is not exactly Color.TRANSPARENT (0x00000000),
     * scanning each column. Example: in a 100x100 bitmap whose only content spans x 10–30 and y
     * 20–40, the result is a 21x21 copy starting at (10,20). If no pixel qualifies, largestX stays
     * 0 and smallestX stays at the width, so the width is 0-100+1 = -99 and the method returns
     * null. It makes one getPixel call per pixel, so saveEdits runs it off the main thread.
     */
    private static Bitmap cropToContent(Bitmap bitmap) {
        int smallestX = bitmap.getWidth();
        int smallestY = bitmap.getHeight();
        int largestX = 0;
        int largestY = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {

                    if (smallestY > y) {
                        smallestY = y;
                    }
                    largestY = largestY < y ? y : largestY;

                    if (smallestX > x) {
                        smallestX = x;
                    }
                    largestX = largestX < x ? x : largestX;
                }
            }
        }

        // The +1 is there because both bounds are inclusive: a single column at x=5 gives a width
        // of 1.
        int width = largestX - smallestX + 1;
        int height = largestY - smallestY + 1;

        Bitmap croppedBitmap = null;
        if (width > 0 && height > 0) {
            croppedBitmap = Bitmap.createBitmap(bitmap, smallestX, smallestY, width, height);
        }
        return croppedBitmap;
    }

    /**
     * Uses fragmentManager, which is assigned in initViews, so this must not be called before
     * initViews runs.
     */
    private void showFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment).commit();
    }

    private void hideFragment(Fragment fragment) {
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment).commit();
    }

    /**
     * Writes one bitmap in the background. onPostExecute runs on the main thread, so savedCount is
     * only changed there, and the second task to finish is the one that closes the screen.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveBitmap(bitmap, path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Whichever of the two saves finishes second, in either order, dismisses the dialog
            // and calls finishWithResult.
            savedCount++;
            if (savedCount == 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finishWithResult();
            }
        }
    }

    /**
     * Rebuilds CutPhotoConstants.maskBitmap for a previous effect so a new effect can be layered
     * on it. It starts from EffectSource.sourceBitmap (the last effect's output) when that is
     * available, and otherwise from previewBitmap. Colour filters are computed here; direction
     * effects only pick the source bitmap, because EffectLoadTask draws them later.
     */
    private class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
        int buttonId;
        int effectId;

        public EffectTask(int effectId, int buttonId) {
            this.effectId = effectId;
            this.buttonId = buttonId;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            Bitmap effectBitmap = null;
            // When previewBitmap is null no branch runs, and maskBitmap keeps whatever value it
            // already had.
            if (CutPhotoConstants.previewBitmap != null) {
                switch (effectId) {
                    case R.drawable.blackwhitebutton:
                        try {

                            if (EffectSource.sourceBitmap != null && !EffectSource.sourceBitmap.isRecycled()) {
                                CutPhotoConstants.maskBitmap = ImageFilters.grayscale(EffectSource.sourceBitmap);
                            } else {
                                CutPhotoConstants.maskBitmap = ImageFilters.grayscale(CutPhotoConstants.previewBitmap);
                            }

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return effectBitmap;
                        }
                        break;

                    case R.drawable.verticalbutton:
                        if (EffectSource.sourceBitmap != null && !EffectSource.sourceBitmap.isRecycled()) {
                            CutPhotoConstants.maskBitmap = EffectSource.sourceBitmap;
                        } else {
                            CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                        }
                        break;

                    case R.drawable.horizontalbutton:
                        if (EffectSource.sourceBitmap != null && !EffectSource.sourceBitmap.isRecycled()) {
                            CutPhotoConstants.maskBitmap = EffectSource.sourceBitmap;
                        } else {
                            CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                        }
                        break;

                    case R.drawable.oldphotobutton:
                        try {
                            if (EffectSource.sourceBitmap != null) {
                                CutPhotoConstants.maskBitmap = ImageFilters.oldPhoto(EffectSource.sourceBitmap);
                            } else {
                                CutPhotoConstants.maskBitmap = ImageFilters.oldPhoto(CutPhotoConstants.previewBitmap);
                            }

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return effectBitmap;
                        }
                        break;

                    case R.drawable.sepiabutton:
                        try {
                            if (EffectSource.sourceBitmap != null) {
                                CutPhotoConstants.maskBitmap = ImageFilters.sepia(EffectSource.sourceBitmap);
                            } else {
                                CutPhotoConstants.maskBitmap = ImageFilters.sepia(CutPhotoConstants.previewBitmap);
                            }

                        }catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return effectBitmap;

                        }
                        break;

                    default:
                        break;
                }
            }

            // Returns the shared field instead of a local, so for an unmatched id this is simply
            // the current maskBitmap.
            effectBitmap = CutPhotoConstants.maskBitmap;
            return effectBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Stores the rebuilt mask as EffectSource.sourceBitmap, so the next effect and
            // startEffect's direction branches start from it. Falls back to previewBitmap when the
            // mask is null or recycled.
            if (CutPhotoConstants.maskBitmap != null && !CutPhotoConstants.maskBitmap.isRecycled()) {
                EffectSource.sourceBitmap = CutPhotoConstants.maskBitmap;
            } else {
                EffectSource.sourceBitmap = CutPhotoConstants.previewBitmap;
            }

            // startEffect(buttonId) applies the newly chosen effect only inside this check, after
            // the dialog created in onPreExecute has been dismissed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                startEffect(buttonId);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(AdvanceEditScreen.this);
        }
    }

    /**
     * Applies an effect, combining it with the effect from the other group when one is active.
     * Colour filters (black-white, old photo, sepia) and direction effects (vertical, horizontal)
     * form the two groups. Example: sepia, then vertical. Vertical sees primaryActive, so
     * runEffect(sepia, vertical) rebuilds the sepia mask and then draws the vertical effect from
     * it; primaryActive becomes false and secondaryActive true.
     */
    private void selectEffect(int effectId) {

        // Set before the switch, so the flags are set even for the unknown-id branch that only
        // shows a toast.
        effectApplied = true;
        setEffectMenuVisible(false);
        adderLayout.setVisibility(View.GONE);
        // Marks the image as edited, which lets saveEdits proceed and makes confirmExit ask before
        // leaving.
        eraseView.setEdited(true);

        switch (effectId) {
            // Shows previewBitmap again and clears both groups, so the next effect starts fresh
            // from the preview.
            case R.drawable.originalbutton:
                if (CutPhotoConstants.previewBitmap != null) {
                    eraseView.setEffectBitmap(CutPhotoConstants.previewBitmap);
                }

                secondaryActive = false;
                primaryActive = false;

                primaryEffect = -1;
                secondaryEffect = -1;
                break;

            case R.drawable.blackwhitebutton:
                if (secondaryActive) {
                    runEffect(secondaryEffect, R.drawable.blackwhitebutton);
                } else {
                    // With no direction effect active, the filter starts from the unmodified
                    // preview.
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    startEffect(effectId);
                }

                primaryActive = true;
                primaryEffect = effectId;
                break;

            case R.drawable.verticalbutton:
                if (primaryActive) {
                    runEffect(primaryEffect, R.drawable.verticalbutton);
                } else if (secondaryActive) {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    runEffect(effectId, R.drawable.verticalbutton);
                } else {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    startEffect(effectId);
                }

                primaryActive = false;
                secondaryActive = true;

                secondaryEffect = effectId;
                break;

            case R.drawable.horizontalbutton:
                if (primaryActive) {
                    runEffect(primaryEffect, R.drawable.horizontalbutton);
                } else if (secondaryActive) {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    runEffect(effectId, R.drawable.horizontalbutton);
                } else {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    startEffect(effectId);
                }

                primaryActive = false;
                secondaryActive = true;

                secondaryEffect = effectId;
                break;

            case R.drawable.oldphotobutton:
                if (secondaryActive) {
                    runEffect(secondaryEffect, R.drawable.oldphotobutton);
                } else {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    startEffect(effectId);
                }

                primaryActive = true;
                primaryEffect = effectId;
                break;

            case R.drawable.sepiabutton:
                if (secondaryActive) {
                    runEffect(secondaryEffect, R.drawable.sepiabutton);
                } else {
                    CutPhotoConstants.maskBitmap = CutPhotoConstants.previewBitmap;
                    startEffect(effectId);
                }

                primaryActive = true;
                primaryEffect = effectId;
                break;

            default:
                Toast.makeText(this.getBaseContext(), R.string.txt_effect_notavaible, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Asks before the first effect on an image that has an original cut-out. Confirming discards
     * the erase history and the original bitmap in EraseView, so restoring is no longer possible.
     * The dialog cannot be dismissed by tapping outside it, and "no" leaves everything unchanged.
     */
    private void confirmEffect(final int effectId) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.effect_confirmation_dialog_title))
                .setMessage(getString(R.string.effect_confirmation_dialog_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        eraseView.resetEdits();
                        eraseView.setOriginalBmp(null);
                        selectEffect(effectId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Applies an effect to the current maskBitmap. Colour filters run FilterTask on maskBitmap.
     * Direction effects copy maskBitmap (or previewBitmap if the mask is null or recycled) into
     * EffectSource.sourceBitmap and run EffectLoadTask, with TOP for vertical and LEFT for
     * horizontal. "original" shows the preview directly.
     */
    private void startEffect(int buttonId) {
        switch (buttonId) {

            case R.drawable.originalbutton:
                if (CutPhotoConstants.previewBitmap != null) {
                    eraseView.setEffectBitmap(CutPhotoConstants.previewBitmap);
                }
                break;

            case R.drawable.blackwhitebutton:
                new FilterTask().execute(R.drawable.blackwhitebutton);
                break;

            case R.drawable.verticalbutton:
                if (CutPhotoConstants.maskBitmap != null && !CutPhotoConstants.maskBitmap.isRecycled()) {
                    EffectSource.sourceBitmap = CutPhotoConstants.maskBitmap;
                    new EffectLoadTask(eraseView, this, EffectDirection.TOP).execute();
                } else {
                    EffectSource.sourceBitmap = CutPhotoConstants.previewBitmap;
                    new EffectLoadTask(eraseView, this, EffectDirection.TOP).execute();
                }
                break;

            case R.drawable.horizontalbutton:
                if (CutPhotoConstants.maskBitmap != null && !CutPhotoConstants.maskBitmap.isRecycled()) {
                    EffectSource.sourceBitmap = CutPhotoConstants.maskBitmap;
                    new EffectLoadTask(eraseView, this, EffectDirection.LEFT).execute();
                } else {
                    EffectSource.sourceBitmap = CutPhotoConstants.previewBitmap;
                    new EffectLoadTask(eraseView, this, EffectDirection.LEFT).execute();
                }
                break;

            case R.drawable.oldphotobutton:
                new FilterTask().execute(R.drawable.oldphotobutton);
                break;

            case R.drawable.sepiabutton:
                new FilterTask().execute(R.drawable.sepiabutton);
                break;

            default:
                Toast.makeText(this.getBaseContext(), getString(R.string.txt_effect_notavaible), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Replaces CutPhotoConstants.maskBitmap with a filtered copy in the background, then shows it
     * in EraseView. It returns null when the id is 0, when the mask is null, or when an
     * OutOfMemoryError occurs; in those cases onPostExecute leaves the view as it was.
     */
    private class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... filters) {

            Bitmap result = null;
            int filter = filters[0];
            if (filter != 0) {
                if (CutPhotoConstants.maskBitmap != null) {
                    switch (filter) {
                        case R.drawable.sepiabutton:
                            try {
                                CutPhotoConstants.maskBitmap = ImageFilters.sepia(CutPhotoConstants.maskBitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                return result;
                            }
                            break;

                        case R.drawable.blackwhitebutton:
                            try {
                                CutPhotoConstants.maskBitmap = ImageFilters.grayscale(CutPhotoConstants.maskBitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                return result;
                            }
                            break;

                        case R.drawable.oldphotobutton:
                            try {
                                CutPhotoConstants.maskBitmap = ImageFilters.oldPhoto(CutPhotoConstants.maskBitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                return result;
                            }
                            break;

                        case 4:
                            try {
                                CutPhotoConstants.maskBitmap = ImageFilters.tint(CutPhotoConstants.maskBitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                return result;
                            }
                            break;

                        case 5:
                            try {
                                CutPhotoConstants.maskBitmap = ImageFilters.sepia(CutPhotoConstants.maskBitmap);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                return result;
                            }
                            break;

                        default:
                            break;
                    }
                }
                // Ids without a case, other than 0, return the unchanged mask, which onPostExecute
                // still passes to the view.
                result = CutPhotoConstants.maskBitmap;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Created before the filter runs and dismissed in onPostExecute whatever the outcome.
            progressDialog = new ProgressDialog2(AdvanceEditScreen.this);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                eraseView.setEffectBitmap(CutPhotoConstants.maskBitmap);
            }
        }
    }

    /**
     * Finds the views, attaches EraseFragment, sets the erase tool as the default, and starts
     * loading images according to the intent. Three cases: EXTRA_CROPPED_IMAGE_PATH (after a
     * crop), "editimagepath" (editing an earlier result), or neither (toast and finish).
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.advanceEditMainLayout);
        fragmentManager = getSupportFragmentManager();

        // The fragment is committed asynchronously, which is why its visibility is always checked
        // through isVisible before it is shown or hidden.
        eraseFragment = new EraseFragment();
        addFragment(R.id.layout_fragment, eraseFragment, "EraseFragment");

        eraseView = (EraseView) findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        eraseView.setOnAutoRemoverCompleteListener(this);

        eraseButton = (FloatingActionButton) findViewById(R.id.img_erase);
        eraseButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));

        adderButton = (FloatingActionButton) findViewById(R.id.img_adder);
        adderButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));

        adderLayout = (LinearLayout) findViewById(R.id.layout_adder);

        zoomButton = (FloatingActionButton) findViewById(R.id.img_zoom);
        zoomButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));

        effectButton = (FloatingActionButton) findViewById(R.id.img_effect);
        effectButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.selectable_fab_colorlist));

        autoEraseButton = (ImageView) findViewById(R.id.fab_auto_erase);

        eraseButton.setSelected(true);
        adderButton.setSelected(false);
        zoomButton.setSelected(false);
        effectButton.setSelected(false);
        autoEraseButton.setSelected(false);

        // Matches the default of cleanUpTolerance.
        eraseView.setTolerance(25.0f);

        effectMenuLayout = findViewById(R.id.effectMenuLayout);
        // Also plays the slide-down animation and sets the effect button to its inactive icon.
        setEffectMenuVisible(false);

        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH) != null) {
            final String folder = CutPhotoConstants.advanceCutFolderPath + File.separatorChar;

            final String cropPath = intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
            sourcePath = intent.getStringExtra(EXTRA_ORIGINAL_PATH);
            final String trimPath = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);

            if (cropPath != null) {
                loadTask = new AsyncTask<Void, Void, Void>() {

                    ProgressDialog2 loadingDialog;

                    @Override
                    protected Void doInBackground(Void... params) {

                        // The file name must contain a dot: if lastIndexOf returns -1,
                        // substring(0, -1) throws. The primary image is read from the derived
                        // croppedSuffix PNG in advanceCutFolderPath, not from cropPath itself. For
                        // a file named base+croppedSuffix+".jpg" the paths become
                        // folder/base+croppedSuffix+".png" and folder/base+originalSuffix+".png".
                        String fileName =  new File(cropPath).getName();
                        String clippedFileName = fileName.substring(0, fileName.lastIndexOf("."));
                        clippedFileName = clippedFileName.replace(CutPhotoConstants.croppedSuffix, "");
                        resultPath = folder + clippedFileName + CutPhotoConstants.croppedSuffix + ".png";
                        editedPath = resultPath;
                        // BitmapFactory.decodeFile returns null if the file is missing or cannot
                        // be decoded, so either bitmap may be null when setBitmaps runs.
                        primaryBitmap = decodeBitmap(resultPath);

                        if (sourcePath != null) {
                            cutoutPath = folder + clippedFileName + CutPhotoConstants.originalSuffix + ".png";
                            secondaryBitmap = decodeBitmap(cutoutPath);
                        }

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        loadingDialog = new ProgressDialog2(AdvanceEditScreen.this);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        // Without an original path or a decoded original, the restore brush has
                        // nothing to restore from, so its controls are hidden.
                        if (sourcePath == null || secondaryBitmap == null) {
                            adderLayout.setVisibility(View.GONE);
                        }

                        eraseView.setBitmaps(primaryBitmap, secondaryBitmap);
                    }
                }.execute();
            } else {
                adderLayout.setVisibility(View.GONE);
            }

            // Assigned immediately, while the load runs in the background; a null trimmed path
            // leaves returnPath null.
            returnPath = trimPath;
        } else if (intent != null && intent.getStringExtra("editimagepath") != null) {
            final String folder = CutPhotoConstants.advanceCutFolderPath + File.separatorChar;

            final String editPath = intent.getStringExtra("editimagepath");

            loadTask = new AsyncTask<Void, Void, Void>() {

                ProgressDialog2 loadingDialog;

                @Override
                protected Void doInBackground(Void... params) {
                    if(editPath != null) {
                        String fileName =  new File(editPath).getName();
                        String clippedFileName = fileName.substring(0, fileName.lastIndexOf("."));
                        clippedFileName = clippedFileName.replace(CutPhotoConstants.trimmedSuffix, "");
                        editedPath = folder + clippedFileName + CutPhotoConstants.croppedSuffix +".png";
                        sourcePath = folder + clippedFileName + CutPhotoConstants.originalSuffix + ".png";

                        // If both companion PNGs exist, they are loaded and cutoutPath and
                        // resultPath are set, enabling restore and the effect confirmation.
                        // Otherwise only the given file is loaded, with no secondary bitmap.
                        if(new File(editedPath).exists() && new File(sourcePath).exists()) {
                            primaryBitmap = decodeBitmap(editedPath);
                            secondaryBitmap = decodeBitmap(sourcePath);
                            cutoutPath = sourcePath;
                            resultPath = editedPath;
                        } else {
                            primaryBitmap = decodeBitmap(editPath);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {
                    loadingDialog = new ProgressDialog2(AdvanceEditScreen.this);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    if(secondaryBitmap != null) {
                        adderLayout.setVisibility(View.VISIBLE);
                    } else {
                        adderLayout.setVisibility(View.GONE);
                    }

                    eraseView.setBitmaps(primaryBitmap, secondaryBitmap);
                }
            }.execute();

            returnPath = editPath;
        } else  {
            Toast.makeText(this, getString(R.string.No_CutImage_msg), Toast.LENGTH_LONG).show();
            // finish() does not return from this method, so the toolbar and background setup below
            // still run.
            finish();
        }

        LinearLayout toolLayout = (LinearLayout) findViewById(R.id.effectsLayout);
        // Fills effectsLayout with the icons in CutPhotoConstants.toolIconResIds.
        ToolbarBuilder.build(this, toolLayout, this, CutPhotoConstants.toolIconResIds);

        // A stored colour of 0 falls back to the bg_transparent drawable. Because
        // Color.TRANSPARENT is also 0, a fully transparent colour choice takes the same path.
        if(AppPreferences.getBgColorEdit(getApplicationContext())==0)
            getWindow().getDecorView().setBackgroundResource(R.drawable.bg_transparent);
        else
            getWindow().getDecorView().setBackgroundColor(AppPreferences.getBgColorEdit(getApplicationContext()));
    }

    /**
     * Acts only while the effect menu is shown. The first effect on an image with an original
     * cut-out goes through confirmEffect, because applying it discards the erase edits; later
     * effects and images without one apply at once.
     */
    @Override
    public void onEffectSelected(int effectId) {
        if (effectMenuLayout.isShown()) {
            if (effectApplied) {
                selectEffect(effectId);
            } else if (cutoutPath != null) {
                confirmEffect(effectId);
            } else {
                selectEffect(effectId);
            }
        } else {
            effectMenuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBrushSizeSelected(int size) {
        // The brush size is applied to EraseView immediately, unlike tolerance, which waits for
        // onCleanUpClick.
        eraseView.setBrushSize(size);
    }

    @Override
    public void onToleranceChanged(int value) {
        this.cleanUpTolerance = value;
    }

    @Override
    public void onEraseIdle() {
    }

    /**
     * Called from EraseView once auto-removal has run; the clean-up tool is only useful after
     * that.
     */
    @Override
    public void onAutoRemoverComplete() {
        autoRemoverDone = true;
        eraseFragment.setCleanupToolVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen after both saves. If an effect was applied, it deletes the original and
     * cropped PNGs. Because resultPath equals editedPath, the full erased PNG just written is
     * removed too, and only the file at returnPath remains. The path is returned only when the
     * caller set "result_return" true and returnPath is non-empty; otherwise no result is set.
     */
    public void finishWithResult() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Frees EraseView's caches before finishing, since the saved bitmaps have already been
        // written.
        eraseView.clearCache();
        eraseView.destroyDrawingCache();

        if (effectApplied && cutoutPath != null && resultPath != null) {
            File f = new File(cutoutPath);
            if (f.exists()) {
                f.delete();
            }

            f = new File(resultPath);
            if (f.exists()) {
                f.delete();
            }
        }

        if(returnPath != null && !returnPath.isEmpty()){
            boolean isForResult = getIntent().getBooleanExtra("result_return", false);
            if (isForResult) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", returnPath);
                setResult(RESULT_OK, returnIntent);
            }
        }

        finish();
    }

    @Override
    public void onUndo() {
        // Zoom is turned off first so undo and redo act on the image instead of being handled as
        // zoom.
        eraseView.setZoom(false);
        eraseView.undo();

    }

    @Override
    public void onRedo() {
        eraseView.setZoom(false);
        eraseView.redo();
    }

    /**
     * Both branches act only on RESULT_OK with a non-null intent. The buy-screen branch starts the
     * billing flow through checkPurchase. The billing branch marks the app as purchased and
     * disables ads only if INAPP_PURCHASE_DATA parses as JSON and contains productId; otherwise
     * getString throws JSONException and nothing is stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        if (responseCode == RESULT_OK) {
            switch (requestCode) {
                case buyRequestCode: {

                    if (intent == null) {
                        return;
                    }
                    checkPurchase();
                    break;
                }

                case purchaseRequestCode: {

                    if (intent == null) {
                        return;
                    }

                    int responseCodeFinish = intent.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        PurchaseStore.setPurchased(AdvanceEditScreen.this, true);
                        AdManager.setAdsDisabled(true);
                        Log.v("KM", "Success in purchasing :" + sku);
                    } catch (JSONException e) {
                        Log.v("KM", "Error finishing purchase", e);
                    }
                    break;
                }
            }
        }


    }

    /**
     * Switches to restore-brush mode: shows EraseFragment with the brush size control, hides
     * tolerance and clean-up, and turns on adder mode in EraseView with the other modes off.
     */
    public void onAdderClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }

        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }

        eraseButton.setSelected(false);
        adderButton.setSelected(true);
        zoomButton.setSelected(false);
        effectButton.setSelected(false);
        autoEraseButton.setSelected(false);

        eraseButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_pro);

        eraseFragment.setToleranceVisibility(View.GONE);
        eraseFragment.setBrushSeekBarVisibility(View.VISIBLE);
        eraseFragment.setCleanupToolVisibility(View.INVISIBLE);
        eraseFragment.setBrushIcon(R.drawable.create_collage_draw_toolsizeadjust);

        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(true);
        eraseView.setAutoMode(false);
    }

    /**
     * The first back press closes the effect menu; a later one goes through confirmExit.
     */
    public void onBackClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        } else {
            confirmExit();
        }
    }


    @Override
    public void onBackPressed() {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        } else {
            confirmExit();
        }
    }

    /**
     * Runs the clean-up with the stored tolerance, raised to at least 15. Example: a slider value
     * of 8 runs with 15 and leaves cleanUpTolerance at 15; a value of 30 is used unchanged.
     */
    public void onCleanUpClick(View view) {
        if (cleanUpTolerance < 15) {
            cleanUpTolerance = 15;
        }
        eraseView.cleanUp(cleanUpTolerance);

    }

    /**
     * Auto mode needs a purchase. Without one, the purchase screen opens and its result comes back
     * under buyRequestCode. With one, EraseFragment shows tolerance instead of brush size, and
     * clean-up is shown if an auto-removal already completed.
     */
    public void onClickAutoMode(View view) {

        if (PurchaseStore.isPurchased(this)) {

            if (effectMenuLayout.isShown()) {
                setEffectMenuVisible(false);
            }

            if (!eraseFragment.isVisible()) {
                showFragment(eraseFragment);
            }

            eraseFragment.setToleranceVisibility(View.VISIBLE);
            eraseFragment.setBrushSeekBarVisibility(View.GONE);

            if (autoRemoverDone) {
                eraseFragment.setCleanupToolVisibility(View.VISIBLE);
            }

            eraseFragment.setBrushIcon(R.drawable.ic_plus);
            eraseView.setZoom(false);
            eraseView.setAutoMode(true);

            autoEraseButton.setSelected(true);
            adderButton.setSelected(false);
            eraseButton.setSelected(false);
            zoomButton.setSelected(false);

            autoEraseButton.setImageResource(R.drawable.ic_auto_pro_selected);
            adderButton.setImageResource(R.drawable.adder_brush_selected);
            eraseButton.setImageResource(R.drawable.eraser_selected);
            zoomButton.setImageResource(R.drawable.zoom_icon_selected);

            eraseView.setAutoMode(true);
            eraseView.invalidate();
        } else {
            Intent intent = new Intent(this, InAppPurchasesActivity.class);
            startActivityForResult(intent, buyRequestCode);
        }
    }

    /**
     * initViews runs after setContentView because it looks up views from that layout. The billing
     * binding then starts, so billingService is filled in asynchronously through
     * serviceConnection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanceeditscreen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advanceEdit);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.txt_advanceedit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initViews();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, which bindService requires on
        // Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * billingService is non-null only between onServiceConnected and onServiceDisconnected.
     * checkPurchase requires it to be non-null, and onDestroy unbinds only when it is set.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_createcollage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Switches to the default erase tool: shows EraseFragment with the brush size control and
     * turns every special mode in EraseView off.
     */
    public void onDeleteClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }

        if (!eraseFragment.isVisible()) {
            showFragment(eraseFragment);
        }

        eraseButton.setSelected(true);
        adderButton.setSelected(false);
        zoomButton.setSelected(false);
        effectButton.setSelected(false);
        autoEraseButton.setSelected(false);

        eraseButton.setImageResource(R.drawable.eraser);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_pro);

        eraseFragment.setToleranceVisibility(View.GONE);
        eraseFragment.setBrushSeekBarVisibility(View.VISIBLE);
        eraseFragment.setCleanupToolVisibility(View.INVISIBLE);
        eraseFragment.setBrushIcon(R.drawable.create_collage_draw_toolsizeadjust);

        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAutoMode(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Cancels a load still in progress before the bitmaps it fills are recycled. eraseView.release
     * runs before primaryBitmap and secondaryBitmap, which the view received through setBitmaps,
     * are recycled.
     */
    @Override
    protected void onDestroy() {
        if (billingService != null) {
            unbindService(serviceConnection);
        }

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        eraseView.release();

        if (primaryBitmap != null) {
            primaryBitmap.recycle();
            primaryBitmap = null;
        }

        if (secondaryBitmap != null) {
            secondaryBitmap.recycle();
            secondaryBitmap = null;
        }

        System.gc();

        super.onDestroy();
    }

    /**
     * Hides EraseFragment and toggles the effect menu. setEffectMenuVisible sets the effect
     * button's state itself: when a click closes an open menu, the effect button ends up
     * deselected with the fx_selected icon despite the lines just above. Effect mode in EraseView
     * is turned on either way.
     */
    public void onEffectClicked(View view) {
        if (eraseFragment.isVisible()) {
            hideFragment(eraseFragment);
        }

        eraseButton.setSelected(false);
        adderButton.setSelected(false);
        zoomButton.setSelected(false);
        effectButton.setSelected(true);

        eraseButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon_selected);
        effectButton.setImageResource(R.drawable.fx);

        if (!effectMenuLayout.isShown()) {
            setEffectMenuVisible(true);
        } else {
            setEffectMenuVisible(false);
        }

        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setAdderMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save, the toolbar's up arrow and help are handled here. Up goes through confirmExit, so
        // unsaved edits are asked about there as well.
        if (id == R.id.action_save) {
            saveEdits();
        } else if (id == android.R.id.home) {
            confirmExit();
        } else if (id == R.id.action_help) {
            Intent video = new Intent();
            video.setClass(this, FullscreenPlayerActivity.class);
            video.putExtra("KEY", getString(R.string.advancededit));
            startActivity(video);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 0 is the one requestWritePermission uses. Granting only shows a message; the
     * user must press save again, since saveEdits is not re-run here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(mainLayout, R.string.permision_available_write, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(mainLayout, R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                public void onClick(View v) {
                    AppSettingsOpener.openAppSettings(AdvanceEditScreen.this);
                }
            }).show();
        }
    }


    public void onSaveClick(View view) {
        saveEdits();
    }

    /**
     * When there are edits, offers save-and-exit, exit, or cancel. Exit calls
     * AdvanceEditScreen.super.onBackPressed to skip this class's onBackPressed, which would
     * otherwise open this dialog again. Save-and-exit closes the screen only through the save
     * path, once both SaveTasks finish.
     */
    private void confirmExit() {
        if (eraseView.isEdited()) {
            new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle(getString(R.string.exit_confirmation_dialog_title))
                    .setMessage(getString(R.string.exit_confirmation_dialog_msg))
                    .setCancelable(false)
                    .setNeutralButton(getString(R.string.exit_dialog_save_and_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveEdits();
                        }
                    })
                    .setPositiveButton(getString(R.string.exit_dialog_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (AdManager.isAdReady(getApplication())) {
                                AdManager.showAd();
                            }
                            AdvanceEditScreen.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(getString(R.string.exit_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    /**
     * Shows a rationale snackbar first when the system asks for one; both paths request the
     * permission with code 0, which onRequestPermissionsResult handles.
     */
    private void requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Snackbar.make(mainLayout, R.string.permission_rationale_write, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AdvanceEditScreen.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }


    /**
     * Saves only when EraseView reports edits. Cropping runs in the background first. An empty
     * result shows a warning, and a missing write permission starts the permission request; both
     * dismiss the dialog. Otherwise two SaveTasks write the full erased bitmap to editedPath and
     * the cropped one to returnPath, and the second to finish closes the screen.
     */
    private void saveEdits() {

        if (eraseView.isEdited()) {
            progressDialog = new ProgressDialog2(this);
            // The erased bitmap is taken on the main thread before the background task starts; the
            // task only reads this captured reference.
            final Bitmap erasedBitmap = eraseView.getErasedBitmap();

            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {

                    return cropToContent(erasedBitmap);
                }

                @Override
                protected void onPostExecute(Bitmap croppedBitmap) {
                    if (croppedBitmap != null) {
                        // Permission is checked only after cropping, so an empty image produces
                        // the warning even when the permission is missing.
                        if (ActivityCompat.checkSelfPermission(AdvanceEditScreen.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            progressDialog.dismiss();
                            requestWritePermission();
                        } else {
                            SaveTask eraseSave = new SaveTask(erasedBitmap, editedPath);
                            SaveTask resultSave = new SaveTask(croppedBitmap, returnPath);
                            executeSaveTask(eraseSave);
                            executeSaveTask(resultSave);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(AdvanceEditScreen.this, getString(R.string.empty_img_warning), Toast.LENGTH_SHORT).show();
                    }

                    super.onPostExecute(croppedBitmap);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

            }.execute();

        } else {
            Toast.makeText(this, R.string.toast_msg_nothing_to_save_edit_screen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the billing service for a subscription purchase intent. If none is returned, it lists
     * owned subscriptions and marks the app as purchased when the subscription SKU is among them.
     * If an intent is returned, it launches the purchase flow with request code 2001, handled in
     * onActivityResult. Remote and send errors are only logged.
     */
    private void checkPurchase() {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    "cutpaste.subscription.monthly01", "subs", "AutoErase");
            PendingIntent pendingIntent = buyIntentBundle
                    .getParcelable("BUY_INTENT");
            if (pendingIntent == null) {

                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", (String) null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    for (int i = 0; i < ownedSkus.size(); i++) {
                        String sku = ownedSkus.get(i);
                        Log.v("KM", "Owned sku=" + sku);
                        if ("cutpaste.subscription.monthly01".equalsIgnoreCase(sku)) {
                            Log.v("KM", "Already purchased so updating profile");
                            PurchaseStore.setPurchased(AdvanceEditScreen.this, true);
                            break;
                        }
                    }

                }
            } else {
                // The three Integer.valueOf(0).intValue() arguments are plain zeros for the
                // fill-in intent's flag mask, its flag values and the extra flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        2001, new Intent(), Integer.valueOf(0).intValue(),
                        Integer.valueOf(0).intValue(),
                        Integer.valueOf(0).intValue());
            }
        } catch (RemoteException e) {
            Log.v("KM", "Error while trying to buy", e);
        } catch (IntentSender.SendIntentException e) {
            Log.v("KM", "Error while trying to buy with send intent", e);
        }
    }

    /**
     * Decodes at full size with no sampling; returns null if the file is missing or cannot be
     * decoded.
     */
    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Shows or hides the effect menu with a slide animation, and keeps the effect button's
     * selected state and icon in step with it. When hiding, the view is set to GONE right after
     * the animation starts.
     */
    public void setEffectMenuVisible(boolean visible) {
        if (visible) {
            effectButton.setSelected(true);

            effectButton.setImageResource(R.drawable.fx);

            effectMenuLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            effectMenuLayout.startAnimation(anim);

        } else {
            effectButton.setSelected(false);

            effectButton.setImageResource(R.drawable.fx_selected);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            effectMenuLayout.startAnimation(anim);

            effectMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to zoom mode: hides the effect menu and EraseFragment, and turns off effect, adder
     * and auto modes so that touches only pan and zoom.
     */
    public void onZoomClick(View view) {
        if (effectMenuLayout.isShown()) {
            setEffectMenuVisible(false);
        }

        if (eraseFragment.isVisible()) {
            hideFragment(eraseFragment);
        }

        eraseButton.setSelected(false);
        adderButton.setSelected(false);
        zoomButton.setSelected(true);
        effectButton.setSelected(false);
        autoEraseButton.setSelected(false);

        eraseButton.setImageResource(R.drawable.eraser_selected);
        adderButton.setImageResource(R.drawable.adder_brush_selected);
        zoomButton.setImageResource(R.drawable.zoom_icon);
        effectButton.setImageResource(R.drawable.fx_selected);
        autoEraseButton.setImageResource(R.drawable.ic_auto_pro);

        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
        eraseView.setAutoMode(false);
    }

}
