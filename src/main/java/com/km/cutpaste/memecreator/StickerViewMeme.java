/*
 * Renders a meme inside an ImageView: the texture bitmap is aspect-fitted to the view, and top and
 * bottom captions are drawn in one of four layouts. While drawing, it records the union of the
 * image and caption areas so that getFinalBitmap can crop a snapshot of the view to that area. The
 * view also keeps a list of stickers and acts as the listener for a StickerGestureHandler.
 * onTouchEvent feeds that handler, which calls back findItemAt, moveToTop, fillItemState and
 * applyItemInfo to hit-test, reorder and transform stickers. Taps and control touches are passed
 * on through ActionListener, so a listener must be set before touches arrive.
 */
package com.km.cutpaste.memecreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cutphotoeditor.cutpaste.utility.FontUtils;
import com.km.cutpaste.stickerview.ImageSticker;
import com.km.cutpaste.stickerview.StickerGestureHandler;
import com.km.cutpaste.stickerview.StickerGestureHandler.StickerAction;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class StickerViewMeme extends ImageView implements StickerGestureHandler.StickerListener {
    /**
     * The order of this list is the stacking order: later entries count as on top, because
     * findItemAt and onItemTapped scan from the end and moveToTop appends.
     */
    private ArrayList<Object> stickers = new ArrayList<>();
    /**
     * Created with this view as its listener; every MotionEvent from onTouchEvent goes to it.
     */
    private StickerGestureHandler touchHandler = new StickerGestureHandler(this);
    private Paint fillPaint;
    public Bitmap bitmap;
    private Context context;
    /**
     * Union of the image and caption rectangles from the last drawMeme, in view coordinates. It
     * stays null until a draw with a non-null texture has run, and getFinalBitmap reads it.
     */
    private RectF bounds;
    /**
     * Copy of the latest touch point received through moveToTop or applyItemInfo.
     */
    private StickerAction touchPoint = new StickerAction();
    private boolean touchActive = false;
    private StickerViewMeme.ActionListener actionListener;
    /**
     * In fillItemState, bit value 2 chooses between the uniform-scale and per-axis-scale flags,
     * and bit value 1 sets the flag passed with the angle. The default 1 yields uniform scale plus
     * that angle flag.
     */
    private int flags = 1;
    /**
     * Image drawn as the meme; while it is null, onDraw skips the meme entirely.
     */
    private Bitmap textureBitmap;
    private Paint maskPaint;
    private Paint strokePaint;
    private int strokeColor = Color.WHITE;
    private int strokeWidth = 5;
    private int screenWidth;
    private String topText = "";
    private String bottomText = "";
    /**
     * Layout passed to drawMeme; only values 1 to 4 produce caption rectangles.
     */
    private int styleIndex = 1;

    /**
     * Constructors chain one-arg to two-arg to three-arg, and each calls initPaints, so the
     * one-arg form builds the paints three times. Only that form sets the black background.
     */
    public StickerViewMeme(Context context) {
        this(context, null);
        this.setBackgroundColor(Color.BLACK);
        this.context = context;
        this.initPaints();
    }

    public StickerViewMeme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        this.initPaints();
    }

    public StickerViewMeme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initPaints();
    }



    /**
     * Lays out the text at 20dp in the given font, centered in the rectangle's width minus 10px.
     * If the layout is taller than the rectangle, the rectangle is enlarged in place: growUp true
     * moves its bottom down, false moves its top up. The background is then filled, the layout is
     * drawn vertically centered, and the same, possibly enlarged, rectangle is returned.
     */
    private RectF drawText(Canvas canvas, String text, RectF rectText, int textColor, int bgColor, boolean growUp) {
        float scale = this.getResources().getDisplayMetrics().density;
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(textColor);
        tp.setTextSize((int)(20.0F * scale));
        tp.setTypeface(
                FontUtils.loadTypeface(this.context, "fonts/Chunkfive.otf"));
        int textwidth = (int)(rectText.width() - 10.0F);
        StaticLayout layout = new StaticLayout(text, tp, textwidth, Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        int h = layout.getHeight();
        // Example: a 50px-high rectangle with an 80px layout gives dy 30, so the top caption
        // extends 30px into the image or the bottom caption extends 30px upward.
        if(h > rectText.height()) {
            float dy = h - rectText.height();
            if(growUp) {
                rectText.set(rectText.left, rectText.top, rectText.right, rectText.bottom + dy);
            } else {
                rectText.set(rectText.left, rectText.top - dy, rectText.right, rectText.bottom);
            }
        }

        Paint textRect = new Paint();
        textRect.setStyle(Style.FILL);
        textRect.setColor(bgColor);
        canvas.drawRect(rectText, textRect);
        canvas.save();
        // Integer division of h; the save and restore keep this translation from affecting later
        // drawing.
        canvas.translate(rectText.left, rectText.centerY() - h / 2);
        layout.draw(canvas);
        canvas.restore();
        return rectText;
    }

    /**
     * Aspect-fit of rectImg into rectBox, centered. Example: 100x200 into 400x400 gives h 800,
     * which is over 400, so h becomes 400 and w 200, and the result is offset to left 100. A null
     * rectImg returns null.
     */
    private RectF fitRect(RectF rectImg, RectF rectBox) {
        RectF bounds = null;
        if(rectImg != null) {
            float heightImg = rectImg.height() / rectImg.width();
            float w = rectBox.width();
            float h = w * heightImg;
            if(h > rectBox.height()) {
                float heightBox = rectImg.width() / rectImg.height();
                h = rectBox.height();
                w = h * heightBox;
            }

            bounds = new RectF(0.0F, 0.0F, w, h);
            bounds.offsetTo(rectBox.centerX() - bounds.centerX(), rectBox.centerY() - bounds.centerY());
        }

        return bounds;
    }

    /**
     * Styles 1 and 2 overlay 12%-of-image-height bands inside the picture with a transparent
     * background and white or black text. Styles 3 and 4 fit the image into the middle 76% of the
     * view height and place solid bands above and below it: black text on white, or white on
     * black.
     */
    private void drawMeme(Canvas canvas, Bitmap img, String topText, String bottomText, int position) {
        if(img != null) {
            RectF bounds = null;
            RectF topRect = null;
            RectF bottomRect = null;
            RectF fitRect = new RectF(0.0F, 0.0F, img.getWidth(), img.getHeight());
            RectF targetRect = new RectF(0.0F, 0.0F, this.getWidth(), this.getHeight());
            bounds = this.fitRect(fitRect, targetRect);
            int topColor = Color.WHITE;
            int botColor = Color.BLACK;
            switch(position) {
                case 1:
                    topColor = Color.WHITE;
                    botColor = Color.TRANSPARENT;
                    topRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.top + 0.12F * bounds.height());
                    bottomRect = new RectF(bounds.left, bounds.bottom - 0.12F * bounds.height(), bounds.right, bounds.bottom);
                    break;
                case 2:
                    topColor = Color.BLACK;
                    botColor = Color.TRANSPARENT;
                    topRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.top + 0.12F * bounds.height());
                    bottomRect = new RectF(bounds.left, bounds.bottom - 0.12F * bounds.height(), bounds.right, bounds.bottom);
                    break;
                case 3:
                    topColor = Color.BLACK;
                    botColor = Color.WHITE;
                    // Example: a 1000px-high view gives a target from 120 to 880; if the image
                    // fills all 760px, each band is 91.2px, so the top band spans 28.8 to 120.
                    targetRect = new RectF(0.0F, 0.12F * this.getHeight(), this.getWidth(), 0.88F * this.getHeight());
                    bounds = this.fitRect(fitRect, targetRect);
                    topRect = new RectF(bounds.left, bounds.top - 0.12F * bounds.height(), bounds.right, bounds.top);
                    bottomRect = new RectF(bounds.left, bounds.bottom, bounds.right, bounds.bottom + 0.12F * bounds.height());
                    break;
                case 4:
                    topColor = Color.WHITE;
                    botColor = Color.BLACK;
                    targetRect = new RectF(0.0F, 0.12F * this.getHeight(), this.getWidth(), 0.88F * this.getHeight());
                    bounds = this.fitRect(fitRect, targetRect);
                    topRect = new RectF(bounds.left, bounds.top - 0.12F * bounds.height(), bounds.right, bounds.top);
                    bottomRect = new RectF(bounds.left, bounds.bottom, bounds.right, bounds.bottom + 0.12F * bounds.height());
            }

            // A null source rectangle draws the whole bitmap scaled into bounds.
            canvas.drawBitmap(img, null, bounds, null);
            // An empty or null caption is not drawn, but its unenlarged rectangle still joins the
            // crop union below.
            if(topText != null && topText.length() > 0) {
                topRect = this.drawText(canvas, topText, topRect, topColor, botColor, true);
            }

            if(bottomText != null && bottomText.length() > 0) {
                bottomRect = this.drawText(canvas, bottomText, bottomRect, topColor, botColor, false);
            }

            // Union of image and caption areas, used to crop the final bitmap
            Path tmpPath = new Path();
            tmpPath.addRect(bounds, Direction.CW);
            tmpPath.addRect(topRect, Direction.CW);
            tmpPath.addRect(bottomRect, Direction.CW);
            // The copy only provides a RectF for computeBounds, which overwrites it with the
            // path's exact bounds.
            this.bounds = new RectF(bounds);
            tmpPath.computeBounds(this.bounds, true);
        }

    }

    @Override
    public Object findItemAt(StickerAction touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();

        for(int i = this.stickers.size() - 1; i >= 0; --i) {
            Object obj = this.stickers.get(i);
            if(obj instanceof Sticker) {
                Sticker sticker = (Sticker)obj;
                if(sticker.containsPoint(x, y)) {
                    return obj;
                }
            }
        }

        return null;
    }

    @SuppressLint("NewApi")
    void initPaints() {
        this.screenWidth = this.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        this.strokePaint = new Paint();
        this.strokePaint.setColor(this.strokeColor);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Style.FILL);
        this.strokePaint.setStrokeJoin(Join.ROUND);
        this.strokePaint.setStrokeCap(Cap.ROUND);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Style.FILL);
        this.fillPaint.setColor(Color.BLACK);
        if(VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        if(VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * The fill flag is not used; invalidate schedules onDraw with the new texture.
     */
    public void setTexture(Bitmap tex, boolean fill) {
        this.textureBitmap = tex;
        this.invalidate();
    }

    @Override
    public void moveToTop(Object sticker, StickerAction touchPoint) {
        this.touchPoint.set(touchPoint);
        if(sticker != null) {
            stickers.remove(sticker);
            stickers.add(sticker);
        }

        this.invalidate();
    }

    @Override
    public void fillItemState(Object sticker, ImageSticker.ItemInfoListener renderer) {
        if(sticker instanceof Sticker) {
            Sticker s = (Sticker)sticker;
            renderer.set(s.getCenterX(), s.getCenterY(), (this.flags & 2) == 0, (s.getScaleX() + s.getScaleY()) / 2.0F, (this.flags & 2) != 0, s.getScaleX(), s.getScaleY(), (this.flags & 1) != 0, s.getAngle());
        }

    }

    public void setCaptions(String topText, String bottomText) {
        this.topText = topText;
        this.bottomText = bottomText;
        this.invalidate();
    }

    @Override
    public boolean applyItemInfo(Object sticker, ImageSticker.ItemInfoListener renderer, StickerAction touchPoint) {
        this.touchPoint.set(touchPoint);
        boolean result = false;
        if(sticker instanceof Sticker) {
            Sticker s = (Sticker)sticker;
            if(s.applyTransform(renderer)) {
                result = true;
            }

            if(result) {
                this.invalidate();
            }
        }

        return result;
    }

    /**
     * Only StickerControl objects are forwarded.
     */
    public void onControlTouch(Object obj, StickerAction touchPoint) {
        if(obj instanceof StickerControl) {
            this.actionListener.onControlTouch((StickerControl)obj, touchPoint);
        }

    }

    @Override
    public void onItemTapped(Object sticker, StickerAction touchPoint) {
        float x = touchPoint.getX();
        float y = touchPoint.getY();
        boolean callTap = true;

        for(int i = this.stickers.size() - 1; i >= 0; --i) {
            Object s = this.stickers.get(i);
            if(s instanceof Sticker) {
                Sticker st = (Sticker)s;
                if(st.isSelectHit(x, y)) {
                    this.actionListener.onStickerSelect(s, true);
                    callTap = false;
                    break;
                }

                if(st.isEditHit(x, y)) {
                    this.actionListener.onStickerEdit(s, true);
                    callTap = false;
                    break;
                }
            }
        }

        if(callTap) {
            this.actionListener.onStickerTouch(sticker, touchPoint);
        }

    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    /**
     * Renders the whole view, background included, clamps the recorded bounds to the view, then
     * crops. Example: bounds (-5, 20, 410, 380) in a 400x400 view become (0, 20, 400, 380), giving
     * a 400x360 crop at (0, 20); casts truncate fractions.
     */
    public Bitmap getFinalBitmap() {
        Bitmap result = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        this.draw(canvas);
        RectF useBounds = new RectF(this.bounds);
        useBounds.set(this.bounds.left > 0.0F?this.bounds.left:0.0F, this.bounds.top > 0.0F?this.bounds.top:0.0F, this.bounds.right < (float)this.getWidth()?this.bounds.right:(float)this.getWidth(), this.bounds.bottom < (float)this.getHeight()?this.bounds.bottom:(float)this.getHeight());
        result = Bitmap.createBitmap(result, (int)useBounds.left, (int)useBounds.top, (int)useBounds.width(), (int)useBounds.height());
        return result;
    }

    public ArrayList<Object> getImages() {
        return stickers;
    }

    public Bitmap getTextureBitmap() {
        // Same full-view snapshot as getFinalBitmap, without cropping.
        Bitmap result = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        this.draw(canvas);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The meme is drawn first, so anything ImageView draws in super.onDraw appears over it.
        if(this.textureBitmap != null) {
            this.drawMeme(canvas, this.textureBitmap, this.topText, this.bottomText, this.styleIndex);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=0, height=0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(300, widthSize);
        } else {
            //Be whatever you want
            width = 300;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(width, heightSize);
        } else {
            //Be whatever you want
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchHandler.onTouchEvent(event);
    }

    public void setOnActionListener(StickerViewMeme.ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * No invalidate here; the new style appears on the next redraw.
     */
    public void setStyleIndex(int index) {
        this.styleIndex = index;
    }
    /**
     * Sets strokePaint's color, replacing the white given by initPaints.
     */
    public void setShareStickerColor(int color) {
        strokePaint.setColor(color);
    }

    /**
     * Receives sticker taps and control touches; onItemTapped and onControlTouch call it without a
     * null check.
     */
    public interface ActionListener {
        void onStickerSelect(Object sticker, boolean flag);

        void onStickerEdit(Object sticker, boolean flag);

        void onStickerTouch(Object sticker, StickerAction touchPoint);

        void onControlTouch(StickerControl control, StickerAction touchPoint);
    }
}
