/*
 * Builds the final mirror image on a new ARGB_8888 bitmap the size of the background, drawing the
 * background first. Each "left" rect then gets the source and each "right" rect its horizontally
 * flipped copy, both scaled to the rect's height. Rect positions come from space-separated strings
 * read by parseRect. The background, the source and the flipped copy are all recycled, so callers
 * must not use them afterwards.
 */
package com.km.cutpaste.replicatemirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.StringTokenizer;

public class MirrorRenderer {

	public static Bitmap composeMirror(MirrorConfig mirrorConfig, Bitmap background, Bitmap mirroredSrc) {
		Rect srcRect = new Rect(0,0,background.getWidth(), background.getHeight());
		RectF dstRect = new RectF(0,0,mirroredSrc.getWidth(), mirroredSrc.getHeight());

		//create result bitmap output
		Bitmap overlayBitmap = Bitmap.createBitmap(srcRect.width(), srcRect.height(), Bitmap.Config.ARGB_8888);
		//prepare canvas for transformation
		Canvas canvas = new Canvas(overlayBitmap);

		//draw the unmirrored source background
		canvas.drawBitmap(background, 0,0, null);
		background.recycle();

		Bitmap mirrorBitmap = null;
		Bitmap mirroredClone = flipHorizontal(mirroredSrc);
		// Rect types other than "left" and "right" draw nothing.
		for (MirrorRect mirrorRect : mirrorConfig.rects) {
			if (mirrorRect.type.equals("left")) {
				RectF dstTempRect = parseRect(mirrorRect.position);

				RectF rectL = new RectF(dstRect);

				// The frame is drawn at the rect's left and top, with height equal to the rect's
				// height. For a 300x600 source and position "0 200 100 500", the height is 400,
				// the scaled bitmap is 200x400 and it is drawn at (0,100).
				float scaleFactor = dstTempRect.height()/rectL.height();
				rectL.set(dstTempRect.left, dstTempRect.top, 
						dstTempRect.left+scaleFactor*dstTempRect.width(), dstTempRect.bottom);
				mirrorBitmap = BitmapUtils.scaleToHeight(mirroredSrc, (int)rectL.height());

				Matrix m = new Matrix();
				m.setRectToRect(rectL, dstTempRect, Matrix.ScaleToFit.CENTER);
				//draw resulting frame
				canvas.drawBitmap(mirrorBitmap, rectL.left, rectL.top, null);
			} else if (mirrorRect.type.equals("right")) {
				RectF dstTempRect = parseRect(mirrorRect.position);

				RectF rectR = new RectF(dstRect);

				float scaleFactor = dstTempRect.height()/rectR.height();
				rectR.set(dstTempRect.right-scaleFactor*dstTempRect.width(), dstTempRect.top, 
						dstTempRect.right, dstTempRect.bottom);
				// The flipped copy is right-aligned instead: its right edge sits on the rect's
				// right edge.
				mirrorBitmap = BitmapUtils.scaleToHeight(mirroredClone, (int)rectR.height());

				Matrix m = new Matrix();
				m.setRectToRect(rectR, dstTempRect, Matrix.ScaleToFit.CENTER);
				//draw resulting frame
				canvas.drawBitmap(mirrorBitmap, rectR.right-mirrorBitmap.getWidth(), rectR.top, null);
			}

		}

		mirroredSrc.recycle();
		mirroredClone.recycle();
		if(mirrorBitmap != null) {
			mirrorBitmap.recycle();
		}

		return overlayBitmap;
	}

	public static Bitmap flipHorizontal(Bitmap mirroredSrc) {
		Matrix sideInversion = new Matrix();
		sideInversion.preScale(-1, 1);

		return Bitmap.createBitmap(mirroredSrc, 0, 0, mirroredSrc.getWidth(), mirroredSrc.getHeight(), sideInversion, false);
	}


	//parses "left right top bottom" given as space-separated integers
	private static RectF parseRect(String rect) {
		RectF dstRect = new RectF();
		StringTokenizer tokens = new StringTokenizer(rect, " ");
		// Input without exactly four tokens leaves every edge at zero, and a non-integer token
		// throws NumberFormatException.
		if (tokens.countTokens() == 4) {
			dstRect.left = Integer.valueOf(tokens.nextToken());
			dstRect.right = Integer.valueOf(tokens.nextToken());
			dstRect.top = Integer.valueOf(tokens.nextToken());
			dstRect.bottom = Integer.valueOf(tokens.nextToken());
		} 
		return dstRect;
	}
}
