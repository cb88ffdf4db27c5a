/*
 * Runs a free-form collage editor in which a full-screen sticker canvas (stk) holds every layer,
 * and fragments added to one container supply options, textures, a freehand toolbar and a list of
 * cut images. Fragment callbacks and activity results all lead to the canvas: gallery picks, cut
 * images, stickers and text become layers on stk, and textures are tiled to screen size and set as
 * its background. onBackPressed closes whichever tool fragment is showing, in a fixed priority
 * order, before it leaves the screen. Write-storage permission guards both the cut list (request
 * code 5) and saving (request code 0). Saving renders the canvas into a bitmap, writes it with
 * ImageSaveTask and opens the share screen with the saved path.
 */
package com.km.cutpaste.createcollage;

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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.WindowManager;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.util.youtubeplayer.FullscreenPlayerActivity;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.blend.BitmapLoader;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cutfragment.CollageOptionFragment;
import com.km.cutpaste.cutfragment.DrawFragment;
import com.km.cutpaste.cutfragment.StickerFragment;
import com.km.cutpaste.cutfragment.TextureFragment2;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.ImageItem;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerConstants;
import com.km.cutpaste.stickerview.StickerGestureHandler;
import com.km.cutpaste.stickerview.StickerViewFreeCollage;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.textart.AddTextScreen;
import com.km.cutpaste.textart.TextArtView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Implements each listener interface so that the fragments, the canvas and the save task call
 * straight back into this activity. Every callback dereferences stk or the fragments, so initViews
 * must have run first.
 */
public class CreateCollageScreen extends AppCompatActivity
        implements CollageOptionFragment.CollageOptionListener,
        StickerFragment.StickerFragmentListener, DrawFragment.DrawListener,
        TextureFragment2.TextureListener, StickerViewFreeCollage.OnTapListener,
        ImageSaveTask.OnSavedListener {
    /**
     * Request codes for startActivityForResult. Together with the literals 3 (cut screen) and 4
     * (gallery), they pick the branch in onActivityResult, so all four values must stay distinct.
     */
    private final int textRequestCode = 1;
    private final int stickerRequestCode = 2;
    /**
     * The canvas that owns every layer and the drawing state. captureCollage renders it for
     * saving.
     */
    private StickerViewFreeCollage stk;
    private TextureFragment2 toolsFragment;
    private CollageOptionFragment optionFragment;
    private StickerFragment cutListFragment;
    private DrawFragment freeHandFragment;
    private Context context;
    /**
     * Stops showCutList from adding a second StickerFragment. onBackPressed clears it when the
     * list is removed.
     */
    private boolean cutListShown;
    /**
     * Set just before the gallery is launched with code 4. Case 4 reads it to decide whether the
     * picked image goes to the cut screen or straight onto the canvas.
     */
    private boolean cutSelectMode = false;
    /**
     * Kept so that onDestroy can cancel it while it is still running.
     */
    private LoadStickersTask loadTask;
    private FragmentManager fragmentManager;
    private Point screenSize;
    /**
     * The texture the user has committed. onBackPressed re-tiles it when the texture tool closes,
     * which throws away any preview set by onTextureCategorySelected.
     */
    private int textureResId;
    private AppRequestManager imageLoader;
    private AsyncTask<Void, Bitmap, Void> stickerLoadTask;
    private View rootLayout;
    private ImageSaveTask saveTask;

    /**
     * Shows a non-cancelable dialog, so the user must choose. The item leaves the canvas only on
     * the positive button.
     */
    private void confirmDeleteSticker(final Object item, StickerGestureHandler.StickerAction action) {

        new AlertDialog.Builder(CreateCollageScreen.this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.delete_confirmation_dialog_title))
                .setMessage(getString(R.string.delete_confirmation_dialog_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stk.removeImage(item);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                })
                .create()
                .show();
    }

    /**
     * Uses request code 0. Case 0 of onRequestPermissionsResult only reports the outcome, so after
     * granting the user presses save again.
     */
    private void requestWritePermission() {

        Log.i("CreateCollageScreen",
                "Write permission has NOT been granted. Requesting permission.");

        // The rationale is shown when the platform says one is due. In that case the request goes
        // out only after the user taps the snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Log.i("CreateCollageScreen", "Displaying permission rationale to provide additional context.");
            Snackbar.make(rootLayout, R.string.permission_rationale_write,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CreateCollageScreen.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    })
                    .show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Adds rather than replaces, so fragments stack in the same container. The isAdded check keeps
     * the same instance from being added twice, which FragmentTransaction would reject with an
     * exception.
     */
    private void replaceFragment(int container, Fragment fragment, String tag, int enter, int exit) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enter, exit);
            transaction.add(container, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Runs its own transaction. Once removal takes effect, isAdded turns false again, so
     * replaceFragment can add the same instance later.
     */
    private void removeFragment(Fragment cutListFragment, int enter, int exit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(cutListFragment);
        transaction.commit();
    }

    /**
     * The picker opens on the stored colour. OK saves the chosen colour to preferences and applies
     * it to the drawing. Cancel changes nothing.
     */
    private void showColorPicker() {
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog picker =
                new afzkl.development.colorpickerview.dialog.ColorPickerDialog(context, AppPreferences.getColor(context));
        picker.setTitle(getString(R.string.msg_pickcolor));

        picker.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = picker.getColor();
                        AppPreferences.setColor(CreateCollageScreen.this.context,
                                picker.getColor());
                        stk.setDrawColor(color);

                    }
                });
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        picker.show();
    }

    /**
     * Sets the flag before adding the fragment, so a repeat call to showCutList is ignored. Each
     * call builds a fresh StickerFragment. Freehand mode is turned off so touches act on layers.
     */
    private void requestForCutList() {
        cutListShown = true;
        cutListFragment = StickerFragment.newInstance();
        replaceFragment(R.id.layout_fragment, cutListFragment, null,
                R.anim.paste_cut_list_slide_in_from_left,
                R.anim.paste_cut_list_slide_out_to_right);
        stk.setFreHandDrawMode(false);
    }

    /**
     * Decodes at full size. If the file cannot be decoded, decodeFile returns null and nothing is
     * added.
     */
    private void addStickerFromPath(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);

        if (image != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(image, getResources());
            stk.addImage(bitmapSticker);
            // Centres the image on the canvas. For example, a 1080x1500 canvas and a 400x300 image
            // give a top-left point of (340, 600).
            int[] point = new int[]{stk.getWidth() / 2 - image.getWidth() / 2,
                    stk.getHeight() / 2 - image.getHeight() / 2};
            stk.applyColorToLayer(this, true, point);

        }
    }

    /**
     * Reads the text view left in the static AddTextScreen.textArtView. If it is null, nothing is
     * added.
     */
    private void addTextSticker() {
        TextArtView textArt = AddTextScreen.textArtView;
        if (textArt != null) {
            int width = textArt.getWidth();
            int height = textArt.getHeight();
            ImageItem item = new ImageItem(width, height, textArt, getResources());
            stk.addImage(item);
            // Centres the text layer, just as addStickerFromPath centres an image.
            int[] point = new int[]{stk.getWidth() / 2 - width / 2, stk.getHeight() / 2 - height / 2};
            stk.applyColorToTop(this, point);
            stk.invalidate();
        }
    }

    /**
     * The bitmap matches the canvas size, so it can only be taken after layout. A zero width or
     * height makes Bitmap.createBitmap throw.
     */
    private Bitmap captureCollage() {
        Bitmap bitmap = Bitmap.createBitmap(stk.getWidth(), stk.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stk.draw(canvas);
        return bitmap;
    }

    /**
     * The write permission is checked before the cut list is shown. Once it is granted, the result
     * arrives as code 5, and that case calls showCutList.
     */
    private void checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(rootLayout, R.string.permission_rationale_read,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(CreateCollageScreen.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                5);
                    }
                }).show();


            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        5);
            }
        } else {
            // The permission is already held, so the list opens at once.
            showCutList();
        }

    }

    /**
     * Draws a uniform index in [0, ids.length). An empty array makes Random.nextInt throw.
     */
    private int pickRandom(int[] ids) {
        Random random = new Random();
        int randomIndex = random.nextInt(ids.length);
        return ids[randomIndex];
    }

    /**
     * Fills a screen-sized bitmap by repeating the resource on both axes. For example, a 200x200
     * tile on a 1080x1920 screen repeats about 5.4 times across and 9.6 times down. The resource
     * must be a BitmapDrawable or the cast fails, and screenSize must already be set.
     */
    private Bitmap createTiledTexture(int id) {
        int tilew = screenSize.x;
        int tileh = screenSize.y;
        Rect tileRect = new Rect(0, 0, tilew, tileh);
        BitmapDrawable backgroundTile = (BitmapDrawable) getResources().getDrawable(id);
        backgroundTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap tiledBitmap = Bitmap.createBitmap(tileRect.width(),
                tileRect.height(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tiledBitmap);
        backgroundTile.setBounds(tileRect);
        backgroundTile.draw(tempCanvas);
        return tiledBitmap;
    }

    /**
     * Show and hide keep the fragment attached, unlike removeFragment. That is why the option
     * fragment can be hidden and brought back without being re-added.
     */
    private void showFragment(Fragment optionFragment) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(optionFragment)
                .commit();
    }

    private void hideFragment(Fragment fragment) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .hide(fragment)
                .commit();
    }

    /**
     * Tries Display.getSize first. If that method is absent, it catches NoSuchMethodError and
     * falls back to the older getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private Point getScreenSize(Display display) {
        Point outSize = new Point();
        try {
            display.getSize(outSize);
        } catch (java.lang.NoSuchMethodError err) {
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        }
        return outSize;
    }

    @Override
    public void onSaved(File file) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    @Override
    public void onTap(Object item, StickerGestureHandler.StickerAction action) {
        // A null item means the tap hit no layer, so it is ignored. Any tap on a layer asks
        // whether to delete it.
        if (item != null) {
            confirmDeleteSticker(item, action);
        }
    }

    @Override
    public void onStickerPicked(String path) {
        addStickerFromPath(path);
        stk.invalidate();
    }

    @Override
    public void onTextureCategorySelected(int id) {
        stk.setTexture(createTiledTexture(id));
        stk.invalidate();
    }

    @Override
    public void onTextureConfirmed(int id) {
        if (id != 0) {
            textureResId = id;
        }
        onBackPressed();
    }

    /**
     * The order matters. stk must be found before the tap listener is set, and screenSize must be
     * measured before createTiledTexture runs.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.layout_main);
        fragmentManager = getSupportFragmentManager();
        optionFragment = new CollageOptionFragment();
        toolsFragment = new TextureFragment2();
        freeHandFragment = new DrawFragment();
        // The option fragment is the base layer of the container. It is the only one added with a
        // tag.
        replaceFragment(R.id.layout_fragment, optionFragment, "optionFragment",
                android.R.anim.fade_in, android.R.anim.fade_out);
        stk = (StickerViewFreeCollage) findViewById(R.id.sticker);
        stk.setOnTapListener(this);
        textureResId = pickRandom(StickerConstants.textureResIds);
        screenSize = getScreenSize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
        Bitmap tiledBitmap = createTiledTexture(textureResId);
        stk.setTexture(tiledBitmap);
        stk.invalidate();
    }

    @Override
    public void onBrushSizeChanged(int value) {
        stk.setBrushSize(value);
    }

    @Override
    public void onAddCutClicked() {
        cutSelectMode = true;
        Intent i = new Intent(this, GalleryTabsPagerActivity.class);
        i.putExtra("isCutSelected", true);
        startActivityForResult(i, 4);
    }

    @Override
    public void onOkClicked() {
        onBackPressed();
    }

    @Override
    public void onCancelClicked() {
        onBackPressed();
    }

    @Override
    public void onCutPhoto() {
        checkStoragePermission();
    }

    @Override
    public void onDrawFreehand() {
        stk.setFreHandDrawMode(true);
        optionFragment.toggleToolLayout();
        replaceFragment(R.id.layout_fragment, freeHandFragment, null,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onOpenImage() {

        cutSelectMode = false;
        stk.setFreHandDrawMode(false);
        Intent i = new Intent(this, GalleryTabsPagerActivity.class);
        i.putExtra("title", getString(R.string.title_choose_photo_to_collage));
        startActivityForResult(i, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        try {
            switch (requestCode) {

                case textRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        optionFragment.toggleToolLayout();
                        addTextSticker();
                    }
                    break;
                case stickerRequestCode:
                    if (resultCode == Activity.RESULT_OK) {
                        optionFragment.toggleToolLayout();
                        // The sticker screen returns its choices under "StickerpathList". Each
                        // path is loaded as a centred layer.
                        ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
                        if (paths != null) {
                            loadStickers(paths);
                        }
                    }
                    break;
                // Returning from the cut screen with a newly cut image
                case 3:
                    if (resultCode == Activity.RESULT_OK) {
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            // Refreshes the cut list so the new cut appears there, then places the
                            // cut on the canvas.
                            cutListFragment.reloadStickers();
                            addStickerFromPath(path);
                        }
                    }
                    break;
                // Returning from the gallery; either cut the picked image or add it directly
                case 4:
                    if (resultCode == Activity.RESULT_OK) {
                        optionFragment.toggleToolLayout();
                        ArrayList<String> paths = new ArrayList<String>();
                        if (data != null) {
                            String pth = data.getStringExtra("path");
                            paths.add(pth);
                            if (paths != null) {
                                if (cutSelectMode) {
                                    // Hands the picked path to the cut screen under "url". It
                                    // returns the cut image as result code 3, and any licence
                                    // extra from the gallery is passed along.
                                    Intent i = new Intent(CreateCollageScreen.this, CutPhotoScreen.class);
                                    i.putExtra("result_return", true);
                                    i.putExtra("iscut", true);
                                    i.putExtra("url", pth);
                                    if(data.getStringExtra("licence")!=null)
                                    {
                                        i.putExtra("licence",data.getStringExtra("licence"));
                                    }
                                    startActivityForResult(i, 3);
                                } else {
                                    // Without cut mode, the image is decoded in the background and
                                    // fitted onto the canvas by LoadStickersTask.
                                    loadTask = new LoadStickersTask(paths);
                                    loadTask.execute();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Any result other than OK also marks this activity's own result as cancelled for its
            // caller.
            if (resultCode != Activity.RESULT_OK) {
                setResult(Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        if (toolsFragment.isVisible()) {
            // Discards any texture preview by re-tiling the committed textureResId.
            stk.setTexture(createTiledTexture(textureResId));
            stk.invalidate();
            removeFragment(toolsFragment,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            showFragment(optionFragment);
        } else if (freeHandFragment.isVisible()) {
            stk.setFreHandDrawMode(false);
            removeFragment(freeHandFragment,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            optionFragment.toggleToolLayout();
        } else if (cutListFragment != null && cutListFragment.isVisible()) {
            cutListShown = false;
            removeFragment(cutListFragment,
                    R.anim.paste_cut_list_slide_in_from_left,
                    R.anim.paste_cut_list_slide_out_to_right);
            showFragment(optionFragment);
        } else if (optionFragment.isToolLayoutVisible()) {
            optionFragment.setToolLayoutVisibility(View.INVISIBLE);
        } else {
            // An ad is shown, if one is ready, before the activity finishes.
            if (AdManager.isAdReady(getApplication())) {

                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_collage_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // context and imageLoader must be set before initViews and before any loadStickers call,
        // because both depend on them.
        context = this;
        imageLoader = RequestManagerFactory.with(this);
        initViews();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_createcollage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled with interruption so that their callbacks do not touch stk
        // after the activity is destroyed.
        if (stickerLoadTask != null && stickerLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            stickerLoadTask.cancel(true);
            stickerLoadTask = null;
        }
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_save) {

            // Saving goes ahead only when the canvas holds text or a sticker. Otherwise a toast
            // says there is nothing to save.
            if (stk.hasTextOrSticker()) {
                Log.i("CreateCollageScreen",
                        "Save button pressed. Checking permission.");

                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestWritePermission();
                } else {
                    Log.i("CreateCollageScreen",
                            "WRITE_EXTERNAL_STORAGE permission has already been granted. Saving image.");
                    // Captures the canvas on the UI thread, then writes it in the background.
                    // onSaved receives the file.
                    saveTask = new ImageSaveTask(CreateCollageScreen.this,
                            captureCollage(), false, this);
                    saveTask.execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.toast_msg_nothing_to_save), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_help) {
            Intent i = new Intent();
            i.setClass(this, FullscreenPlayerActivity.class);
            i.putExtra("KEY", getString(R.string.createcollage));
            startActivity(i);

        }


        if (id == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            // Answer to the save request. It only reports the result, and on denial it offers a
            // shortcut to the app settings.
            case 0:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout,
                            R.string.permision_available_write, Snackbar.LENGTH_SHORT).show();

                } else {
                    Snackbar.make(rootLayout,
                                    R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.goToPermissionSetting,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppSettingsOpener.openAppSettings(CreateCollageScreen.this);
                                        }
                                    }).show();
                }
                break;
            case 5:
                // Answer to the cut-list request. Once granted, the list opens. Otherwise an
                // indefinite snackbar points to the app settings.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    showCutList();
                } else {
                    Snackbar.make(rootLayout,
                                    R.string.permissions_not_granted_read, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppSettingsOpener.openAppSettings(CreateCollageScreen.this);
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
        // Leaves drawing mode before the sticker picker opens. The chosen paths return as
        // stickerRequestCode.
        stk.setFreHandDrawMode(false);
        startActivityForResult(
                new Intent(this, StickerCategoryActivity.class),
                stickerRequestCode);
    }

    @Override
    public void onAddText() {
        // AddTextScreen hands its view back through a static field, which addTextSticker reads
        // when result code 1 arrives.
        stk.setFreHandDrawMode(false);
        startActivityForResult(
                new Intent(this,
                        AddTextScreen.class),
                textRequestCode);
    }

    @Override
    public void onTexture() {
        hideFragment(optionFragment);
        replaceFragment(R.id.layout_fragment, toolsFragment, null,
                android.R.anim.fade_in, android.R.anim.fade_out);
        stk.setFreHandDrawMode(false);
    }

    @Override
    public void onToggleTool() {
        removeFragment(freeHandFragment,
                android.R.anim.fade_in, android.R.anim.fade_out);
        removeFragment(toolsFragment,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onTextureCancelled() {
        onBackPressed();
    }

    /**
     * The options are hidden every time, but the list is added only while cutListShown is false.
     */
    public void showCutList() {
        hideFragment(optionFragment);
        if (!cutListShown) {
            requestForCutList();
        }
    }

    @Override
    public void onColorRequested() {
        // Colour, undo and redo all switch drawing mode on, so the change applies to freehand
        // strokes.
        stk.setFreHandDrawMode(true);
        showColorPicker();
    }

    @Override
    public void onUndoRequested() {
        stk.setFreHandDrawMode(true);
        stk.undoStroke();
    }

    @Override
    public void onRedoRequested() {
        stk.setFreHandDrawMode(true);
        stk.redoStroke();
    }

    private void loadStickers(final ArrayList<String> paths) {
        // Holds only the most recent task, so onDestroy can cancel that one alone.
        stickerLoadTask = new AsyncTask<Void, Bitmap, Void>() {
            int layoutWidth;
            int layoutHeight;

            // The canvas size is read here on the UI thread, and each sticker is centred on it as
            // it is added.
            @Override
            protected void onPreExecute() {
                // The canvas size is read here, on the UI thread, before loading starts. Each
                // sticker is later centred against it.
                layoutWidth = stk.getWidth();
                layoutHeight = stk.getHeight();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                stk.invalidate();
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Each path is fetched synchronously with submit().get() on the worker thread. A
                // path that fails is printed and skipped, and the rest still load.
                for (int i = 0; i < paths.size(); i++) {
                    Bitmap bmp = null;
                    try {
                        bmp = imageLoader.asBitmap()
                                .load(paths.get(i))
                                .submit()
                                .get();
                        publishProgress(bmp);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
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

            // Null bitmaps are skipped. For a 1080x1500 canvas and a 500x500 bitmap, the top-left
            // point is (290, 500).
            private void addBitmapSticker(Bitmap bmp) {
                if (bmp != null) {
                    BitmapSticker bitmapSticker = new BitmapSticker(bmp, getResources());
                    stk.addImage(bitmapSticker);
                    int[] point = new int[]{layoutWidth / 2 - bmp.getWidth() / 2,
                            layoutHeight / 2 - bmp.getHeight() / 2};
                    stk.applyColorToLayer(CreateCollageScreen.this,
                            true, point);
                }
            }
        }.execute();
    }

    /**
     * Decodes picked photos in the background, scaled down against the display size. Only the last
     * sticker built is returned and added.
     */
    class LoadStickersTask extends AsyncTask<Void, Void, ImageSticker> {

        private final ArrayList<String> paths;
        private ImageSticker sticker;

        public LoadStickersTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ImageSticker doInBackground(Void... params) {
            // If decoding throws, the catch logs it and returns the sticker built so far, which
            // may be null.
            if (paths != null) {
                try {
                    Resources resources = getResources();
                    for (int i = 0; i < paths.size(); i++) {
                        Bitmap image = null;
                        if (i < paths.size()) {
                            Display display = getWindowManager().getDefaultDisplay();
                            image = BitmapLoader
                                    .decodeSampledFile(new File(paths.get(i)), display.getWidth(), display.getHeight());
                        }
                        sticker = image != null ? new ImageSticker(image, resources) : null;
                        sticker.setImagePath(paths.get(i));
                        sticker.setSelected(false);
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            }
            return sticker;
        }

        @Override
        protected void onPostExecute(ImageSticker sticker) {
            onStickerReady(sticker);
        }

        protected void onStickerReady(ImageSticker sticker) {
            // With no sticker, the collage cannot start, so the activity shows a message and
            // closes. Otherwise the image is added, fitted with fitTopTextItem and redrawn.
            if (sticker == null) {
                Toast.makeText(CreateCollageScreen.this, R.string.msg_unabletocretecollage, Toast.LENGTH_SHORT).show();
                CreateCollageScreen.this.finish();
            } else {
                stk.addImage(sticker);
                stk.fitTopTextItem(getBaseContext(), (RectF) null);
                stk.invalidate();
            }
        }
    }
}
