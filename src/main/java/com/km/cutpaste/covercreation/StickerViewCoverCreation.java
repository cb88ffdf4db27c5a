/*
 * Renders a layered cover-editing canvas: an optional texture background, a list of stickers of
 * three kinds, free-hand brush strokes and optional touch guides, drawn in that order. Touches
 * either build brush strokes, when free-hand mode is on, or go to a StickerGestureHandler, which
 * calls back into findItemAt, moveToTop, fillItemState, applyItemInfo and onItemTapped to pick,
 * reorder and transform stickers. The stickers list is shared by drawing, hit-testing and the
 * effect methods. Its order sets stacking: within each drawing pass, later entries are drawn above
 * earlier ones. Finished strokes move between strokes and undoneStrokes through undo and redo.
 */
package com.km.cutpaste.covercreation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.stickerview.BitmapSticker;
import com.km.cutpaste.stickerview.BrushStroke;
import com.km.cutpaste.stickerview.ImageItem;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerGestureHandler;

import java.util.ArrayList;

public class StickerViewCoverCreation extends View implements StickerGestureHandler.StickerListener {
	/**
	 * Holds ImageItem, BitmapSticker and ImageSticker objects in stacking order. The last entry is
	 * the top one, which applyEffectToShape and applyEffectToPhoto act on.
	 */
	private ArrayList<Object> stickers = new ArrayList<>();
	private StickerGestureHandler gestureHandler = new StickerGestureHandler(this);
	/**
	 * Latest touch state passed in by the gesture callbacks; drawGuides reads it to mark the
	 * fingers.
	 */
	private StickerGestureHandler.StickerAction touchInfo = new StickerGestureHandler.StickerAction();
	private boolean showGuides = false;
	/**
	 * Bit flags read by fillItemState; the starting value 1 has bit 1 set and bit 2 clear.
	 */
	private int alignFlags = 1;
	private Paint guidePaint = new Paint();
	/**
	 * Aspect-preserving fit of the texture inside the view, computed in onDraw.
	 */
	public RectF imageBounds = new RectF();
	private Bitmap frame;
	private Bitmap texture;
	private TapListener tapListener;
	private Bitmap bitmap;
	private int drawColor = Color.WHITE;
	private int brushSize = 10;
	public Paint brushPaint;
	public Path currentPath;
	public ArrayList<BrushStroke> strokes;
	private ArrayList<BrushStroke> undoneStrokes;
	private boolean freeHandMode;
	private float lastX, lastY;
	Context context;
	private Rect destRect;

	public StickerViewCoverCreation(Context context) {
		this(context, null);
		this.context = context;
	}

	public StickerViewCoverCreation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * The one- and two-argument constructors chain here, so the brush paint and stroke lists are
	 * built once however the view is created. The paint uses round joins and caps, with a 10 px
	 * white default.
	 */
	public StickerViewCoverCreation(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(drawColor);
		currentPath = new Path();
		strokes = new ArrayList<>();
		undoneStrokes = new ArrayList<>();
	}

	private void drawGuides(Canvas canvas) {
		if (touchInfo.isDown()) {
			guidePaint.setColor(0xff00ff00);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);
			float[] tx = touchInfo.getXs();
			float[] ty = touchInfo.getYs();
			float[] ts = touchInfo.getSizes();
			// Only the first two pointers get circles; with exactly two, a connecting line is
			// drawn as well.
			int count = Math.min(touchInfo.getPointerCount(), 2);
			for (int i = 0; i < count; i++) {
				// The radius is 40 times the reported touch size, so a size of 0.5 draws a 20 px
				// circle.
				canvas.drawCircle(tx[i], ty[i], 20 * ts[i] * 2, guidePaint);
			}
			if (count == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(tx[0], ty[0], tx[1], ty[1], guidePaint);
			}
		}
	}

	private void finishStroke(MotionEvent event) {
		// Closes the smoothed path at the last sampled point, since extendStroke only reaches the
		// midpoint of each segment.
		currentPath.lineTo(lastX, lastY);
		// The stroke keeps its own copy of brushPaint, so later setBrushSize or setDrawColor calls
		// leave finished strokes unchanged.
		strokes.add(new BrushStroke(currentPath, brushSize, drawColor,
				new Paint(brushPaint)));
		// A new Path is assigned so the next beginStroke resets this new object rather than the
		// one handed to the stroke.
		currentPath = new Path();
	}

	private void extendStroke(MotionEvent event) {
		// Uses the previous point as the control point and the midpoint to the new point as the
		// end, which gives a smooth curve. For example, last (0,0) and event (10,20) curve to
		// (5,10).
		currentPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2,
				(event.getY() + lastY) / 2);
		lastX = event.getX();
		lastY = event.getY();
	}

	private void beginStroke(MotionEvent event) {
		currentPath.reset();
		currentPath.moveTo(event.getX(), event.getY());
		lastX = event.getX();
		lastY = event.getY();
	}

	@Override
	public Object findItemAt(StickerGestureHandler.StickerAction info) {
		// Hit-tests in two passes from the end of the list down: first ImageItem and BitmapSticker
		// entries, then ImageSticker shapes. A shape is therefore picked only when no other
		// sticker contains the point, matching onDraw, where shapes are drawn beneath the rest.
		// Returns null when nothing contains the point.
		float x = info.getX();
		float y = info.getY();
		int count = stickers.size();
		for (int i = count - 1; i >= 0; i--) {
			Object item = stickers.get(i);
			if (item instanceof ImageItem) {
				if (((ImageItem) item).containsPoint(x, y)) {
					return item;
				}
			} else if (item instanceof BitmapSticker) {
				if (((BitmapSticker) item).containsPoint(x, y)) {
					return item;
				}
			}
		}
		for (int i = count - 1; i >= 0; i--) {
			Object item = stickers.get(i);
			if (item instanceof ImageSticker) {
				if (((ImageSticker) item).containsPoint(x, y)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * When isLastObject is false, the effect goes to the first BitmapSticker that is selected or is
	 * the last list entry. With an empty list, the isLastObject path throws.
	 */
	public void applyEffectToSticker(Context context, boolean isLastObject, int[] origin) {
		Resources res = context.getResources();
		int count = stickers.size();

		if (!isLastObject) {
			for (int i = 0; i < stickers.size(); i++) {
				if (stickers.get(i) instanceof BitmapSticker) {
					// Take the list [unselected BitmapSticker A, ImageSticker S, BitmapSticker B]
					// with nothing selected. A is skipped at index 0, and B gets the effect as the
					// last entry. If the last entry is not a BitmapSticker and none is selected,
					// nothing changes.
					if (((BitmapSticker)stickers.get(i)).isSelected() || stickers.size() == i + 1) {
						((BitmapSticker)stickers.get(i)).applyEffect(res, origin);
						break;
					}
				}
			}
		}
		else {
			if (stickers.get(count - 1) instanceof BitmapSticker) {
				((BitmapSticker)stickers.get(count - 1)).applyEffect(res, origin);
			}
		}
	}

	public void applyEffectToShape(Context context, int[] origin) {
		Resources res = context.getResources();
		int count = stickers.size();
		// Acts only when the top entry is an ImageSticker; the list must be non-empty.
		if (stickers.get(count - 1) instanceof ImageSticker) {
			ImageSticker sticker = (ImageSticker) stickers.get(count - 1);
			sticker.applyEffect(res, origin);
		}
	}

	public void addSticker(Object item) {
		stickers.add(item);
	}

	@Override
	public void moveToTop(Object item, StickerGestureHandler.StickerAction info) {
		touchInfo.set(info);
		if (item != null) {
			stickers.remove(item);
			stickers.add(item);
		}
		invalidate();
	}

	@Override
	public void fillItemState(Object item, ImageSticker.ItemInfoListener state) {
		// Reports the item's centre, scale and angle to the gesture handler. With alignFlags at 1,
		// the three flags passed are true, false and true. The single scale is the mean of scaleX
		// and scaleY, so 1.0 and 2.0 give 1.5. Anything that is neither an ImageItem nor a
		// BitmapSticker is cast to ImageSticker.
		if (item instanceof ImageItem) {
			ImageItem imageItem = (ImageItem) item;
			state.set(imageItem.getCenterX(), imageItem.getCenterY(),
					((alignFlags & 2) == 0),
					(imageItem.getScaleX() + imageItem.getScaleY()) / 2,
					((alignFlags & 2) != 0),
					imageItem.getScaleX(),
					imageItem.getScaleY(),
					(alignFlags & 1) != 0,
					imageItem.getAngle());
		} else if (item instanceof BitmapSticker) {
			BitmapSticker imageItem = (BitmapSticker) item;
			state.set(imageItem.getCenterX(), imageItem.getCenterY(),
					((alignFlags & 2) == 0),
					(imageItem.getScaleX() + imageItem.getScaleY()) / 2,
					((alignFlags & 2) != 0),
					imageItem.getScaleX(),
					imageItem.getScaleY(),
					(alignFlags & 1) != 0,
					imageItem.getAngle());
		} else {
			ImageSticker stickerItem = (ImageSticker) item;
			state.set(stickerItem.getCenterX(), stickerItem.getCenterY(),
					((alignFlags & 2) == 0),
					(stickerItem.getScaleX() + stickerItem.getScaleY()) / 2,
					((alignFlags & 2) != 0),
					stickerItem.getScaleX(),
					stickerItem.getScaleY(),
					(alignFlags & 1) != 0,
					stickerItem.getAngle());
		}
	}

	/**
	 * Only shapes and bitmap stickers count, so a list holding just ImageItem entries returns
	 * false.
	 */
	public boolean hasDrawableItems() {
		for (Object object : stickers) {
			if (object instanceof ImageSticker || object instanceof BitmapSticker) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean applyItemInfo(Object item, ImageSticker.ItemInfoListener state, StickerGestureHandler.StickerAction info) {
		// Applies the new transform to the item and redraws only when applyState reports a change;
		// that result is passed back to the gesture handler. Items matching neither of the first
		// two types are cast to ImageItem.
		touchInfo.set(info);
		boolean result;
		if (item instanceof BitmapSticker) {
			result = ((BitmapSticker) item).applyState(state);
		} else if (item instanceof ImageSticker) {
			result = ((ImageSticker) item).applyState(state);
		} else {
			result = ((ImageItem) item).applyState(state);
		}
		if (result) {
			invalidate();
		}
		return result;
	}

	/**
	 * Undo and redo move the newest stroke between strokes and undoneStrokes, last in first out.
	 * Either call does nothing when its source list is empty.
	 */
	public void undoStroke() {
		if (strokes.size() > 0) {
			undoneStrokes.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void applyEffectToPhoto(Context context, int[] origin) {
		Resources res = context.getResources();
		int count = stickers.size();
		// Acts only when the top entry is an ImageItem; the list must be non-empty.
		if (stickers.get(count - 1) instanceof ImageItem) {
			ImageItem image = (ImageItem) stickers.get(count - 1);
			image.applyEffect(res, origin);
		}
	}

	public void removeSticker(Object item) {
		stickers.remove(item);
		invalidate();
	}


	@Override
	public void onItemTapped(Object item, StickerGestureHandler.StickerAction info) {
		// setOnTapListener must have been called before the first tap reaches this callback.
		tapListener.onTap(item, info);
	}

	public void redoStroke() {
		if (undoneStrokes.size() > 0) {
			strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
			invalidate();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Rect getDest() {
		return destRect;
	}

	/**
	 * Renders the whole view into an ARGB_8888 bitmap, then crops it to destRect. destRect is set
	 * only by an onDraw pass that drew a texture, so such a pass must come first. Because destRect
	 * spans the full view, the crop covers the whole view.
	 */
	public Bitmap getFinalBitmap() {

		Log.v("test","getFinalBitmap");
		Bitmap b=Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		 Canvas c = new Canvas(b);
		 draw(c);
		 b=Bitmap.createBitmap(b, destRect.left, destRect.top, destRect.width(), destRect.height());
		 return b;

	}

	public Bitmap getFrame() {
		return frame;
	}

	/**
	 * Returns the live list, so changes made by callers affect drawing and hit-testing directly.
	 */
	public ArrayList<Object> getImages() {
		return stickers;
	}

	public Bitmap getTexture() {
		return texture;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The texture is drawn only while bitmap is null.
		if (bitmap == null && texture != null) {

			destRect = null;

			// Fits the texture's aspect ratio to the view width, falling back to the view height
			// when the result is too tall. A 1000x500 texture in an 800x600 view gives scale 2 and
			// height 400, with bounds top 100 and bottom 500. A 500x1000 texture gives height
			// 1600, which is capped to 600 with width 300, left 250 and right 550.
			float scale = (texture.getWidth() * 1.0f)
					/ (texture.getHeight() * 1.0f);
			float resultantHeight = (getWidth() * 1.0f) / scale;
			float resultantWidth = getWidth();

			imageBounds.left = 0;
			imageBounds.right = getWidth();
			imageBounds.top = (getHeight() - resultantHeight) / 2f;
			imageBounds.bottom = (getHeight() + resultantHeight) / 2f;
			if (resultantHeight > getHeight() * 1f) {
				resultantHeight = (getHeight() * 1f);
				resultantWidth = (resultantHeight * scale);

				imageBounds.left = (getWidth() - resultantWidth) / 2f;
				imageBounds.right = (getWidth() + resultantWidth) / 2f;

				imageBounds.top = 0;
				imageBounds.bottom = resultantHeight;

			}
			// The texture itself is stretched over the full view; only imageBounds keeps the
			// fitted rectangle.
			destRect = new Rect(0, 0, getWidth(), getHeight());

			canvas.drawBitmap(texture, null,
					destRect,
					null);

		}
		int count = stickers.size();
		// Draw the shape stickers first
		for (int i = 0; i < count; i++) {
			// Each sticker is drawn in its own try, so a failing draw is logged and the rest still
			// render.
			try {
				if (stickers.get(i) instanceof ImageSticker) {
					((ImageSticker) stickers.get(i)).draw(canvas);
				}
			}
			catch (Exception ex){
				Log.v("KM","Error drawing");
			}


		}

		// Then render two kinds of stickers
		for (int i = 0; i < count; i++) {
			try {
				if (stickers.get(i) instanceof BitmapSticker) {
					((BitmapSticker) stickers.get(i)).draw(canvas);
				} else if (stickers.get(i) instanceof ImageItem) {
					((ImageItem) stickers.get(i)).draw(canvas);
				}
			}
			catch (Exception ex){
				Log.v("KM","Error drawing");
			}
		}

		// Finished strokes draw with their saved paints, then the stroke in progress draws with
		// the current brushPaint.
		for (BrushStroke stroke : strokes) {
			canvas.drawPath(stroke.getPath(), stroke.getPaint());
		}

		canvas.drawPath(currentPath, brushPaint);
		if (showGuides) {
			drawGuides(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// In free-hand mode every event is consumed and feeds the stroke methods. getAction is
		// compared unmasked, so pointer-down and pointer-up events of extra fingers reach the
		// default case.
		if (freeHandMode) {
			result = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beginStroke(event);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke(event);
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(event);
				break;
			default:
				break;
			}
			invalidate();
		} else {
			// Otherwise the gesture handler decides whether the event is consumed and drives the
			// sticker callbacks.
			result = gestureHandler.onTouchEvent(event);
		}
		return result;

	}

	/**
	 * Affects the stroke in progress and later strokes only, since finished strokes hold their own
	 * paint.
	 */
	public void setBrushSize(int size) {
		brushSize = size;
		brushPaint.setStrokeWidth(brushSize);
		invalidate();
	}

	public void setDrawColor(int color) {
		drawColor = color;
		brushPaint.setColor(drawColor);
		invalidate();
	}

	public void setFrame(Bitmap bitmap) {
		frame = bitmap;
	}

	/**
	 * Switches touches between brush drawing and sticker gestures, starting from the next event.
	 */
	public void setFreHandDrawMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	public void setOnTapListener(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	public void setTexture(Bitmap texture) {
		this.texture = texture;
	}

	public interface TapListener {
		void onTap(Object item, StickerGestureHandler.StickerAction info);
	}
}
