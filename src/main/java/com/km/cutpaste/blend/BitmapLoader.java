/*
 * Loads image files as bitmaps reduced toward a requested size, using two decode passes. The first
 * pass reads only the image bounds. calculateInSampleSize turns those bounds into an integer
 * subsample factor, and the second pass decodes at that factor. loadBitmap can then stretch the
 * result to the exact requested size. A static map of weak bitmap references is shared by every
 * instance.
 */
package com.km.cutpaste.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Each instance holds the target size that loadBitmap uses, while the static helpers take that
 * size as arguments.
 */
public class BitmapLoader{

	private int reqWidth, reqHeight;
	private File storageDir;
	public static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();
	
	public BitmapLoader(Context context, int reqWidth, int reqHeight) {
		
		
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		// External storage is used only when it is mounted; otherwise the app cache directory is
		// used, and the folder is created if it does not exist.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			storageDir = new File(Environment.getExternalStorageDirectory(),"photostudio");
		else
			storageDir = context.getCacheDir();
		if(!storageDir.exists()) storageDir.mkdirs();
	}

	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both limits keeps a factor of 1. Example: a 4000x3000 image with
		// a request of 800x600 gives round(3000/600) = 5 from the shorter side; 12,000,000 / 25 =
		// 480,000 pixels is under the cap of 960,000, so 5 is returned.
		if (height > reqHeight || width > reqWidth) {

			if(width > height)
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else
				inSampleSize = Math.round((float) width / (float) reqWidth);
			
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Each pass raises the factor by one until the subsampled pixel count fits under twice
			// the requested area.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	public static Bitmap scaleBitmap(Bitmap in, int reqWidth, int reqHeight, boolean filter){
		
		
		// If this throws OutOfMemoryError, the input bitmap is returned unscaled.
		try{
			in = Bitmap.createScaledBitmap(in, reqWidth, reqHeight, filter);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		return in;
		
	}
	
	public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {

	
		FileInputStream in1 = null, in2 = null;
		Bitmap bmp = null;
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // A bounds-only decode fills outWidth and outHeight without allocating pixels; a second
	    // stream is opened for the real decode because the first one has already been read.
	    options.inJustDecodeBounds = true;
		try{
		    in1 = new FileInputStream(file);
		    BitmapFactory.decodeStream(in1, null, options);
		    in1.close();
		}catch(IOException e){}

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    options.inTempStorage = new byte[16*1024];

	    
	    options.inJustDecodeBounds = false;
		try{
		    	in2 = new FileInputStream(file);
		    	bmp = BitmapFactory.decodeStream(in2, null, options);
		    	in2.close();
		}catch(IOException e){}
		return bmp;
	}

	public Bitmap loadBitmap(String fileName, boolean original){
		
		File f;
		Bitmap bmp = null;
		f = new File(fileName);
		// If the file does not exist, the method returns null.
		if(f.exists()){
			try {
				bmp = decodeSampledFile(f, reqWidth, reqHeight);
				
				// Unless original is requested, the subsampled bitmap is stretched to exactly
				// reqWidth x reqHeight, which can change its aspect ratio.
				if(!original) bmp = scaleBitmap(bmp, reqWidth, reqHeight, true);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	public void clearCache(){
		cache.clear();
	}

}
