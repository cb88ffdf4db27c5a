package com.km.cutpaste.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The styled text of the add-text screen. Typeface, colour, text style, shadow and letter spacing
 * are the TextView's own; a shader fills the letters in place of the colour, and a curve (degrees,
 * -360 to 360) bends the text along an arc: upwards for a positive curve, downwards for a negative.
 */
public class TextArtView extends TextView {
	private int curve;
	private final Path arc = new Path();

	public TextArtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurve(int curve) {
		this.curve = curve;
		invalidate();
	}

	public void setShader(Shader shader) {
		getPaint().setShader(shader);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero curve also avoids dividing by a zero angle below.
		if (curve == 0) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// drawTextOnPath uses the paint as it is, so the current text colour is put on it first.
		paint.setColor(getCurrentTextColor());
		String text = getText().toString();
		// The arc is as long as the text, so the curve's angle sets its radius.
		double angle = Math.toRadians(Math.abs(curve));
		// Text 314 px wide at a curve of 180 gives an angle of π and a radius of 100. Its height
		// is then 100 × (1 - cos(π/2)) = 100.
		float radius = (float) (paint.measureText(text) / angle);
		float height = (float) (radius * (1 - Math.cos(angle / 2)));
		float cx = getWidth() / 2f;
		// The circle's centre is moved so that the band the arc spans is centred on the view.
		float cy = getHeight() / 2f + (curve > 0 ? radius - height / 2 : height / 2 - radius);
		arc.reset();
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		// Angle 270 is the top of the circle and 90 the bottom, and the arc is centred on that
		// point. The sign of the sweep runs the text left to right either way.
		arc.addArc(oval, (curve > 0 ? 270 : 90) - curve / 2f, curve);
		canvas.drawTextOnPath(text, arc, 0, 0, paint);
	}
}
