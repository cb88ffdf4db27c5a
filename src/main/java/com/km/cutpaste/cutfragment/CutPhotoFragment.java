/*
 * Runs the photo-cutting screen: it loads a photo scaled down and turned upright by its EXIF tag,
 * lets the person pick a smart, free-form, circle or square cut on the cut view, and turns the
 * finished outline into a PNG with a transparent background. Shape and free-form cuts decode the
 * matching region of the full-size file, clip it to the path and show a confirmation dialog. Smart
 * cuts go through edge detection instead. Background tasks write the result as three PNGs that
 * share one timestamp. The host activity then either returns the trimmed path as its result or
 * opens the viewer, depending on the intent's result_return flag. The loading spinner, crop
 * result, rotation and save counter are fields shared by those tasks.
 */
package com.km.cutpaste.cutfragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.cutphotoeditor.cutpaste.util.youtubeplayer.FullscreenPlayerActivity;
import com.km.cutpaste.PhotoLicenseActivity;
import com.km.cutpaste.advanceedit.AdvanceEditScreen;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.cut.CutPhotoView;
import com.km.cutpaste.cut.CutPhotoViewerScreen;
import com.km.cutpaste.stickerview.StickerGestureHandler;
import com.km.edgedetection.EdgeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The fragment registers itself as the cut view's listener, so the view calls onCutComplete when
 * an outline is finished. All work that outlives a single call goes through the fields below.
 */
public class CutPhotoFragment extends Fragment implements CutPhotoView.CutPhotoListener {
	/**
	 * Static, so each fragment that runs initViews points it at its own view; every task and click
	 * handler here reads the view through this field.
	 */
	private static CutPhotoView cutView;

	/**
	 * Set to false when a non-result save starts and back to true when SaveImageTask finishes; it
	 * is public so other classes can read it while files are written.
	 */
	public static boolean saveEnabled = true;
	private String imagePath;

	private ImageView licenceIcon;
	boolean ready = true;
	private String licence;
	private View rootView;
	private ImageView cutButton;
	private boolean openAdvancedEdit;

	private LinearLayout smartCutOption, freeFormCutOption, circleCutOption,
	squareCutOption;
	private TextView finalizeText;
	private TextView stickerInfoText;
	private Bitmap croppedBitmap;
	private LinearLayout cutStyleLayout;
	private Toolbar toolbar;
	private FloatingActionButton cutFab;
	private LinearLayout cutButtonLayout;
	private FrameLayout cutInfoLayout;
	private InstructionFragment instructionFragment;
	/**
	 * Starts as SMART_CUT; cut shapes are built from this field in createCutPath, while most other
	 * code asks cutView.getCutMode().
	 */
	public CutMode cutMode = CutMode.SMART_CUT;
	/**
	 * Degrees (0, 90, 180 or 270) read from the EXIF orientation in decodeSampledBitmap;
	 * cropRegion uses it to map view coordinates back onto the unrotated file.
	 */
	private int imageRotation;
	/**
	 * Set to 1 when cropRegion produced a bitmap and to 0 on an empty area or IOException; the
	 * confirm dialog only appears when it is non-zero.
	 */
	private int hasCropResult;
	/**
	 * Counts finished CountingSaveTasks on the UI thread; the result_return flow finishes the
	 * activity when it reaches exactly 3.
	 */
	int savedCount = 0;
	private String croppedImagePath;
	private String noMediaPath;
	private String fullImagePath;
	private String viewImagePath;
	private Point screenSize;
	private Bitmap resultBitmap;
	private ProgressDialog2 loadingDialog;
	/**
	 * Stops a second confirmation dialog from opening while one is showing; the Cancel button
	 * clears it.
	 */
	private boolean cropDialogShown;
	private boolean optionsHidden;
	private Context hostContext;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 121;

	/**
	 * Builds a closed path in the chosen shape inside rect, with coordinates cut to whole pixels
	 * first. Modes other than HEART, STAR, CIRCLE and SQUARE return an empty path.
	 */
	private Path createCutPath(RectF rect) {
		Path path = new Path();
		Rect r = new Rect((int) rect.left, (int) rect.top, (int) rect.right,
				(int) rect.bottom);
		// The heart is drawn on a 130x120 design grid and stretched to the rect. For a 260x240
		// rect both ratios are 2, so the start point (65,20) lands at left+130, top+40. The
		// constant scale of 1 cancels out.
		if (cutMode == CutMode.HEART) {
			int w = r.width(), h = r.height();

			final float scale = 1.0f;
			final float designWidth = 130 * scale;
			final float designHeight = 120 * scale;

			float widthRatio = w * 1f / designWidth * scale;
			float heightRatio = h * 1f / designHeight * scale;

			path.moveTo(r.left + 65 * widthRatio, r.top + 20 * heightRatio);
			path.cubicTo(r.left + 65 * widthRatio, r.top + 17 * heightRatio,
					r.left + 60 * widthRatio, r.top + 5 * heightRatio, r.left
			+ 45 * widthRatio, r.top + 5 * heightRatio);
			path.cubicTo(r.left + 0 * widthRatio, r.top + 5 * heightRatio,
					r.left + 0 * widthRatio, r.top + 42.5f * heightRatio, r.left
					+ 0 * widthRatio, r.top + 42.5f * heightRatio);
			path.cubicTo(r.left + 0 * widthRatio, r.top + 80 * heightRatio,
					r.left + 20 * widthRatio, r.top + 102 * heightRatio, r.left
					+ 65 * widthRatio, r.top + 120 * heightRatio);
			path.cubicTo(r.left + 110 * widthRatio, r.top + 102 * heightRatio,
					r.left + 130 * widthRatio, r.top + 80 * heightRatio, r.left
					+ 130 * widthRatio, r.top + 42.5f * heightRatio);
			path.cubicTo(r.left + 130 * widthRatio, r.top + 42.5f * heightRatio,
					r.left + 130 * widthRatio, r.top + 5 * heightRatio, r.left
					+ 90 * widthRatio, r.top + 5 * heightRatio);
			path.cubicTo(r.left + 75 * widthRatio, r.top + 5 * heightRatio,
					r.left + 65 * widthRatio, r.top + 17 * heightRatio, r.left
					+ 65 * widthRatio, r.top + 20 * heightRatio);
			path.close();
		} else if (cutMode == CutMode.STAR) {
			int w = r.width(), h = r.height();
			final int numberOfPoints = 5;
			int starStyle = 1;
			final int side = w > h ? h : w;

			// calculate angles
			double cA = (90 / numberOfPoints);
			double cB = (360 / numberOfPoints);

			// star dimensions
			double ccC = side / Math.cos(Math.toRadians(cA));
			double ccX = side;
			double ccY = Math.tan(Math.toRadians(cA)) * side;
			double sC = ccC / (2 + Math.cos(Math.toRadians(cB * starStyle))
					+ Math.cos(Math.toRadians(cB)));
			double sX = Math.cos(Math.toRadians(cB)) * sC;
			double sY = Math.sin(Math.toRadians(cB)) * sC;

			// top center of bounding rect
			int centerX = r.left + w / 2;
			int centerY = r.top;

			path.moveTo(centerX, centerY);
			path.lineTo((int) (centerX + ccY), (int) (centerY + ccX));
			path.lineTo((int) (centerX - sX - sY), (int) (centerY + sY));
			path.lineTo((int) (centerX + sX + sY), (int) (centerY + sY));
			path.lineTo((int) (centerX - ccY), (int) (centerY + ccX)); // bottom
			// left
			// side
			path.lineTo(centerX, centerY); // top point
			path.close();
		} else if (cutMode == CutMode.CIRCLE) {
			float width = r.width() * 1f;
			float height = r.height() * 1f;
			path.addCircle(r.left + width / 2.0f, r.top + height / 2.0f, width / 2.0f,
					Path.Direction.CW);
		} else if (cutMode == CutMode.SQUARE) {

			path.addRect(new RectF(r), Path.Direction.CW);
		}
		return path;
	}

	/**
	 * Opens the full-screen player, passing the smart-cut string resource under the extra "KEY".
	 */
	public void showHelp() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FullscreenPlayerActivity.class);
		Log.v("CutPhotoFragment", "String value =" + R.string.smartcut);
		intent.putExtra("KEY", getString(R.string.smartcut));
		startActivity(intent);

	}

	/**
	 * Moves a rect from the upright view frame into the frame of the stored, unrotated image;
	 * width and height are those of the upright frame. For rect (10,20,30,60) with width 100 and
	 * height 200: 90 gives (20,70,60,90), 180 gives (70,140,90,180) and 270 gives (140,10,180,30).
	 * Any other angle returns the rect unchanged.
	 */
	private RectF rotateRect(RectF rect, int degrees, int width, int height) {
		float l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
		switch (degrees) {
		case 0:
			break;
		case 90:
			rect = new RectF(t, width - r, t + rect.height(), width - r
					+ rect.width());
			break;
		case 180:
			rect = new RectF(width - r, height - b, width - l, height - t);
			break;
		case 270:
			rect = new RectF(height - b, l, height - t, r);
			break;
		}
		return rect;
	}

	/**
	 * Arguments are stored under "url" and "licence", which initViews reads back into imagePath
	 * and licence.
	 */
	public static CutPhotoFragment newInstance(String imagePath, String licence) {
		Bundle args = new Bundle();
		args.putString("url", imagePath);
		args.putString("licence", licence);
		CutPhotoFragment fragment = new CutPhotoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only forwards the hint when hints are on in preferences and the instruction fragment is
	 * attached and visible; otherwise the call does nothing.
	 */
	private void showCutHint(int cutStyle) {
		if (AppPreferences.isScreenHintsEnabled(getContext())) {
			if (instructionFragment.isAdded() && instructionFragment.isVisible()) {
				instructionFragment.showHint(cutStyle);
			}
		}
	}

	/**
	 * Adds the fragment to the activity's fragment manager with custom animations. If the fragment
	 * is already added the call does nothing, so repeated calls cannot attach it twice.
	 */
	private void addFragment(int container, Fragment fragment,
			String fragmentName, int enter, int exit) {
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(enter, exit);
			transaction.add(container, fragment, fragmentName);
			transaction.commit();
		}

	}

	/**
	 * Uses one timestamp for all three names, so the full-size, original-view and trimmed PNGs can
	 * be matched. The first two go in the advance-cut folder, the trimmed one in the cut folder.
	 */
	private void saveResultImages(final Bitmap image) {
		String dirName = CutPhotoConstants.advanceCutFolderPath;
		new File(dirName).mkdirs();
		final long currentTime = System.currentTimeMillis();
		fullImagePath = dirName + File.separator + currentTime
				+ CutPhotoConstants.croppedSuffix + ".png";
		viewImagePath = dirName + File.separator + currentTime
				+ CutPhotoConstants.originalSuffix + ".png";
		String dirName2 = CutPhotoConstants.cutFolderPath;
		new File(dirName2).mkdirs();
		croppedImagePath = dirName2 + File.separator + currentTime
				+ CutPhotoConstants.trimmedSuffix + ".png";
		// The background step only creates the .nomedia marker; the save tasks are started from
		// onPostExecute, so they are built on the UI thread.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				createNoMediaFile();
				return image;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (!result.isRecycled() && result != null) {

					// With result_return, all three saves are CountingSaveTasks run on the thread
					// pool, and the third one to finish calls finishWithResult. Without it,
					// SaveAndFinishTask ends the activity as soon as the trimmed file is written.
					if (getActivity().getIntent().getBooleanExtra(
							"result_return", false)) {
						// The cropped and full-size tasks each recycle their bitmap after saving,
						// so the full-size task gets a copy.
						CountingSaveTask saveCropped = new CountingSaveTask(
								result, croppedImagePath);
						final CountingSaveTask saveFullSize = new CountingSaveTask(
								result.copy(result.getConfig(), false), fullImagePath);
						CountingSaveTask saveOriginal = new CountingSaveTask(
								cutView.getViewSizeImage(), viewImagePath);
						// The order of these calls only decides when each task starts; with the
						// thread pool the files can finish in any order, and the counter does not
						// care which.
						executeSaveTask(saveFullSize);
						executeSaveTask(saveCropped);
						executeSaveTask(saveOriginal);
					} else {
						saveEnabled = false;
						SaveAndFinishTask saveCropped = new SaveAndFinishTask(
								result, croppedImagePath);
						final CountingSaveTask saveFullSize = new CountingSaveTask(
								result, fullImagePath);
						SaveImageTask saveOriginal = new SaveImageTask(
								cutView.getViewSizeImage(), viewImagePath);
						saveCropped.execute();
						saveFullSize.execute();
						saveOriginal.execute();
					}

				}
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Writes the bitmap as a PNG (lossless, so the quality of 100 has no effect). An IOException
	 * is only logged, and the stream is always closed in the finally block.
	 */
	private void saveBitmapToFile(Bitmap bitmap, String filename) {

		Uri fileUri = Uri.fromFile(new File(filename));

		if (fileUri != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				if (out != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				AppSettingsOpener.closeQuietly(out);
			}

		}

	}

	/**
	 * Writes one bitmap and then ends the screen through finishWithResult. It does not recycle the
	 * bitmap or touch the save counter.
	 */
	class SaveAndFinishTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		String filePath;

		public SaveAndFinishTask(Bitmap bitmap, String filePath) {
			super();
			this.bitmap = bitmap;
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveBitmapToFile(bitmap, filePath);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishWithResult();

		}
	}

	/**
	 * Writes one bitmap and recycles it, then on the UI thread sets saveEnabled back to true and
	 * closes the loading spinner if one is open.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		String filePath;

		public SaveImageTask(Bitmap bitmap, String filePath) {
			super();
			this.bitmap = bitmap;
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveBitmapToFile(bitmap, filePath);
			bitmap.recycle();
			bitmap = null;
			System.gc();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			saveEnabled = true;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	/**
	 * Writes and recycles one bitmap; onPostExecute runs on the UI thread, so savedCount is only
	 * changed from one thread.
	 */
	class CountingSaveTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		String filePath;

		public CountingSaveTask(Bitmap bitmap, String filePath) {
			super();
			this.bitmap = bitmap;
			this.filePath = filePath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveBitmapToFile(bitmap, filePath);
			bitmap.recycle();
			bitmap = null;
			System.gc();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The counter is never reset here, so finishWithResult runs only when the third save
			// completes, and only in the result_return flow.
			savedCount++;
			if (savedCount == 3) {
				if (getActivity().getIntent().getBooleanExtra(
						"result_return", false)) {
					finishWithResult();
				}
			}

		}
	}

	/**
	 * Builds the confirmation dialog first, then crops the region in the background and shows the
	 * dialog once the crop succeeds. The three buttons decide whether to save, keep editing or
	 * discard.
	 */
	private void showCutConfirmDialog(final RectF rect, final Path cutPath) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.layout_dialog_cut_confirmation);
		final Button btnDone = (Button) dialog.findViewById(R.id.btn_cut_done);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_close);
		final ImageView croppedView = (ImageView) dialog
				.findViewById(R.id.imageView_cropped);
		final Button btnEdit = (Button) dialog.findViewById(R.id.btn_edit);

		// The spinner is created in onPreExecute on the UI thread and closed in onPostExecute,
		// whatever the crop result.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				try {
					// The IOException is swallowed, so a failed decode shows no dialog.
					cropRegion(rect, cutPath, false);
				} catch (IOException e) {
					hasCropResult = 0;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (hasCropResult != 0) {
					// Shows the dialog only once per cut; cropDialogShown stays true until Cancel
					// clears it.
					if (!cropDialogShown) {
						if (dialog != null) {
							dialog.show();
						}
						cropDialogShown = true;
					}
				}
				// Runs even when the crop failed, in which case croppedBitmap may be null or hold
				// the last result.
				croppedView.setImageBitmap(croppedBitmap);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				loadingDialog = new ProgressDialog2(getActivity());
				super.onPreExecute();
			}

		}.execute();

		// Done and Edit differ only in openAdvancedEdit, which finishWithResult reads to choose
		// between a plain save and opening the viewer. Both save the view-sized cropped image, not
		// the full-resolution crop.
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnDone.setBackgroundResource(R.drawable.tab_btn_selected);
				dialog.dismiss();
				loadingDialog = new ProgressDialog2(getActivity());
				if (croppedBitmap != null) {
					croppedBitmap = null;
				}
				openAdvancedEdit = false;
				saveResultImages(cutView.getViewSizeCroppedImage());

			}

		});
		// Discards the cut. Free-form cuts clear the drawn path, other modes call setCutMode again
		// with the current mode, and the flag is reset so the next cut can show the dialog.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancel.setBackgroundResource(R.drawable.tab_btn_selected);
				if (croppedBitmap != null) {
					croppedBitmap = null;
				}
				if (cutView.getCutMode() == CutMode.FREE_FORM) {
					cutView.resetPath();
				} else {
					cutView.setCutMode(cutView.getCutMode());
				}
				dialog.dismiss();
				cropDialogShown = false;
			}
		});
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnEdit.setBackgroundResource(R.drawable.tab_btn_selected);
				dialog.dismiss();
				loadingDialog = new ProgressDialog2(getActivity());
				if (croppedBitmap != null) {
					croppedBitmap = null;
				}
				openAdvancedEdit = true;
				saveResultImages(cutView.getViewSizeCroppedImage());
			}
		});

	}

	/**
	 * Decodes only the part of the full-size file under the cut and clips it to the path, so the
	 * result keeps the file's resolution. It runs off the UI thread, which is why its toast goes
	 * through runOnUiThread.
	 */
	private void cropRegion(RectF rect, Path cutPath, boolean autoSave)
			throws IOException {
		File f = new File(imagePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		float overlaySample = 1.0f;
		// First pass reads only the file's size into options.outWidth and outHeight; no pixels are
		// decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		FileInputStream regionStream = new FileInputStream(f);
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
				regionStream, false);
		AppSettingsOpener.closeQuietly(regionStream);
		RectF cropRect = new RectF(rect);
		// Moves the rect into image-local coordinates and keeps the part inside the image. The
		// path is moved relative to that part, so it lines up with the decoded region.
		cropRect.offset(-cutView.imageBounds.left, -cutView.imageBounds.top);
		cropRect.intersect(0, 0, cutView.imageBounds.width(), cutView.imageBounds.height());
		Path cropPath = new Path(cutPath);
		cropPath.offset(-cutView.imageBounds.left - cropRect.left, -cutView.imageBounds.top - cropRect.top);
		// For 90 and 270 the file's width matches the view's height, so the scale is taken against
		// that side. A 4000-pixel-wide file shown 1000 pixels wide gives directScale 4.
		boolean inverted = imageRotation == 270 || imageRotation == 90;
		float directScale = 0f;
		if (inverted) {
			directScale = (options.outWidth * 1f) / cutView.imageBounds.height();
		} else {
			directScale = (options.outWidth * 1f) / cutView.imageBounds.width();
		}
		// Rotates the crop rect into the file's orientation, then scales it to file pixels, rounds
		// it outward and clamps it to the file bounds.
		RectF imageRect = rotateRect(cropRect, imageRotation,
				cutView.imageBounds.width(), cutView.imageBounds.height());

		Matrix originMatrix = new Matrix();
		originMatrix.postScale(directScale, directScale);
		RectF scaledImageRect = new RectF();
		originMatrix.mapRect(scaledImageRect, new RectF(imageRect));
		Rect target = new Rect();
		scaledImageRect.roundOut(target);
		target.set(
				target.left > 0 ? target.left : 0,
						target.top > 0 ? target.top : 0,
								target.right <= options.outWidth ? target.right
										: options.outWidth,
												target.bottom <= options.outHeight ? target.bottom
														: options.outHeight);

		// An empty target means the cut lies outside the image or is too small; that case clears
		// croppedBitmap and hasCropResult and shows a toast.
		if (target.width() > 0 && target.height() > 0) {

			options.inJustDecodeBounds = false;
			// Files of 2000 pixels or more on either side are decoded at half size; overlaySample
			// records this so the path is scaled to match. With directScale 4 and sample 2, the
			// path is scaled by 2.
			if (options.outWidth < 2000 && options.outHeight < 2000) {
				overlaySample = 1.0f;
			} else {
				options.inSampleSize = 2;
				overlaySample = 2.0f;
			}

			// The region comes out in the file's orientation and is turned upright by
			// imageRotation before clipping, so it lines up with the path, which was drawn in
			// upright view coordinates.
			Bitmap imageBitmap = decoder.decodeRegion(target, options);
			originMatrix.reset();
			originMatrix.postRotate(imageRotation);
			if (imageBitmap != null && imageBitmap.getWidth() > 0 && imageBitmap.getHeight() > 0) {
				Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
						imageBitmap.getWidth(), imageBitmap.getHeight(),
						originMatrix, true);

				// A new ARGB_8888 canvas keeps everything outside the clip path transparent.
				Bitmap croppedBitmap = Bitmap.createBitmap(
						rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				Matrix scale = new Matrix();
				scale.setScale(directScale / overlaySample, directScale
						/ overlaySample);
				cropPath.transform(scale);

				Canvas canvas = new Canvas(croppedBitmap);

				Paint paint = new Paint();
				canvas.save();
				canvas.clipPath(cropPath);
				canvas.drawBitmap(rotatedBitmap, 0f, 0f, paint);
				canvas.restore();
				// Marks success for showCutConfirmDialog; the result is kept in the field
				// croppedBitmap for the dialog preview.
				hasCropResult = 1;
				rotatedBitmap.recycle();
				this.croppedBitmap = croppedBitmap;
				// With autoSave the crop also becomes resultBitmap and is written straight away
				// through saveCutResult.
				if (autoSave) {
					this.resultBitmap = croppedBitmap;
					saveCutResult();

				}
			}
		} else {
			croppedBitmap = null;
			hasCropResult = 0;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), getString(R.string.msg_small_area_to_cut),
							Toast.LENGTH_LONG).show();
				}
			});

		}
		decoder.recycle();
	}

	/**
	 * Smart-cut pipeline: collects the edge path, view-sized image and clip rect from the cut view
	 * on the UI thread, runs edge cutting in the background, then saves and opens the viewer.
	 * Exceptions from the detector are only logged.
	 */
	private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {
		Path edgePath;
		Bitmap bmpSource;
		Rect rectCrop;

		@Override
		protected Void doInBackground(Void... params) {

			try {

				resultBitmap = EdgeDetector.cutAlongEdges(bmpSource, edgePath,
						rectCrop);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A non-null result means success: the source bitmap is recycled and the result is
			// saved with openAdvancedEdit set, so the viewer opens afterwards.
			if (resultBitmap != null) {

				bmpSource.recycle();
				openAdvancedEdit = true;
				saveCutResult();
			} else {
				// On failure the spinner closes, so the person can draw again.
				loadingDialog.dismiss();
				loadingDialog = null;
				Toast.makeText(getActivity(), getString(R.string.msg_small_area_to_cut),
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before doInBackground starts, so the background step does not
			// read the view while it is changing.
			edgePath = cutView.getEdgePath();
			bmpSource = cutView.getViewSizeImage();
			rectCrop = cutView.getClippingRect();
			loadingDialog = new ProgressDialog2(getActivity());
			super.onPreExecute();
		}
	}

	/**
	 * Removes the fragment with exit animations and commits at once; unlike addFragment it does
	 * not check whether the fragment is attached.
	 */
	private void removeFragment(Fragment fragment, int enterAnim, int exitAnim) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enterAnim, exitAnim);
		transaction.remove(fragment);
		transaction.commit();
	}

	/**
	 * On Honeycomb and later, plain execute() runs tasks one after another, so the thread pool
	 * lets the three saves run in parallel.
	 */
	private void executeSaveTask(CountingSaveTask saveTask) {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			saveTask.execute();
		}
	}

	/**
	 * Each value names a cut mode. updateCutModeSelection and onCutStyleClick only use the first
	 * four, and createCutPath also draws HEART and STAR.
	 */
	public enum CutMode {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR, SMART_CUT
	}

	/**
	 * Converts screen touch points to bitmap pixels in place: it subtracts the view margins and
	 * scales by bitmap size over the screen size minus both margins. With a 1080-wide screen,
	 * 40-pixel margins and a 2000-wide bitmap, the ratio is 2000/1000 = 2, so x 540 becomes
	 * (540-40)*2 = 1000.
	 */
	private void mapPointsToBitmap(List<Point> pointsList) {
		for (Point point : pointsList) {
			Bitmap bitmap = cutView.getBitmap();
			float screenWidth = screenSize.x;
			float screenHeight = screenSize.y;
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			int actViewHeight = (int) (screenHeight - cutView.viewMargins.top * 2.0f);
			int actViewWidth = (int) (screenWidth - cutView.viewMargins.left * 2.0f);
			float initRatioX = 1.0f;
			float initRatioY = 1.0f;
			initRatioX *= 1.0f;
			initRatioY *= 1.0f;
			float widthRatio = (bitmapWidth * 1f / actViewWidth) * initRatioX;
			float heightRatio = (bitmapHeight * 1f / actViewHeight)
					* initRatioY;
			float leftMargin = cutView.viewMargins.left;
			float topMargin = cutView.viewMargins.top;
			float x = point.x;
			float y = point.y;
			x -= leftMargin;
			y -= topMargin;
			point.x = (int) (widthRatio * x);
			point.y = (int) (heightRatio * y);
		}
	}

	/**
	 * Looks up the views, reads the arguments into imagePath and licence, and sets up the toolbar.
	 * It must run before loadPhoto, which needs imagePath and cutView.
	 */
	private void initViews() {
		cutView = (CutPhotoView) rootView.findViewById(R.id.sticker);
		smartCutOption = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_smart_cut);
		freeFormCutOption = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_straight_cut);
		circleCutOption = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_circle_cut);
		squareCutOption = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_rectangle_cut);
		cutStyleLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_cut_style_option);

		// Turns cutting on for the view; the cut view handles the flags passed to both calls.
		cutView.setCutEnable(true);
		cutView.setMode(true);

		Bundle args = getArguments();
		if (args != null) {
			imagePath = args.getString("url");
			licence = args.getString("licence");
		}
		screenSize = getScreenSize();

		cutView.setOnActionListener(this);
		stickerInfoText = (TextView) rootView
				.findViewById(R.id.textViewActivityStickerInfoSticker);
		licenceIcon = (ImageView) rootView
				.findViewById(R.id.imgShowLicence);
		// The licence icon is shown only when a licence string was passed in.
		if (licence != null) {
			licenceIcon.setVisibility(View.VISIBLE);
		} else {
			licenceIcon.setVisibility(View.GONE);
		}

		cutFab = (FloatingActionButton) rootView
				.findViewById(R.id.fab_button_cut);
		cutButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_button_cut);
		cutInfoLayout = (FrameLayout) rootView
				.findViewById(R.id.ll_cut_info);
		setupToolbar();

		cutButton = (ImageView) rootView.findViewById(R.id.fab_button_cut);
		finalizeText = (TextView) rootView
				.findViewById(R.id.text_view_finialize);
		// The cut button starts invisible and fades in after the first layout, so it does not
		// appear before its position is set.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			cutButtonLayout.setAlpha(0);
		}
		cutButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removes itself first so the animation runs once, after layout, when the
						// button and text heights are known and not zero.
						cutButtonLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
							cutButtonLayout.animate().alpha(1).setDuration(100);
						}
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
							// Pushes the button row down by half the button's height plus the
							// text's height; showCutControls uses the same offset as its visible
							// position.
							cutButtonLayout
							.animate()
							.translationY(
									cutButton.getHeight() / 2
									+ finalizeText
									.getHeight())
									.setInterpolator(
											new DecelerateInterpolator(2))
											.setDuration(100);
						}
					}
				});

	}

	/**
	 * Same naming and save flow as saveResultImages, but it works on the field resultBitmap and
	 * creates .nomedia inline. In the non-result flow the full-size task gets a copy, so its
	 * recycle cannot affect the bitmap that SaveAndFinishTask writes.
	 */
	private void saveCutResult() {
		String dirName = CutPhotoConstants.advanceCutFolderPath;
		new File(dirName).mkdirs();
		final long currentTime = System.currentTimeMillis();
		fullImagePath = dirName + File.separator + currentTime
				+ CutPhotoConstants.croppedSuffix + ".png";
		viewImagePath = dirName + File.separator + currentTime
				+ CutPhotoConstants.originalSuffix + ".png";
		String dirName2 = CutPhotoConstants.cutFolderPath;
		new File(dirName2).mkdirs();
		croppedImagePath = dirName2 + File.separator + currentTime
				+ CutPhotoConstants.trimmedSuffix + ".png";
		createNoMediaFile();
		if (!resultBitmap.isRecycled() && resultBitmap != null) {

			if (getActivity().getIntent().getBooleanExtra(
					"result_return", false)) {
				CountingSaveTask saveCropped = new CountingSaveTask(
						resultBitmap, croppedImagePath);
				final CountingSaveTask saveFullSize = new CountingSaveTask(
						resultBitmap.copy(resultBitmap.getConfig(), false), fullImagePath);
				CountingSaveTask saveOriginal = new CountingSaveTask(
						cutView.getViewSizeImage(), viewImagePath);
				executeSaveTask(saveFullSize);
				executeSaveTask(saveCropped);
				executeSaveTask(saveOriginal);
			} else {
				saveEnabled = false;
				SaveAndFinishTask saveCropped = new SaveAndFinishTask(
						resultBitmap, croppedImagePath);
				final CountingSaveTask saveFullSize = new CountingSaveTask(
						resultBitmap.copy(resultBitmap.getConfig(), false), fullImagePath);
				SaveImageTask saveOriginal = new SaveImageTask(
						cutView.getViewSizeImage(), viewImagePath);
				saveCropped.execute();
				saveFullSize.execute();
				saveOriginal.execute();
			}
		}
	}

	/**
	 * A .nomedia file in the advance-cut folder tells the Android media scanner to skip it. The
	 * trimmed PNGs live in the cut folder, which gets no marker here.
	 */
	private void createNoMediaFile() {
		noMediaPath = "";
		noMediaPath = CutPhotoConstants.advanceCutFolderPath;
		new File(noMediaPath).mkdirs();
		noMediaPath = noMediaPath + File.separator + ".nomedia";
		File noMediaFile = new File(noMediaPath);
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always closes the spinner and finishes the host activity. With result_return it sets
	 * RESULT_OK carrying the trimmed path and the advanced-edit flag. Otherwise it opens the
	 * viewer with all three paths when advanced edit was chosen, and shows a saved toast when it
	 * was not.
	 */
	private void finishWithResult() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (getActivity().getIntent().getBooleanExtra(
				"result_return", false)) {
			if (openAdvancedEdit) {
				Intent intent = new Intent();
				intent.putExtra("path", croppedImagePath);
				intent.putExtra("open_advance_edit", true);
				getActivity().setResult(Activity.RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("path", croppedImagePath);
				intent.putExtra("open_advance_edit", false);
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
		} else {
			if (openAdvancedEdit) {
				Intent intent = new Intent(getActivity(),
						CutPhotoViewerScreen.class);
				intent.putExtra("imgPath", croppedImagePath);
				intent.putExtra(AdvanceEditScreen.EXTRA_CROPPED_IMAGE_PATH,
						fullImagePath);
				intent.putExtra(AdvanceEditScreen.EXTRA_ORIGINAL_PATH, viewImagePath);
				intent.putExtra(AdvanceEditScreen.EXTRA_TRIMMED_IMAGE_PATH,
						croppedImagePath);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.msg_cutphotosaved,
						Toast.LENGTH_LONG).show();
			}
		}
		getActivity().finish();
	}

	/**
	 * Uses the display metrics of the activity's resources; mapPointsToBitmap relies on this size
	 * matching the area the cut view is measured against.
	 */
	private Point getScreenSize() {
		Point size = new Point();
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		size.set(metrics.widthPixels, metrics.heightPixels);
		return size;
	}

	/**
	 * The instruction fragment is added only when screen hints are on; showCutHint checks that it
	 * is attached before calling it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cut_photo, container,
				false);
		initViews();
		instructionFragment = InstructionFragment.newInstance();
		if (AppPreferences.isScreenHintsEnabled(getContext())) {
			this.addFragment(R.id.ll_cut_info, instructionFragment, null,
					R.anim.paste_cut_list_slide_in_from_left,
					R.anim.paste_cut_list_slide_out_to_right);
		}
		loadPhoto(imagePath);

		return rootView;
	}

	/**
	 * Checks the storage permission every time the screen resumes, so a permission taken away in
	 * settings is asked for again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestStoragePermission();
	}

	/**
	 * If the system says a rationale should be shown, an indefinite snackbar asks first and its
	 * action sends the request; otherwise the request goes out at once.
	 */
	private void requestStoragePermission() {
		int permissionState = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Snackbar
				.make(rootView, R.string.permission_rationale_rw,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.done,
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										ActivityCompat
										.requestPermissions(getActivity(),
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
									}
								}).show();
			} else {
				ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);
			}
		}
	}

	/**
	 * An empty result array (cancelled request) counts as a denial. The screen shows a snackbar
	 * pointing to app settings and then finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case permissionRequestCode:
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Snackbar
				.make(rootView,
						R.string.permissions_not_granted_read,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.goToPermissionSetting,
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										AppSettingsOpener
										.openAppSettings(getActivity());
									}
								}).show();
				getActivity().finish();

			}
			break;
		}
	}

	/**
	 * Casts the host to AppCompatActivity, so this fragment only works inside one, and shows the
	 * up arrow.
	 */
	private void setupToolbar() {
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Index order 0 to 3 (smart, free-form, circle, square) matches the hint indexes used in
	 * onCutStyleClick. Any other stored index leaves every option deselected and the view's mode
	 * as it was.
	 */
	private void updateCutModeSelection() {
		// Deselect all options and select the stored mode
		smartCutOption.setSelected(false);
		freeFormCutOption.setSelected(false);
		circleCutOption.setSelected(false);
		squareCutOption.setSelected(false);
		switch (AppPreferences.getCutStyleIndex(getContext())) {
		case 0:
			cutView.setCutMode(CutMode.SMART_CUT);
			smartCutOption.setSelected(true);
			break;
		case 1:
			cutView.setCutMode(CutMode.FREE_FORM);
			freeFormCutOption.setSelected(true);
			break;
		case 2:
			cutView.setCutMode(CutMode.CIRCLE);
			circleCutOption.setSelected(true);
			break;
		case 3:
			cutView.setCutMode(CutMode.SQUARE);
			squareCutOption.setSelected(true);
			break;
		}
	}

	/**
	 * Decodes in the background behind a spinner. On success it hands the bitmap to the cut view
	 * and restores the saved cut style and its hint; a null result shows a toast and finishes the
	 * activity.
	 */
	private void loadPhoto(String imagePath) {

		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap downsizedImage = null;
				try {
					downsizedImage = decodeSampledBitmap(params[0]);

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

				return downsizedImage;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (result != null) {
					cutView.setPhoto(result);
					updateCutModeSelection();
					showCutHint(AppPreferences
							.getCutStyleIndex(getContext()));
					cutView.invalidate();

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.msg_unable_to_load_photo),
							Toast.LENGTH_LONG).show();
					getActivity().finish();
				}
			}

			@Override
			protected void onPreExecute() {
				loadingDialog = new ProgressDialog2(getActivity());
			}

		}.execute(imagePath);

	}

	/**
	 * Decodes at a power-of-two sample that keeps both sides at or above the shorter screen side,
	 * then applies the EXIF rotation. For example, a 4000x3000 file on a 1080-wide screen uses
	 * sample 2, giving 2000x1500.
	 */
	private Bitmap decodeSampledBitmap(String absolutePath)
			throws FileNotFoundException {
		Bitmap decodedBitmap = null;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		int inSampleSize = 1;
		File imageFile = new File(absolutePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileInputStream imageStream = new FileInputStream(imageFile);
		BitmapFactory.decodeStream(imageStream, null, options);
		AppSettingsOpener.closeQuietly(imageStream);
		// Reset before reading EXIF, so a missing tag or an IOException leaves the photo
		// unrotated; cropRegion later reads this same field.
		imageRotation = 0;
		try {
			ExifInterface exif = new ExifInterface(absolutePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				imageRotation = 90;

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				imageRotation = 180;

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				imageRotation = 270;

			}
		} catch (IOException ex) {
		}
		// The smaller screen side becomes the target for both image sides.
		if (width >= height) {
			width = height;
		}
		int reqWidth = width;
		int oriWidth = options.outWidth;
		int oriHeight = options.outHeight;
		while (oriWidth / 2 >= reqWidth &&
				oriHeight / 2 >= reqWidth) {
			inSampleSize *= 2;
			oriHeight  /= 2;
			oriWidth /= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		imageStream = new FileInputStream(imageFile);
		decodedBitmap = BitmapFactory
				.decodeStream(imageStream, null, opts);
		AppSettingsOpener.closeQuietly(imageStream);
		// Rotating makes a new bitmap; the unrotated one is recycled at once to free memory.
		if (imageRotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(imageRotation);
			Bitmap temp = decodedBitmap;
			decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
					decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix,
					true);
			temp.recycle();
		}
		return decodedBitmap;
	}

	/**
	 * Public so a layout or host can route clicks to it. The licence button opens the licence
	 * screen only when a licence exists, and the close button removes the hint panel only while it
	 * is visible.
	 */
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
		case R.id.fab_button_cut:
			if (cutView.getCutMode() == CutMode.SMART_CUT) {
				cutView.performCut();

			} else {

				cutView.performCut();

			}
			break;
		case R.id.ib_close_info:
			if (instructionFragment != null && instructionFragment.isVisible()) {
				removeFragment(instructionFragment,
						R.anim.paste_cut_list_slide_in_from_left,
						R.anim.paste_cut_list_slide_out_to_right);
			}
			break;
		case R.id.iv_help:
			showHelp();
			break;
		}
	}

	/**
	 * Each branch selects one option, deselects the other three, sets the view's mode and shows
	 * the hint with the same index that updateCutModeSelection uses.
	 */
	public void onCutStyleClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonIcSmartCut:
			smartCutOption.setSelected(true);
			freeFormCutOption.setSelected(false);
			circleCutOption.setSelected(false);
			squareCutOption.setSelected(false);
			cutView.setCutMode(CutMode.SMART_CUT);
			showCutHint(0);
			break;

		case R.id.imageButtonIcExactCut:
			freeFormCutOption.setSelected(true);
			smartCutOption.setSelected(false);
			circleCutOption.setSelected(false);
			squareCutOption.setSelected(false);
			cutView.setCutMode(CutMode.FREE_FORM);
			showCutHint(1);
			break;

		case R.id.imageButtonIcCircleCut:
			circleCutOption.setSelected(true);
			smartCutOption.setSelected(false);
			freeFormCutOption.setSelected(false);
			squareCutOption.setSelected(false);
			cutView.setCutMode(CutMode.CIRCLE);
			showCutHint(2);
			break;
		case R.id.imageButtonIcSquareCut:
			squareCutOption.setSelected(true);
			smartCutOption.setSelected(false);
			freeFormCutOption.setSelected(false);
			circleCutOption.setSelected(false);
			cutView.setCutMode(CutMode.SQUARE);
			showCutHint(3);
			break;
		}
	}

	/**
	 * Forwards a touch listener to the cut view; cutView is set in onCreateView, so this must be
	 * called after the view is created.
	 */
	public void setCutTouchListener(CutPhotoScreen cutPhotoActivity) {
		cutView.setOnCutTouchListener(cutPhotoActivity);
	}

	/**
	 * Moves the toolbar and style row back to their laid-out place and returns the button row to
	 * its half-tucked offset. Before API 12 it toggles visibility and the action bar instead.
	 */
	public void showCutControls() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			toolbar.animate().translationY(0)
			.setInterpolator(new DecelerateInterpolator(2));
			cutStyleLayout.animate().translationY(0)
			.setInterpolator(new DecelerateInterpolator(2));
			cutButtonLayout
			.animate()
			.translationY(
					cutButton.getHeight() / 2
					+ finalizeText.getHeight())
					.setInterpolator(new DecelerateInterpolator(2));
		} else {
			cutButtonLayout.setVisibility(View.VISIBLE);
			cutStyleLayout.setVisibility(View.VISIBLE);
			((AppCompatActivity) getActivity()).getSupportActionBar().show();
		}
	}

	/**
	 * Slides the toolbar up by its own height and the style row down by its height. The button row
	 * moves down by its bottom margin plus its own height and the style row's height, so it clears
	 * the screen edge.
	 */
	public void hideCutControls() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			toolbar.animate().translationY(-toolbar.getHeight())
			.setInterpolator(new AccelerateInterpolator(2));
			int bottom = ((RelativeLayout.LayoutParams) cutButtonLayout
					.getLayoutParams()).bottomMargin;

			cutButtonLayout
			.animate()
			.translationY(
					bottom
					+ cutButtonLayout
					.getHeight()
					+ cutStyleLayout.getHeight())
					.setInterpolator(new AccelerateInterpolator(2));
			cutStyleLayout.animate().translationY(cutStyleLayout.getHeight())
			.setInterpolator(new AccelerateInterpolator(2));
		} else {
			cutButtonLayout.setVisibility(View.GONE);
			cutStyleLayout.setVisibility(View.VISIBLE);
			((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		}

	}

	/**
	 * Clears optionsHidden; the top margin it reads is not used further.
	 */
	public void resetOptionsMargin() {
		optionsHidden = false;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			int topMargin = ((RelativeLayout.LayoutParams) cutStyleLayout
					.getLayoutParams()).topMargin;
		}
	}

	/**
	 * For shape modes, the rect's two corners are appended before mapping, and the shape branch
	 * reads the first two list entries as opposite corners.
	 */
	@Override
	public void onCutComplete(RectF rect, Path cutPath, List<Point> pointsLists) {
		Path path = new Path();
		if (cutView.getCutMode() != CutMode.FREE_FORM) {
			pointsLists.add(new Point((int) rect.left, (int) rect.top));
			pointsLists.add(new Point((int) rect.right, (int) rect.bottom));
		}
		mapPointsToBitmap(pointsLists);
		if (cutView.getCutMode() == CutMode.SMART_CUT) {
			// Smooths the points: each middle point i adds a curve with point i-1 as the control
			// and the midpoint of i-1 and i as the end, and the last step draws a line to point
			// i-1. For points A, B, C this gives moveTo A, quadTo(A, mid(A,B)), then lineTo B.
			for (int i = 0; i < pointsLists.size(); i++) {

				if (i == 0) {
					path.moveTo(pointsLists.get(i).x, pointsLists.get(i).y);
				} else if (i == pointsLists.size() - 1) {
					path.lineTo(pointsLists.get(i - 1).x,
							pointsLists.get(i - 1).y);
				} else {
					path.quadTo(pointsLists.get(i - 1).x,
							pointsLists.get(i - 1).y,
							(pointsLists.get(i - 1).x + pointsLists.get(i).x)
							/ 2, (pointsLists
									.get(i - 1).y + pointsLists.get(i).y)
									/ 2);

				}

			}

			// Smart cut works from the cut view's own edge path in EdgeDetectTask, so it skips the
			// confirmation dialog below.
			EdgeDetectTask task = new EdgeDetectTask();
			task.execute();
		} else if (cutView.getCutMode() == CutMode.FREE_FORM) {
			for (int i = 0; i < pointsLists.size(); i++) {
				if (i == 0) {
					path.moveTo(pointsLists.get(i).x, pointsLists.get(i).y);
				} else if (i == pointsLists.size() - 1) {
					path.lineTo(pointsLists.get(i - 1).x,
							pointsLists.get(i - 1).y);
				} else {
					path.quadTo(pointsLists.get(i - 1).x,
							pointsLists.get(i - 1).y,
							(pointsLists.get(i - 1).x + pointsLists.get(i).x)
							/ 2, (pointsLists
									.get(i - 1).y + pointsLists.get(i).y)
									/ 2);
				}
			}
		} else {
			path = createCutPath(new RectF(pointsLists
					.get(0).x, pointsLists
					.get(0).y, pointsLists
					.get(1).x, pointsLists
					.get(1).y));

		}

		// The dialog crops with the rect and cutPath supplied by the view, in view coordinates;
		// cropRegion does its own mapping to file pixels.
		if (cutView.getCutMode() != CutMode.SMART_CUT) {
			showCutConfirmDialog(rect, cutPath);
		}

	}

	@Override
	public void onStickerAction(Object item, StickerGestureHandler.StickerAction action) {
	}

	/**
	 * Frees the cut view's resources and recycles the crop and result bitmaps before the fragment
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		cutView.release();
		if (croppedBitmap != null) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}

		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity != null) {
			hostContext = activity;
		}
		super.onAttach(activity);

	}

}
