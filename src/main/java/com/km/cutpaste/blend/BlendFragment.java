/*
 * Runs the blend screen: a BlendView shows one background layer with stickers added over it, and
 * the result can be saved and shared. After the view's first layout, a pending sticker path is
 * loaded and then the background is chosen, either from the activity's "url" extra (decoded off
 * the UI thread) or from a bundled drawable, and refreshBlendView rebuilds the layer so it covers
 * the view. Gallery and cut screens report back through onActivityResult with request codes 500,
 * 100, 20 and 30, which either replace the background or start LoadImagesTask to add stickers.
 * Saving draws the view into a bitmap for ImageSaveTask, whose onSaved callback opens the share
 * screen.
 */
package com.km.cutpaste.blend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.ImageSaveTask;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Two listener roles share this class: onClick switches on the clicked view's id, and onSaved
 * receives the file written by ImageSaveTask.
 */
public class BlendFragment extends Fragment implements OnClickListener, ImageSaveTask.OnSavedListener {

    /**
     * Pixels drawn by the background layer; onBitmapLoaded recycles the old bitmap before
     * replacing it, so no other holder may keep using it.
     */
    private Bitmap backgroundBitmap;
    /**
     * Read only once, in the first global layout callback, so it must be set before the view is
     * laid out to have any effect.
     */
    private String pendingPath;
    /**
     * Display size in pixels, used as the bounds for every sticker BitmapLoader.
     */
    private Point screenSize;
    private BlendView blendView;
    private ImageView licenseImage;
    private BlendHost blendHost;
    private BlendActions blendActions;
    /**
     * Current background layer; null until the first refreshBlendView, which removes it from the
     * view before adding a new one, so the view holds at most one such layer from here.
     */
    private BlendLayer blendLayer = null;
    private AsyncTask<String, Integer, Bitmap> photoLoadTask;
    private ProgressDialog photoDialog;
    /**
     * At most one save runs: each new save cancels the previous task if it is still live.
     */
    private ImageSaveTask saveTask;
    public ProgressDialog2 progressDialog;
    /**
     * Decides how request 100 is handled: true sends the picked image to the cut screen first,
     * false adds it straight away as a sticker. openCutGallery sets it true, the
     * imageViewOpenImage click sets it false.
     */
    boolean pickForCut = true;
    private View rootView;
    private String licence;
    /**
     * Paths the next LoadImagesTask turns into stickers; each result handler replaces the list
     * rather than appending to it.
     */
    private ArrayList<String> imagePaths;
    private LoadImagesTask imageLoadTask;

    /**
     * Last color confirmed in the picker, also used as the picker's starting color.
     */
    private int blendColor = Color.BLACK;
    /**
     * Final with a constant value, so it is a compile-time constant and can serve as a switch case
     * label in onActivityResult.
     */
    private final int blendRequestCode = 500;
    /**
     * Cleared in onDestroy.
     */
    public BitmapLoader thumbnailCache;

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        // Display.getSize appeared in API 13; on older platforms the call throws NoSuchMethodError
        // and the deprecated width and height getters are used instead.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Needs rootView already inflated; the two casts throw ClassCastException unless the host
     * activity implements both BlendHost and BlendActions.
     */
    private void initViews() {
        blendHost = (BlendHost) getActivity();
        blendActions = (BlendActions) getActivity();

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        this.screenSize = getDisplaySize(windowManager.getDefaultDisplay());

        licenseImage = (ImageView) rootView.findViewById(R.id.imgShowLicence);

        thumbnailCache = new BitmapLoader(getActivity(), 150, 150);

        blendView = ((BlendView) rootView.findViewById(R.id.sticker));

        ImageView btnBackground = (ImageView) rootView.findViewById(R.id.imageButtonAddBackground);
        ImageView btnPaste = (ImageView) rootView.findViewById(R.id.imageButtonIcPaste);
        ImageButton btnSave = (ImageButton) rootView.findViewById(R.id.imageButtonIcSave);
        ImageView btnColor = (ImageView) rootView.findViewById(R.id.imageButtonSelectColor);

        final ViewTreeObserver observer = blendView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the body run only once; running it after
                // layout means blendView has its size when getDestRect and the sticker load use
                // it. The sticker is loaded before the background.
                blendView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pendingPath != null) loadSticker(pendingPath);
                loadBackground();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blendView.hasStickers()) {
                    if (saveTask != null && !saveTask.isCancelled()) {
                        saveTask.cancel(true);
                    }
                    // The capture is drawn on the UI thread before the task starts, so the saved
                    // image is the view as it looks at the moment of the click. This path passes
                    // true to ImageSaveTask, while saveBlend passes false.
                    saveTask = new ImageSaveTask(getActivity(), captureBlend(), true, BlendFragment.this);
                    saveTask.execute();
                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.msg_pls_add_sticker),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        btnPaste.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden here and made visible again only by showBottomLayout.
                rootView.findViewById(R.id.layoutBottom)
                        .setVisibility(View.GONE);
                blendHost.onPasteClicked();
            }
        });

        btnBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        GalleryTabsPagerActivity.class);
                intent.putExtra("isCutSelected", false);
                intent.putExtra("titleKey",
                        getString(R.string.text_select_image_to_blend_on));

                intent.putExtra("title",
                        getString(R.string.title_inside_blend));
                // The picked image comes back under request 500 and becomes the new background
                // through loadPhoto.
                startActivityForResult(intent, blendRequestCode);
            }
        });
        btnColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

    }

    /**
     * Produces a bitmap the size of the view at 4 bytes per pixel, e.g. a 1080x1920 view needs
     * 8,294,400 bytes. The view must be laid out, because createBitmap rejects a zero width or
     * height.
     */
    private Bitmap captureBlend() {
        Bitmap capturedBmp = Bitmap.createBitmap(
                blendView.getWidth(),
                blendView.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas blendCapturingCanvas = new Canvas(capturedBmp);
        blendView.draw(blendCapturingCanvas);

        return capturedBmp;
    }

    /**
     * With a url, the refresh happens later in the load task's onPostExecute; without one, the
     * bundled drawable is decoded here and the refresh happens at once.
     */
    private void loadBackground() {
        // A screen given a photo ("url", as smart blend is) has that photo as the background.
        String url = getActivity().getIntent().getStringExtra("url");
        if (url != null) {
            loadPhoto(url);
            return;
        }
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_4_landscape);
        refreshBlendView();
    }

    /**
     * Needs a non-null backgroundBitmap. The view is reset and given a fresh layer, then
     * initLayers gets the same destination rect that was used for scaling.
     */
    private void refreshBlendView() {
        if (blendLayer != null) {
            blendView.removeLayer(blendLayer);
        }
        blendView.reset();
        blendLayer = new BlendLayer(backgroundBitmap, getResources());
        Rect rect = blendView.getDestRect();
        RectF rectf = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        // Scale the background so that it covers the whole destination rect
        Float scale = ratio(rectf.width(), backgroundBitmap.getWidth() * 1.f);

        float modifiedHeight = scale * backgroundBitmap.getHeight();

        // Cover scaling, e.g. a 1080x1920 rect and a 1000x800 bitmap: width scale 1.08 gives
        // height 864, which is below 1920, so the scale becomes 1920/800 = 2.4 and the width grows
        // to 2400, still covering 1080.
        if (modifiedHeight < rectf.height()) {
            scale = ratio(rectf.height(), backgroundBitmap.getHeight() * 1.f);
        }

        blendLayer.setScaleX(scale);
        blendLayer.setScaleY(scale);

        blendView.addLayer(blendLayer);
        blendView.initLayers(getActivity().getBaseContext(), false, rectf);
        blendView.invalidate();
    }

    /**
     * Returns a divided by b, e.g. ratio(1080, 540) is 2.0. Callers pass bitmap sizes as b.
     */
    private Float ratio(float a, float b) {
        return a * 1.f / b * 1.f;
    }

    /**
     * Replaces the background with a decoded file. A spinner dialog shows while the decode runs
     * off the UI thread, and the outcome is handled back on the UI thread.
     */
    private void loadPhoto(String path) {
        photoLoadTask = new AsyncTask<String, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                // Every exception is dropped here, so any decode failure reaches onBitmapLoaded as
                // null.
                Bitmap bitmap = null;
                try {
                    bitmap = this.loadInBackground(params[0]);
                } catch (Exception ignore) {
                }
                return bitmap;
            }

            protected Bitmap loadInBackground(String... photos) {
                Bitmap bitmap = null;
                try {
                    bitmap = decodeScaledBitmap(photos[0]);
                } catch (Exception ignore) {
                }
                return bitmap;
            }

            @Override
            protected void onPreExecute() {
                photoDialog = new ProgressDialog(getActivity());
                photoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                photoDialog.setMessage(getString(R.string.label_loading));
                photoDialog.show();
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                onBitmapLoaded(bitmap);
            }

            private void onBitmapLoaded(Bitmap bitmap) {
                // On success the old bitmap is recycled before the new one takes its place; on
                // null the user is told and the hosting activity is closed.
                photoDialog.dismiss();
                if (bitmap != null) {
                    if (backgroundBitmap != null) {
                        backgroundBitmap.recycle();
                        backgroundBitmap = null;
                    }
                    backgroundBitmap = bitmap;
                    refreshBlendView();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_unable_to_load_photo), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        };


        photoLoadTask.execute(
                new String[]{
                        path
                }
        );
    }

    /**
     * Decodes in two passes: first only the dimensions, to pick a power-of-two sample size from
     * the shorter screen side, then the pixels at that size, rotated upright from the EXIF tag.
     */
    private Bitmap decodeScaledBitmap(String path) throws IOException {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        File file = new File(path);

        Options bounds = new Options();
        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled
        // in, and the stream is reopened for the real decode.
        bounds.inJustDecodeBounds = true;
        FileInputStream fileStream = new FileInputStream(file);
        BitmapFactory.decodeStream(fileStream, null, bounds);
        fileStream.close();

        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            // Mirrored and transposed EXIF orientations fall to the default and are left
            // unrotated; an unreadable tag leaves 0 through the catch below.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
            }
        } catch (IOException ignore) {
        }

        // The shorter screen side, e.g. 1080 on a 1080x1920 portrait screen.
        int requiredSize = width >= height ? height : width;

        int originalWidth = bounds.outWidth;
        int originalHeight = bounds.outHeight;
        int sampleSize = 1;

        // Halve the sample size while both sides stay above the shorter screen side
        while (true) {
            // E.g. a 4000x3000 photo with requiredSize 1080: 2000 and 1500 are both at least 1080,
            // so the sides halve to 2000x1500 and sampleSize becomes 2; next 1000 is below 1080
            // and the loop stops. If the bounds were not read (-1), -1/2 is 0 and the loop stops
            // at once with sample size 1.
            if ((originalWidth / 2 < requiredSize) || (originalHeight / 2 < requiredSize)) {
                break;
            }
            originalWidth /= 2;
            originalHeight /= 2;
            sampleSize *= 2;
        }

        Options scaledOptions = new Options();
        scaledOptions.inSampleSize = sampleSize;
        fileStream = new FileInputStream(file);
        Bitmap scaledBitmap = BitmapFactory.decodeStream(fileStream, null, scaledOptions);
        fileStream.close();

        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            int scaledWidth = scaledBitmap.getWidth();
            int scaledHeight = scaledBitmap.getHeight();
            // The matrix copy is rotated, so 90 and 270 swap width and height; the unrotated
            // bitmap is recycled once the copy exists.
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
            scaledBitmap.recycle();
            scaledBitmap = rotatedBitmap;
        }
        return scaledBitmap;
    }


    /**
     * Decodes on the calling thread, which is the UI thread from the layout callback and
     * addStickerFromPath and a worker thread from LoadImagesTask. A null result adds nothing.
     */
    private void loadSticker(String path) {
        BitmapLoader loader =
                new BitmapLoader(getActivity(), screenSize.x, screenSize.y);
        final Bitmap bitmap = loader.loadBitmap(path, true);
        if (bitmap != null) {
            // The view is changed on the UI thread, also when the load task decodes the sticker.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    blendView.addSticker(bitmap);
                    blendView.invalidate();
                }
            });
        }
    }

    /**
     * Same guard and cancel-then-start order as the save button, but with getContext() and false
     * for ImageSaveTask.
     */
    public void saveBlend() {
        if (blendView.hasStickers()) {
            if (saveTask != null && !saveTask.isCancelled()) {
                saveTask.cancel(true);
            }
            saveTask = new ImageSaveTask(getContext(), captureBlend(), false, this);
            saveTask.execute();
        } else {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.msg_pls_add_sticker),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * The pick returns under request 100 and, because pickForCut is true, goes on to the cut
     * screen with request 20.
     */
    public void openCutGallery() {
        pickForCut = true;
        Intent intent = new Intent(getActivity(),
                GalleryTabsPagerActivity.class);
        intent.putExtra("isCutSelected", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_blend, container, false);
        // initViews must run after inflation because it looks up views in rootView.
        initViews();

        Intent intent = getActivity().getIntent();

        if (intent != null) {
            try {
                licence = intent.getStringExtra("licence");
                // The licence icon is visible only when the launching intent carries a "licence"
                // extra; onClick opens that text on a tap.
                if (licence != null) {
                    licenseImage.setVisibility(View.VISIBLE);
                } else {
                    licenseImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.text_unable_to_load_photo,
                        Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
        return rootView;
    }

    /**
     * Turns each path in imagePaths into a sticker in the background; every add reaches the view
     * on the UI thread through loadSticker, and onPostExecute then rebuilds the background layer.
     */
    private class LoadImagesTask extends AsyncTask<Void, String, Integer> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setMessage(
                    getString(R.string.label_please_wait));
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (imagePaths != null) {
                try {
                    getResources();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < imagePaths.size()) {
                            String path = imagePaths.get(i);
                            loadSticker(path);
                        }
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    // Returns 0 when a load throws and 1 otherwise.
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) {

                progressDialog.dismiss();
            }
            // Runs after every sticker has been queued, so the background layer is rebuilt once
            // per batch.
            refreshBlendView();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case blendRequestCode:
                        loadPhoto(data.getStringExtra("path"));
                        break;
                    // A gallery pick: with pickForCut the path and any licence go to
                    // CutPhotoScreen, otherwise the path becomes a one-item sticker batch.
                    case 100:
                        imagePaths = new ArrayList<String>();
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            if (pickForCut) {
                                Intent intent = new Intent(getActivity(),
                                        CutPhotoScreen.class);
                                intent.putExtra("result_return", true);
                                intent.putExtra("iscut", true);
                                intent.putExtra("url", path);
                                if (data.getStringExtra("licence") != null) {
                                    intent.putExtra("licence", data.getStringExtra("licence"));
                                }
                                startActivityForResult(intent, 20);
                            } else {
                                imagePaths.add(path);
                                if (imagePaths != null) {
                                    if (imageLoadTask != null
                                            && !imageLoadTask.isCancelled()) {
                                        imageLoadTask.cancel(true);
                                    }
                                    imageLoadTask = new LoadImagesTask();
                                    imageLoadTask.execute();
                                }
                            }
                        }
                        break;

                    // The cut screen returns either one "path" or an "image_list"; each becomes a
                    // sticker batch, and the host is notified in both cases.
                    case 20:
                        imagePaths = new ArrayList<String>();
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                if (imageLoadTask != null
                                        && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }
                                imageLoadTask = new LoadImagesTask();
                                imageLoadTask.execute();
                            }
                        } else {
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                if (imageLoadTask != null
                                        && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }
                                imageLoadTask = new LoadImagesTask();
                                imageLoadTask.execute();
                            }
                        }
                        blendActions.onCutImageReturned();
                        break;
                    // Handled like request 20, but without notifying the host.
                    case 30:
                        imagePaths = new ArrayList<String>();
                        path = data.getStringExtra("path");
                        if (path != null) {
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                if (imageLoadTask != null
                                        && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }
                                imageLoadTask = new LoadImagesTask();
                                imageLoadTask.execute();
                            }
                        } else {
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                if (imageLoadTask != null
                                        && !imageLoadTask.isCancelled()) {
                                    imageLoadTask.cancel(true);
                                }
                                imageLoadTask = new LoadImagesTask();
                                imageLoadTask.execute();
                            }
                        }

                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getActivity().setResult(Activity.RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The superclass is called after this class's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaved(File file) {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }

    /**
     * Counterpart of the paste button, which hides this bar.
     */
    public void showBottomLayout() {
        rootView.findViewById(R.id.layoutBottom)
                .setVisibility(View.VISIBLE);
    }

    /**
     * The dialog starts at blendColor. OK stores the chosen color and passes it to the view;
     * Cancel leaves both unchanged.
     */
    public void showColorPicker() {
        final afzkl.development.colorpickerview.dialog.ColorPickerDialog dialog =
                new afzkl.development.colorpickerview
                        .dialog.ColorPickerDialog(getActivity(), blendColor);
        dialog.setTitle(getString(R.string.msg_pickcolor));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        blendColor = dialog.getColor();
                        blendView.setColor(blendColor);
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }


    /**
     * Loads the sticker at the given path and refreshes the background layer.
     *
     * @param path sticker image path
     */
    public void addStickerFromPath(String path) {
        // TextUtils.isEmpty is true for null as well as "", so both are ignored; the sticker is
        // decoded synchronously on the caller's thread.
        if (!TextUtils.isEmpty(path)) {
            loadSticker(path);
            refreshBlendView();
        }
    }

    /**
     * Effective only before the view's first layout, when the path is read once.
     */
    public void setPendingPath(String path) {
        pendingPath = path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgShowLicence:
                if (licence != null) {
                    Intent intent = new Intent(getActivity(),
                            PhotoLicenseActivity.class);
                    intent.putExtra("license", licence);
                    startActivity(intent);
                }
                break;
            case R.id.imageViewOpenImage:
                // False makes the request 100 result add the pick as a sticker directly, skipping
                // the cut screen.
                pickForCut = false;
                Intent intent = new Intent(getActivity(),
                        GalleryTabsPagerActivity.class);
                intent.putExtra("isCutSelected", true);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (thumbnailCache != null) {
            thumbnailCache.clearCache();
        }
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        if (photoLoadTask != null && !photoLoadTask.isCancelled()) {
            photoLoadTask.cancel(true);
            photoDialog.dismiss();
        }
        if (imageLoadTask != null && !imageLoadTask.isCancelled()) {
            imageLoadTask.cancel(true);
        }
        super.onDestroy();
    }
}
