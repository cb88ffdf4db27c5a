/*
 * Positions and draws one rotated text label that follows another sticker's position, scale and
 * angle. applySource reads those values from the source and passes them to layout. layout computes
 * the box, rejects placements too far off the canvas and sets the paint's text size; draw and
 * contains then use the stored box.
 */
package com.km.cutpaste.blend;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.km.cutpaste.stickerview.ImageSticker;

public class TextSticker{

	private Paint paint = new Paint();
	private float left, top, bottom, right;
	private int width, height;
	private float anchorX, anchorY;
	private float scaleX, scaleY;
	private float rotation;
	private int canvasWidth, canvasHeight;
	private int flags;
	public int color;
	public String text;
	private float textSize;
	ImageSticker.ItemInfoListener source;
	
	

	/**
	 * Returns false and leaves every field unchanged if the box would end more than 100 px past an
	 * edge. Example: with canvas width 1080, width 200, scale 1 and anchorX 1100, left is 1000,
	 * which is above 980, so the placement is rejected.
	 */
	private boolean layout(float anchorX, float anchorY, float scaleX, float scaleY, float rotation){
		
		float left, top, bottom, right;
	
		
		float wdt = (width / 2)*scaleX;
		float hgt = (height / 2)*scaleY;

		left = anchorX - wdt;
		top  = anchorY - hgt;
		right = anchorX + wdt;
		bottom = anchorY + hgt;

		if(left > canvasWidth - 100 || right < 100 || top > canvasHeight - 100 || bottom < 100)
			return false;

		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.left = left;
		this.top = top;
		
		// scaleX is used when it is nonzero, then scaleY if that is nonzero; otherwise the base
		// text size is kept.
		getPaint().setTextSize((scaleX == 0) ? (scaleY == 0) ? textSize : (textSize * scaleY) : (textSize * scaleX));
		
		// The right edge follows the measured text width, not the scaled box width, so contains()
		// tests against the text's own extent.
		this.right = this.left + getPaint().measureText(text);
		this.bottom = bottom;
		return true;
	}

	
	public float getAnchorX(){return anchorX;}

	public void draw(Canvas canvas){
		float cx, cy;
		
		canvas.save();
		cx = (right + left)/2f; cy = (bottom + top)/2f;

		getPaint().setColor(color);
		this.right = this.left + getPaint().measureText(text);
		
		canvas.translate(cx, cy);
		// Rotation is stored in radians and converted to degrees about the box centre; the text is
		// drawn with its baseline on the bottom edge.
		canvas.rotate(rotation * 180f / (float) Math.PI);
		canvas.translate(-cx, -cy);
		
		canvas.drawText(text, left, bottom, getPaint());

		canvas.restore();
	}

	public boolean contains(float x, float y){

		return (x >= left && x <= right && y >= top && y <= bottom);

	}

	public boolean applySource(ImageSticker.ItemInfoListener source){

		this.source = source;

		float xSc, ySc;
		// Flag bit 0x02 selects separate X and Y scales; otherwise the uniform scale is used for
		// both axes.
		xSc = ((flags & 0x02) != 0) ? source.getScaleX() : source.getScale();
		ySc = ((flags & 0x02) != 0) ? source.getScaleY() : source.getScale();

		return layout(source.getX(), source.getY(), xSc, ySc, source.getAngle());

	}

	public float getAnchorY() {
		return anchorY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}


	public Paint getPaint() {
		return paint;
	}

	


}
