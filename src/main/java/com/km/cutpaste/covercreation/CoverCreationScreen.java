/*
 * Builds a cover image at a fixed aspect ratio on a StickerViewCoverCreation canvas: a tiled or
 * cropped background texture, with stickers, cut-out photos, text and freehand strokes layered on
 * top, which is then scaled to the target pixel size and saved. Panel fragments sharing one
 * container call back into the activity through their listener interfaces, and onBackPressed
 * closes them one at a time in a fixed order. Content is picked in other activities through
 * startActivityForResult, and onActivityResult routes each result by request code: 4 to the cut
 * screen (3) or to ImageLoadTask, 5 to the cropper (6), 2 to stickers, 1 to text. cutMode,
 * textureResId and the static results held by AddTextScreen and CropperResult carry state between
 * these steps. Saving needs the write permission (request 0), and opening the cut list needs
 * request 5.
 */
package com.km.cutpaste.covercreation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.dexati.adclient.AdManager;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cropperlibrary.CropperResult;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.blend.BitmapLoader;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cutfragment.CoverOptionFragment;
import com.km.cutpaste.cutfragment.DrawFragment;
import com.km.cutpaste.cutfragment.StickerFragment;
import com.km.cutpaste.cutfragment.TextureFragment;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.ImageItem;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerConstants;
import com.km.cutpaste.stickerview.StickerGestureHandler;
import com.km.cutpaste.textart.AddTextScreen;
import com.km.cutpaste.textart.TextArtView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class CoverCreationScreen
        extends AppCompatActivity
        implements CoverOptionFragment.CoverOptionListener,
        TextureFragment.TextureListener,
        StickerFragment.StickerFragmentListener,
        DrawFragment.DrawListener,
        StickerViewCoverCreation.TapListener,
        ImageSaveTask.OnSavedListener {

    /**
     * Each pair is {width, height} in pixels. The width and height intent extras fall back to the
     * default pair, for example 828 by 315.
     */
    public static final int[] DEFAULT_COVER_SIZES = {828, 315};
    public static final int[] LARGE_COVER_SIZES = {1500, 500};
    public static final int[] SMALL_COVER_SIZES = {974, 300};
    public static final int[] SQUARE_SIZES = {512, 512};
    public static final int[] HD_SIZES = {2560, 1440};

    /**
     * Request codes 1 and 2 share one switch in onActivityResult with the literal codes 3 to 6, so
     * all of them must stay distinct.
     */
    private final int textRequestCode = 1;
    private final int stickerRequestCode = 2;
    /**
     * Set true by onAddCutClicked and false by onOpenImage and openTextureGallery. The gallery
     * result for code 4 reads it to decide whether the photo goes to the cut screen or straight
     * onto the canvas.
     */
    private boolean cutMode = false;
    /**
     * Sets the pixel size of every generated texture bitmap, which is the full display and not the
     * canvas view.
     */
    private Point displaySize;
    /**
     * Stops showCutList from adding a second StickerFragment while one is shown. The back handling
     * clears it when the list is removed.
     */
    private boolean cutListShown;

    /**
     * Both load tasks, and saveTask, are kept in fields so that onDestroy can cancel any of them
     * that is still running.
     */
    private AsyncTask<Void, Bitmap, Void> stickerLoadTask;
    private CoverCreationScreen.ImageLoadTask imageLoadTask;

    private FragmentManager fragmentManager;
    private AppRequestManager imageRequestManager;
    private View rootLayout;
    private StickerViewCoverCreation stickerView;
    private Toolbar toolbar;
    /**
     * Aspect values from the intent drive three things: the on-screen fit in layoutStickerView,
     * the crop ratio passed to the cropper, and the exact pixel size of the saved image.
     */
    private float aspectWidth = DEFAULT_COVER_SIZES[0];
    private float aspectHeight = DEFAULT_COVER_SIZES[1];

    private CoverOptionFragment optionFragment;
    private TextureFragment effectFragment;
    private DrawFragment freehandFragment;
    private StickerFragment cutListFragment;
    private ImageSaveTask saveTask;
    /**
     * The committed background. Texture previews do not change it until onTextureConfirmed. When
     * it equals R.drawable.ic_camera, onBackPressed restores the cropped photo instead of a tiled
     * resource.
     */
    private int textureResId;

    /**
     * Initialize various View elements.
     */
    private void initViews() {
        // The root layout is needed both for the layout listener below and as the anchor view of
        // every Snackbar.
        rootLayout = findViewById(R.id.layout_main);
        // tool layout
        fragmentManager = getSupportFragmentManager();
        // The three panel fragments are created once and re-added or re-shown as needed. The cut
        // list fragment is created later, in showCutList.
        optionFragment = new CoverOptionFragment();
        effectFragment = new TextureFragment();
        freehandFragment = new DrawFragment();

        // add initial fragment
        addFragment(R.id.layout_fragment, optionFragment, "optionFragment", android.R.anim.fade_in, android.R.anim.fade_out);

        // View sizes are zero until the first layout pass, so the canvas is fitted to its measured
        // parent size from a global layout callback.
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the fit runs only once. Otherwise the
                // setLayoutParams call inside layoutStickerView would trigger another layout pass
                // and refit the view again.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // stickerView is assigned a few lines below, but this callback only runs after
                // layout, which happens after onCreate returns, so the field is set by then.
                int width = stickerView.getMeasuredWidth();
                int height = stickerView.getMeasuredHeight();
                layoutStickerView(aspectWidth, aspectHeight, width, height);
            }
        });
        stickerView = (StickerViewCoverCreation) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);

        // Chooses a random starting background. It is stored so that leaving the texture panel can
        // restore it.
        textureResId = pickRandomValue(StickerConstants.textureResIds);
        // create display size

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // displaySize must be set before createTextureBitmap runs, because that method sizes the
        // bitmap from it.
        displaySize = getDisplaySize(display);
        Bitmap randomTexture = createTextureBitmap(textureResId);
        stickerView.setTexture(randomTexture);
        stickerView.invalidate();

    }

    /**
     * AddTextScreen.textArtView is a static field set by the text screen. It is null when no text was
     * produced, and then nothing is added.
     */
    private void addTextSticker() {
        // The text view's own width and height become the sticker size, and the origin centres it
        // on the canvas view. For example, a 1080 by 411 view and 300 by 100 text give {540 - 150,
        // 205 - 50} = {390, 155}.
        TextArtView textTexture = AddTextScreen.textArtView;
        if (textTexture != null) {
            int width = textTexture.getWidth();
            int height = textTexture.getHeight();
            ImageItem textSticker = new ImageItem(width, height, textTexture, getResources());
            stickerView.addSticker(textSticker);
            int[] origin = {stickerView.getWidth() / 2 - width / 2, stickerView.getHeight() / 2 - height / 2};
            stickerView.applyEffectToPhoto(this, origin);
            stickerView.invalidate();
        }
    }

    /**
     * Show color picker dialog
     */
    private void showColorPicker() {
        // get preferences
        PreferenceManager.getDefaultSharedPreferences(this);

        // create color picker dialog
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog colorDialog = new afzkl.development.colorpickerview.dialog.ColorPickerDialog(CoverCreationScreen.this, AppPreferences.getColor(CoverCreationScreen.this));
        // set title
        colorDialog.setTitle(getString(R.string.msg_pickcolor));
        // set positive button
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get selected color and set to preferences
                int selectedColor = colorDialog.getColor();

                AppPreferences.setColor(CoverCreationScreen.this, colorDialog.getColor());

                stickerView.setDrawColor(selectedColor);
            }
        });

        // set negative button
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss dialog
            }
        });

        // show dialog
        colorDialog.show();
    }

    /**
     * Checks the storage permission of the app.
     */
    private void checkStoragePermission() {
        // Check if the storage permission has been granted
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Request code 5 must match the case in onRequestPermissionsResult that opens the cut list
        // once the permission is granted. If it is already granted, the list opens at once.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Snackbar.make(rootLayout, R.string.permission_rationale_read, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(CoverCreationScreen.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                5);
                    }
                }).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        5);
            }
        } else {
            // Storage permission has been granted. Show the cut list.
            showCutList();
        }
    }

    /**
     * Return random value from the array
     */
    private int pickRandomValue(int[] values) {
        // Random.nextInt throws IllegalArgumentException for a bound of 0, so the array must not
        // be empty. Any index from 0 to length - 1 is equally likely.
        Random random = new Random();
        int randomIndex = random.nextInt(values.length);
        return values[randomIndex];
    }

    /**
     * Return size of the display.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private Point getDisplaySize(Display display) {
        // Display.getSize is missing on older runtimes. The NoSuchMethodError fallback reads the
        // older width and height getters, so the point is filled either way.
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Layout {@link StickerViewCoverCreation} to preserve aspect ratio while filling
     * maximum space in {@link RelativeLayout}.
     */
    private void layoutStickerView(float aspectX, float aspectY, float parentWidth, float parentHeight) {
        // Fits the largest aspect-correct box inside the parent and centres it with equal margins.
        // Example: parent 1080 by 1500, aspect 828:315. The full-height width is 828/315 × 1500 ≈
        // 3943, which is wider than 1080, so the height becomes 315/828 × 1080 ≈ 410.9 and the
        // width 1080.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        float destWidth = aspectX / aspectY * parentHeight;
        float destHeight;
        // In the other case, a parent of 1080 by 300 gives a width of 828/315 × 300 ≈ 788.6, which
        // fits, so the height stays 300.
        if (destWidth > parentWidth) {
            destHeight = aspectY / aspectX * parentWidth;
            destWidth = parentWidth;
        } else {
            destHeight = parentHeight;
        }

        // The int cast applies before the division by 2. For the tall parent above, the vertical
        // margins are (int)(1500 - 410.9) / 2 = 1089 / 2 = 544.
        layoutParams.leftMargin = (int) (parentWidth - destWidth) / 2;
        layoutParams.topMargin = (int) (parentHeight - destHeight) / 2;
        layoutParams.rightMargin = (int) (parentWidth - destWidth) / 2;
        layoutParams.bottomMargin = (int) (parentHeight - destHeight) / 2;
        layoutParams.width = (int) destWidth;
        layoutParams.height = (int) destHeight;
        stickerView.setLayoutParams(layoutParams);
    }

    /**
     * Add fragment with the given animations, unless it is already added.
     */
    private void addFragment(int containerViewId, android.support.v4.app.Fragment fragment, String fragmentTag, int startAnimation, int endAnimation) {

        // The isAdded check matters because the fragment manager rejects adding an instance that
        // is already added. The panels are reused instances, so repeated taps would otherwise
        // fail.
        if (!fragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(startAnimation, endAnimation);
            ft.add(containerViewId, fragment, fragmentTag);
            ft.commit();
        }
    }

    /**
     * Remove fragment.
     */
    private void removeFragment(android.support.v4.app.Fragment fragment, int startAnimation, int endAnimation) {
        // The instance stays in its field after removal, so the same panel can be added again
        // later by addFragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Load list of stickers to preview.
     *
     * @param imageResult represent sticker file path
     */
    private void loadStickers(ArrayList<String> imageResult) {
        // Each path is loaded on a worker thread, and every finished bitmap is handed to the UI
        // thread through publishProgress. Stickers therefore appear one by one while the rest are
        // still loading.
        stickerLoadTask = new AsyncTask<Void, Bitmap, Void>() {
            int viewWidth;
            int viewHeight;

            @Override
            protected void onPreExecute() {
                // The view size is read on the UI thread before the background work starts, and
                // each sticker is centred on it as it is added.
                viewWidth = stickerView.getWidth();
                viewHeight = stickerView.getHeight();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int j = 0; j < imageResult.size(); j++) {
                    try {
                        // submit().get() blocks the worker thread until this image is ready. A
                        // failure on one path is logged, and the loop goes on with the next path.
                        Bitmap bitmap = imageRequestManager.asBitmap().load(imageResult.get(j)).submit().get();
                        publishProgress(bitmap);
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // Each decoded bitmap is added here, on the UI thread that draws and touches the canvas.
            @Override
            protected void onProgressUpdate(Bitmap... values) {
                addBitmapSticker(values[0]);
            }

            /**
             * Add bitmap to sticker view.
             */
            private void addBitmapSticker(Bitmap bitmap) {
                // A null bitmap is skipped, so a failed load adds nothing.
                if (bitmap != null) {
                    BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
                    stickerView.addSticker(bitmapSticker);
                    // The origin centres the bitmap on the view size read in onPreExecute. For
                    // example, a 1080 by 411 view and a 200 by 200 bitmap give {440, 105}.
                    int[] origin = {viewWidth / 2 - bitmap.getWidth() / 2, viewHeight / 2 - bitmap.getHeight() / 2};
                    stickerView.applyEffectToSticker(CoverCreationScreen.this, true, origin);

                }
            }

            /**
             * @see AsyncTask#onPostExecute(Object)
             */
            @Override
            protected void onPostExecute(Void result) {

                // The view is redrawn once here, after all of the stickers are in.
                stickerView.invalidate();

                super.onPostExecute(result);

            }
        }.execute();

    }

    /**
     * The option panel is only hidden, not removed, while the other panels are open, so showing it
     * again keeps its state.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.show(fragment);
        ft.commit();
    }

    /**
     * Creates confirmation dialog when user tries to delete the sticker.
     */
    private void confirmDeleteSticker(final Object item, final StickerGestureHandler.StickerAction action) {
        // The dialog cannot be cancelled, so only Yes or No closes it. Only Yes removes the tapped
        // item from the canvas.
        AlertDialog.Builder builder = new AlertDialog.Builder(CoverCreationScreen.this, R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.delete_confirmation_dialog_title)).setMessage(getString(R.string.delete_confirmation_dialog_msg)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                stickerView.removeSticker(item);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // create dialog box
        AlertDialog alert = builder.create();
        // show alert
        alert.show();
    }

    /**
     * Load selected cut item from gallery.
     *
     * @param selectedPhotoPaths selected photo paths from gallery
     */
    private void loadImageFile(String selectedPhotoPaths) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and then nothing
        // is added. The load runs on the calling thread, which is the UI thread for both of its
        // callers.
        Bitmap bitmap = BitmapFactory.decodeFile(selectedPhotoPaths);
        if (bitmap != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
            stickerView.addSticker(bitmapSticker);

            int[] origin2;
            // This sticker is centred on the canvas's getDest() rectangle, not on the view size
            // used by the text and sticker-list paths.
            origin2 = new int[]{stickerView.getDest().width() / 2 - bitmap.getWidth() / 2, stickerView.getDest().height() / 2 - bitmap.getHeight() / 2};
            stickerView.applyEffectToSticker(CoverCreationScreen.this, true, origin2);
            stickerView.invalidate();
        }

    }

    /**
     * Hide fragment with the default animation
     */
    private void hideFragment(Fragment fragment) {
        // Hiding keeps the fragment attached, unlike removeFragment, so showFragment can bring it
        // back in place.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.hide(fragment);
        ft.commit();
    }

    /**
     * Create texture bitmap to display
     */
    private Bitmap createTextureBitmap(int textureResId) {

        // The texture is drawn at display size, with the resource tiled in both directions. A 1080
        // by 1920 ARGB_8888 bitmap takes 1080 × 1920 × 4 = 8,294,400 bytes, about 7.9 MB, for each
        // texture change.
        int width = displaySize.x;
        int height = displaySize.y;
        Rect destinationRect = new Rect(0, 0, width, height);
        // The resource must be a bitmap drawable, or this cast throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(textureResId);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap destImage = Bitmap.createBitmap(destinationRect.width(), destinationRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destImage);
        bitmapDrawable.setBounds(destinationRect);
        bitmapDrawable.draw(canvas);
        return destImage;
    }

    /**
     * Requests the Write external storage permission.
     */
    private void requestWritePermission() {
        // Request code 0 matches the case in onRequestPermissionsResult that only shows a
        // confirmation Snackbar. The user has to press save again after granting the permission.
        Log.i("CreateCollageScreen", "Write permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("CreateCollageScreen",
                    "Displaying permission rationale to provide additional context.");

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Never ask again" checkbox.
            Snackbar.make(rootLayout, R.string.permission_rationale_write,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.done,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CoverCreationScreen.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    }).show();

        } else {

            // Write permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest
                            .permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Callback when save has been done. Opens the share screen for the saved image.
     */
    @Override
    public void onSaved(File imagePath) {
        // The share screen receives the saved file's path under the imageUrl extra.
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("imageUrl", imagePath.getPath());
        startActivity(shareIntent);
    }

    @Override
    public void onTap(Object item, StickerGestureHandler.StickerAction action) {
        // A null item is ignored, and any other tapped item goes to the delete confirmation.
        if (item != null) {
            confirmDeleteSticker(item, action);
        }
    }

    /**
     * Callback when user selected a sticker from sticker picker.
     */
    @Override
    public void onStickerPicked(String picFile) {
        // The picked file is decoded and added at once, on the UI thread.
        loadImageFile(picFile);
        stickerView.invalidate();
    }

    @Override
    public void onTextureSelected(int resId) {
        // The camera entry means "use a photo": it opens the texture gallery (code 5) and then the
        // cropper (code 6). Any other entry is only a preview. textureResId is not changed here,
        // so going back still restores the committed texture.
        if (resId == R.drawable.ic_camera) {

            openTextureGallery();
        } else {
            stickerView.setTexture(createTextureBitmap(resId));

            stickerView.invalidate();
        }
    }

    @Override
    public void onTextureConfirmed(int oldResId) {
        // An id of 0 leaves the earlier texture in place. The following onBackPressed, with the
        // texture panel visible, applies textureResId again, which is how the confirmed choice is
        // kept.
        if (oldResId != 0) {
            textureResId = oldResId;
        }

        onBackPressed();
    }

    @Override
    public void onBrushSizeChanged(int size) {
        stickerView.setBrushSize(size);
    }

    @Override
    public void onAddCutClicked() {
        // With cutMode set, the gallery result for code 4 goes to the cut screen instead of onto
        // the canvas.
        cutMode = true;
        Intent galleryIntent = new Intent(CoverCreationScreen.this, GalleryTabsPagerActivity.class);
        galleryIntent.putExtra("isCutSelected", true);
        startActivityForResult(galleryIntent, 4);
    }

    /**
     * Callback when ok button is clicked.
     */
    @Override
    public void onOkClicked() {
        // OK and Cancel both go through onBackPressed, so the panel closes by the same path as the
        // back key.
        onBackPressed();
    }

    @Override
    public void onCancelClicked() {
        onBackPressed();
    }

    @Override
    public void onCutPhoto() {

        // Cutting first needs the storage permission. Only after it is granted does the cut list
        // open.
        checkStoragePermission();
    }

    @Override
    public void onDrawFreehand() {
        // Draw mode is turned on before the drawing panel appears. The freehand branch of
        // onBackPressed turns it off and toggles the tool layout back.
        stickerView.setFreHandDrawMode(true);
        optionFragment.toggleToolLayout();
        addFragment(R.id.layout_fragment, freehandFragment, null, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onOpenImage() {
        // Clearing cutMode sends the code 4 result to ImageLoadTask instead of the cut screen.
        cutMode = false;
        stickerView.setFreHandDrawMode(false);
        Intent galleryIntent = new Intent(CoverCreationScreen.this, GalleryTabsPagerActivity.class);
        galleryIntent.putExtra("title", getString(R.string.title_choose_photo_to_collage));
        startActivityForResult(galleryIntent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> imageResult;
        // Any result other than RESULT_OK, for any request code, sets RESULT_CANCELED as this
        // activity's own result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo picked from gallery
                case 4: {
                    try {
                        // The tool layout is toggled before the result is handled, so it changes
                        // even if the handling below fails.
                        optionFragment.toggleToolLayout();
                        imageResult = new ArrayList<>();

                        if (data != null) {
                            String photoPath = data.getStringExtra("path");
                            imageResult.add(photoPath);
                            if (imageResult != null) {
                               /* OPEN GALLERY for CUT OPERATION*/
                                if (cutMode) {
                                    Intent intent = new Intent(CoverCreationScreen.this, CutPhotoScreen.class);
                                    intent.putExtra("result_return", true);
                                    intent.putExtra("iscut", true);
                                    intent.putExtra("url", photoPath);
                                    if (data.getStringExtra("licence") != null) {
                                        intent.putExtra("licence", data.getStringExtra("licence"));
                                    }
                                    startActivityForResult(intent, 3);
                                } else {
                                    // Without cut mode, the photo is decoded off the UI thread and
                                    // added as one sticker.
                                    imageLoadTask = new ImageLoadTask(imageResult);
                                    imageLoadTask.execute();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // cut image returned from the cut screen
                case 3: {
                    try {
                        // The cut list is reloaded so the new cut appears in it, and then the cut
                        // image is placed on the canvas.
                        String picFile = data.getStringExtra("path");
                        if (picFile != null) {
                            //FOR LOADING NEW STICKER
                            cutListFragment.reloadStickers();
                            loadImageFile(picFile);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                // The sticker screen returns a list of paths, and they are loaded one by one by
                // loadStickers.
                case stickerRequestCode: {
                    try {
                        optionFragment.toggleToolLayout();
                        imageResult = data.getStringArrayListExtra("StickerpathList");
                        if (imageResult != null) {

                            loadStickers(imageResult);


                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                // photo picked for the texture
                case 5: {
                    try {

                        if (data != null) {
                            String path = data.getStringExtra("path");

                            // The picked photo is passed to the cropper as a file URI, along with
                            // the cover aspect cast to int, for example 828 by 315. Its result
                            // arrives as code 6.
                            final Uri croppedImageUri = Uri.fromFile(new File(path));

                            Intent intent = new Intent(CoverCreationScreen.this, CropperLibMainActivity.class);
                            intent.putExtra("IS_LANDSCAPE", true);
                            intent.putExtra("ASPECT_WIDTH", (int) aspectWidth);
                            intent.putExtra("ASPECT_HEIGHT", (int) aspectHeight);
                            intent.putExtra("extra_cropper_rect", true);
                            intent.putExtra("background color for shape", R.drawable.selector_cropper_button);
                            intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                            intent.setData(croppedImageUri);
                            startActivityForResult(intent, 6);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

                // cropped texture returned from the cropper
                case 6: {
                    try {

                        // The cropper returns its output through the static
                        // CropperResult.croppedBitmap, not through the intent. A null value leaves
                        // the background unchanged.
                        if (CropperResult.croppedBitmap != null) {
                            stickerView.setTexture(CropperResult.croppedBitmap);
                            stickerView.invalidate();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                // The text result is read from the static AddTextScreen.textArtView inside
                // addTextSticker.
                case textRequestCode: {
                    try {
                        optionFragment.toggleToolLayout();
                        addTextSticker();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }


        } else {
            try {
                setResult(Activity.RESULT_CANCELED);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press, in a fixed order: texture panel, drawing panel, cut
        // list, the tool layout, and finally the ad and the activity itself.
        if (effectFragment.isVisible()) {
            // Any unconfirmed texture preview is replaced by the committed texture. For the camera
            // entry, this is the last cropped bitmap, if there is one.
            if (textureResId != R.drawable.ic_camera) {
                stickerView.setTexture(createTextureBitmap(textureResId));
            } else if (CropperResult.croppedBitmap != null) {
                stickerView.setTexture(CropperResult.croppedBitmap);
                stickerView.invalidate();
            }

            stickerView.invalidate();
            removeFragment(effectFragment, android.R.anim.fade_in, android.R.anim.fade_out);
            showFragment(optionFragment);
        } else if (freehandFragment.isVisible()) {
            stickerView.setFreHandDrawMode(false);
            removeFragment(freehandFragment, android.R.anim.fade_in, android.R.anim.fade_out);
            optionFragment.toggleToolLayout();
        } else if (cutListFragment != null && cutListFragment.isVisible()) {
            cutListShown = false;
            removeFragment(cutListFragment, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
            showFragment(optionFragment);
        } else if (optionFragment.isToolLayoutVisible()) {
            optionFragment.setToolLayoutVisibility(View.INVISIBLE);
        } else {
            // An ad is shown, when one is ready, just before the activity closes.
            if (AdManager.isAdReady(getApplication())) {
                AdManager.showAd();
            }


            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_creation_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            // The aspect extras must be read before initViews, because the layout callback and the
            // texture steps read aspectWidth and aspectHeight.
            String title = intent.getStringExtra("title");
            getSupportActionBar().setTitle(title);
            aspectWidth = intent.getIntExtra("width", DEFAULT_COVER_SIZES[0]);
            aspectHeight = intent.getIntExtra("height", DEFAULT_COVER_SIZES[1]);

        }
        // The request manager must exist before any sticker load, because loadStickers uses it
        // from its worker thread.
        imageRequestManager = RequestManagerFactory.with(this);
        initViews();
        // Show an ad when one is available
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_covercreation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Only tasks that are still running are cancelled, with interruption. Once a task is
        // cancelled, AsyncTask delivers no further progress and no onPostExecute, so nothing is
        // added to a destroyed view.
        if (stickerLoadTask != null && stickerLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            stickerLoadTask.cancel(true);
            stickerLoadTask = null;
        }
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (imageLoadTask != null && imageLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {

            // An empty canvas is not saved, and a toast is shown instead.
            if (stickerView.hasDrawableItems()) {
                // Check if the WRITE_EXTERNAL_STORAGE permission has been granted
                Log.i("CreateCollageScreen", "Save button pressed. Checking permission.");
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestWritePermission();
                } else {
                    // WRITE_EXTERNAL_STORAGE permission has already been granted. Directly save the image.
                    Log.i("CreateCollageScreen", "WRITE_EXTERNAL_STORAGE permission has already been granted. Saving image.");
                    // save image
                    saveTask = new ImageSaveTask(CoverCreationScreen.this, Bitmap.createScaledBitmap(stickerView.getFinalBitmap(), (int) aspectWidth, (int) aspectHeight, true), false, CoverCreationScreen.this);
                    saveTask.execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.toast_msg_nothing_to_save), Toast.LENGTH_LONG).show();
            }

        }
        // Home finishes the activity directly, skipping the panel unwinding in onBackPressed.
        if(id==android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // write permission requested on save
            case 0: {
                // Exactly one permission was requested, so exactly one grant result is expected.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, R.string.permision_available_write, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootLayout, R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettingsOpener.openAppSettings(CoverCreationScreen.this);

                        }
                    }).show();
                }
            }
            break;
            // storage permission requested for the cut list
            case 5:
                // A granted storage permission opens the cut list right away, finishing the flow
                // started in checkStoragePermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission has been granted, show the cut list
                    showCutList();
                } else {
                    //Displaying a snackbar with the settings option
                    Snackbar.make(rootLayout, R.string.permissions_not_granted_read,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppSettingsOpener.openAppSettings(CoverCreationScreen.this);
                                }
                            }).show();


                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onStickerRequested() {
        // Draw mode is turned off so gestures move stickers again. The picker's result comes back
        // as request code 2.
        stickerView.setFreHandDrawMode(false);
        Intent intent = new Intent(CoverCreationScreen.this, StickerCategoryActivity.class);
        startActivityForResult(intent, stickerRequestCode);
    }

    @Override
    public void onAddText() {
        // The text screen's result returns as code 1 and is read from its static field.
        stickerView.setFreHandDrawMode(false);
        Intent intent = new Intent(CoverCreationScreen.this, AddTextScreen.class);
        startActivityForResult(intent, textRequestCode);
    }

    @Override
    public void onTexture() {
        // The option panel is hidden rather than removed, so the texture branch of onBackPressed
        // can show it again.
        hideFragment(optionFragment);
        addFragment(R.id.layout_fragment, effectFragment, null, android.R.anim.fade_in, android.R.anim.fade_out);
        stickerView.setFreHandDrawMode(false);
    }

    @Override
    public void onToggleTool() {
        // Both panels are removed, whether or not they are currently added.
        removeFragment(freehandFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        removeFragment(effectFragment, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    /**
     * Request code 5 routes the picked photo to the cropper instead of placing it on the canvas.
     */
    public void openTextureGallery() {
        cutMode = false;
        stickerView.setFreHandDrawMode(false);
        Intent galleryIntent = new Intent(CoverCreationScreen.this, GalleryTabsPagerActivity.class);
        galleryIntent.putExtra("title", getString(R.string.title_choose_photo_for_texture));
        startActivityForResult(galleryIntent, 5);
    }

    @Override
    public void onColorRequested() {
        // Colour, undo and redo all put the canvas into draw mode first, so each one acts on
        // freehand strokes.
        stickerView.setFreHandDrawMode(true);
        showColorPicker();
    }

    @Override
    public void onUndoRequested() {
        stickerView.setFreHandDrawMode(true);
        stickerView.undoStroke();
    }

    @Override
    public void onRedoRequested() {
        stickerView.setFreHandDrawMode(true);
        stickerView.redoStroke();
    }

    /**
     * The option panel is hidden on every call. A new list fragment is added only when none is
     * shown, which stops a second add when, for example, a permission grant arrives after a
     * repeated tap.
     */
    public void showCutList() {
        hideFragment(optionFragment);
        if (!cutListShown) {
            cutListShown = true;
            cutListFragment = StickerFragment.newInstance();
            addFragment(R.id.layout_fragment, cutListFragment, null, R.anim.paste_cut_list_slide_in_from_left, R.anim.paste_cut_list_slide_out_to_right);
            stickerView.setFreHandDrawMode(false);
        }

    }

    /**
     * A raw AsyncTask that decodes the gallery photo in the background and adds it to the canvas
     * on the UI thread. A progress dialog object is created before the work starts and dismissed
     * afterwards.
     */
    class ImageLoadTask extends AsyncTask {
        private final ArrayList<String> imagePaths;
        private ImageSticker stickerResult;

        private ProgressDialog2 progressDialog;


        public ImageLoadTask(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;

        }

        /**
         * Decode all stickers to preview.
         */
        protected ImageSticker decodeStickers(Void... voids) {

            // Each path is decoded at a sample size close to the display size. stickerResult is
            // overwritten on every pass, so the sticker returned is the one for the last path. The
            // only caller passes a one-element list. An exception is logged, and whatever
            // stickerResult holds at that point is returned.
            if (imagePaths != null) {
                try {
                    Bitmap bitmap = null;
                    Resources resources = getResources();
                    for (int j = 0; j < imagePaths.size(); j++) {

                        if (j < imagePaths.size()) {
                            //Getting target image size
                            Display display = getWindowManager().getDefaultDisplay();
                            int targetW = display.getWidth();
                            int targetH = display.getHeight();
                            bitmap = BitmapLoader.decodeSampledFile(new File(imagePaths.get(j)), targetW, targetH);
                        }

                        stickerResult = new ImageSticker(bitmap, resources);
                        stickerResult.setImagePath(imagePaths.get(j));
                        stickerResult.setSelected(false);


                    }
                } catch (Exception e) {

                    Log.v("ERROR", e.toString());

                }
            }
            return stickerResult;
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         */
        protected void onDecodeFinished(ImageSticker result) {

            // A null result, for example from an empty path list, shows a toast and closes the
            // whole screen. Otherwise the sticker is added with the centre point of the canvas
            // rectangle as its origin.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result == null) {
                Toast.makeText(CoverCreationScreen.this, R.string.msg_unabletocretecollage, Toast.LENGTH_SHORT).show();
                CoverCreationScreen.this.finish();
            } else {
                stickerView.addSticker(result);
                int[] origin2;
                origin2 = new int[]{stickerView.getDest().width() / 2, stickerView.getDest().height() / 2};
                stickerView.applyEffectToShape(getBaseContext(), origin2);
                stickerView.invalidate();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread. The returned sticker is passed to onPostExecute on the UI
            // thread.
            return decodeStickers();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The raw Object is cast back to the ImageSticker that doInBackground returned.
            onDecodeFinished((ImageSticker) o);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog2(CoverCreationScreen.this);
            progressDialog.setMessage(CoverCreationScreen.this.getString(R.string.label_please_wait));
        }
    }
}
