/*
 * Loads, resizes and places bitmaps for the mirror screens. loadRotatedBitmap reads the EXIF
 * orientation from the file path. It then decodes the image in two passes through the content
 * resolver, using a divisor from calculateInSampleSize, and rotates the result. scaleToHeight and
 * fitIntoBounds resize an already decoded bitmap; fitIntoBounds recycles its input, so callers
 * must not use the source afterwards.
 */
package com.km.cutpaste.replicatemirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.cutphotoeditor.cutpaste.utility.AppSettingsOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Keeps the aspect ratio: a 400x200 source scaled to height 100 gives factor 0.5 and a 200x100
	 * result, with the width truncated to an int.
	 */
	public static Bitmap scaleToHeight(Bitmap src, int desiredHeight){
		float scaleFactor = ((float)desiredHeight)/src.getHeight();
		return Bitmap.createScaledBitmap(src, (int)(scaleFactor*src.getWidth()), desiredHeight, false);
	}
	/**
	 * Starts from the shorter side divided by its required size, then raises the divisor until the
	 * sampled pixel count is at most twice reqWidth*reqHeight. For 4000x1000 against 1000x1000 the
	 * start is 1, but 4,000,000 pixels exceed the 2,000,000 cap, so it rises to 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Images already within both limits keep 1, meaning no subsampling.
	    if (height > reqHeight || width > reqWidth) {

	        if (width > height) {
	            inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	        
	        final float totalPixels = width * height;
	        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
	            inSampleSize++;
	        }
	    }
	    return inSampleSize;
	}

	/**
	 * Creates bitmap, scaled down to fit into max size.
	 */
	public static Bitmap loadRotatedBitmap(Context context, String filePath, int maxW, int maxH) {
		Uri uri = pathToUri(filePath);
		int orientation = 0;
		Matrix matrix = new Matrix();
		// Any failure reading EXIF data is ignored, leaving orientation 0 so the image is decoded
		// unrotated.
		try {
			ExifInterface exifReader = new ExifInterface(filePath);
			int exifOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = 90;

			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = 180;

			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = 270;
			}
		} catch (Exception e) {
		} 
		matrix.postRotate(orientation);
		InputStream stream = null;
		Bitmap rotatedBitmap = null;
		Bitmap newBitmap = null;
		try {
			stream = context.getContentResolver().openInputStream(uri);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass returns no bitmap and only fills outWidth and
			// outHeight.
			newBitmap = BitmapFactory.decodeStream(stream, null, options);
			options.inSampleSize = calculateInSampleSize(options, maxW, maxH);
			// The compound assignment truncates back to int: 1 stays 1, 2 becomes 3, 4 becomes 6.
			options.inSampleSize *= 1.5;
			// The first stream was consumed by the bounds pass, so it is closed and a fresh one is
			// opened for the real decode.
			AppSettingsOpener.closeQuietly(stream);
			stream = context.getContentResolver().openInputStream(uri);
			options.inJustDecodeBounds = false;
			newBitmap = BitmapFactory.decodeStream(stream, null, options);
			if (orientation != 0) {
				rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
				newBitmap = rotatedBitmap;
			}
		} catch (FileNotFoundException e) {
			Log.e("test", "file "+filePath+" not found");
			return null;
		} catch (OutOfMemoryError e2) {
			if(newBitmap != null) {
				newBitmap.recycle();
			}
			System.gc();
			return null;
		} finally {
			AppSettingsOpener.closeQuietly(stream);
		}

		return newBitmap;
	}
	private static Uri pathToUri(String filePath) {
		File file = new File(filePath);
		return Uri.fromFile(file);
	}

	public static Bitmap fitIntoBounds(Bitmap src, int maxW, int maxH) {
		RectF srcRect = new RectF(0,0,src.getWidth(), src.getHeight());
		RectF dstRect = new RectF(0,0,maxW, maxH);

		//create result bitmap output
		Bitmap overlayBitmap = Bitmap.createBitmap(maxW,maxH, Bitmap.Config.ARGB_8888);
		//prepare canvas for transformation
		Canvas canvas = new Canvas(overlayBitmap);


		// A source that already fits is drawn unscaled and centred: 100x50 in 200x200 gives the
		// rectangle 50,75 to 150,125. Larger sources are scaled to fit, keeping their aspect
		// ratio, and centred.
		if (dstRect.contains(srcRect)) {
			srcRect.set(dstRect.centerX()-srcRect.centerX(), 
					dstRect.centerY()-srcRect.centerY(), dstRect.centerX()+srcRect.centerX(), dstRect.centerY()+srcRect.centerY());
			canvas.drawBitmap(src, null, srcRect, null);

		} else {
			Matrix m = new Matrix();

			m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(src, m, null);
		}

		if(src != null) {
			src.recycle();
		}
		return overlayBitmap;
	}
}
