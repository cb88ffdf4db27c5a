/*
 * Draws a collage made of mixed items (ImageSticker, BitmapSticker and ImageItem) kept in one
 * Object list, over an optional stretched texture, with freehand brush strokes on top that support
 * undo and redo. Touch input goes to stroke drawing while free-hand mode is on. Otherwise it goes
 * to a StickerGestureHandler, which calls back through the StickerListener methods to hit-test,
 * raise, read and transform items and to report taps. List position is the z-order: moveToTop
 * moves an item to the end, and both drawing and hit-testing treat later items as higher.
 * ImageStickers are always painted beneath the other two kinds, whatever their position.
 */
package com.km.cutpaste.stickerview;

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

import java.util.ArrayList;

public class StickerViewFreeCollage extends View
  implements StickerGestureHandler.StickerListener
{
    private Bitmap bitmap;
    Context context;
    private boolean drawTouchPoints = false;
  
    public Paint brushPaint;
    private int brushSize = 10;
    private int drawColor = Color.WHITE;
    private float lastX;
    private float lastY;
    /**
     * Finished strokes, drawn in list order after all items; undo and redo move entries between
     * this list and undoneStrokes.
     */
    public ArrayList<BrushStroke> strokes;
    /**
     * The stroke in progress, drawn last with the live brushPaint; finishStroke swaps in a fresh
     * Path so a stored stroke keeps its own.
     */
    public Path currentPath;
    private boolean freeHandDrawMode;

    /**
     * Bits 0x1 and 0x2 are read in fillItemState. The value 1 sets only 0x1.
     */
    private int editFlags = 1;
    /**
     * Drawing and hit-testing skip objects of other types, but fillItemState and applyItemInfo
     * cast them and throw ClassCastException.
     */
    private ArrayList<Object> images = new ArrayList();
    
    /**
     * Called without a null check, so it must be set before any item can be tapped.
     */
    private StickerViewFreeCollage.OnTapListener tapListener;
    
    private Paint touchPaint = new Paint();
    private Bitmap texture;
    private Bitmap frame;
    /**
     * This view is the handler's StickerListener, so the handler reaches the items only through
     * the overridden callbacks below.
     */
    private StickerGestureHandler touchHandler = new StickerGestureHandler(this);
    /**
     * Holds the latest gesture state copied in moveToTop and applyItemInfo; drawTouchPoints reads
     * it.
     */
    private StickerGestureHandler.StickerAction touchState = new StickerGestureHandler.StickerAction();
    /**
     * Filled by onDraw with the aspect-preserving rectangle of the texture, although the texture
     * itself is drawn stretched over the whole view.
     */
    public RectF textureBounds = new RectF();
    /**
     * Redo stack; it is not cleared when a new stroke finishes, so redo after fresh drawing puts
     * older undone strokes back on top.
     */
    private ArrayList<BrushStroke> undoneStrokes;
  
    public StickerViewFreeCollage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context=context;
    }

    public StickerViewFreeCollage(Context context)
    {
        this(context, null);
        this.context=context;
    }
    

    /**
     * Every constructor ends here; the brush is set up as an anti-aliased stroke with round joins
     * and caps in the current size and colour.
     */
    public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context=context;
        this.brushPaint = new Paint();
        this.brushPaint.setStrokeWidth(this.brushSize);
        this.brushPaint.setAntiAlias(true);
        this.brushPaint.setDither(true);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setColor(this.drawColor);
        this.currentPath = new Path();
        this.strokes = new ArrayList();
        this.undoneStrokes = new ArrayList();
    }
    
    /**
     * Debug overlay that draws circles at the touch points and a line between them, only while a
     * touch is down.
     */
    private void drawTouchPoints(Canvas canvas)
    {
        if (this.touchState.isDown())
        {
            this.touchPaint.setColor(Color.GREEN);
            this.touchPaint.setStrokeWidth(1.0F);
            this.touchPaint.setStyle(Paint.Style.STROKE);
            this.touchPaint.setAntiAlias(true);
            float[] xs = this.touchState.getXs();
            float[] ys = this.touchState.getYs();
            float[] sizes = this.touchState.getSizes();
            // At most two touch points are drawn. The radius is touch size times 40, so a size
            // of 0.5 gives 20 px.
            int count = Math.min(this.touchState.getPointerCount(), 2);
            for (int j = 0; j < count; j++)
              canvas.drawCircle(xs[j], ys[j], sizes[j] * 20.0F * 2.0F, this.touchPaint);
            if (count == 2)
            {
              this.touchPaint.setStrokeWidth(2.0F);
              canvas.drawLine(xs[0], ys[0], xs[1], ys[1], this.touchPaint);
            }
        }
    }
    
    /**
     * The closing segment goes to the last recorded point, not to the UP event's position. The
     * paint is copied so later brush size or colour changes leave stored strokes unchanged.
     */
    private void finishStroke(MotionEvent event)
    {
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.strokes.add(new BrushStroke(this.currentPath, this.brushSize, this.drawColor, new Paint(this.brushPaint)));
        this.currentPath = new Path();
    }

    /**
     * Smooths the stroke with a quadratic curve whose control point is the previous point and
     * whose end is the midpoint. Example: last (0,0) and event (10,20) give a curve to (5,10).
     */
    private void continueStroke(MotionEvent event)
    {
        this.currentPath.quadTo(this.lastX, this.lastY, (event.getX() + this.lastX) / 2.0F, (event.getY() + this.lastY) / 2.0F);
        this.lastX = event.getX();
        this.lastY = event.getY();
    }

    /**
     * reset clears any leftover path before the new stroke starts at the touch position.
     */
    private void beginStroke(MotionEvent event)
    {
        this.currentPath.reset();
        this.currentPath.moveTo(event.getX(), event.getY());
        this.lastX = event.getX();
        this.lastY = event.getY();
    }
    
    /**
     * Both passes scan from the end of the list, so the topmost matching item wins; returns null
     * when no item contains the point.
     */
    @Override
    public Object findItemAt(StickerGestureHandler.StickerAction action)
    {
        float x = action.getX();
        float y = action.getY();
        int count = this.images.size();
        // item and bitmap stickers are hit-tested before image stickers
        for (int j = count - 1; j >= 0; j--)
        {
            Object item = this.images.get(j);
            if (((item instanceof ImageItem)) && (((ImageItem)item).containsPoint(x, y)))
            {
              return item;
            }
            if(item instanceof BitmapSticker && ((BitmapSticker)item).containsPoint(x, y)){
                return item;
            }
        }
        for (int k = count - 1; k >= 0; k--)
        {
            Object item = this.images.get(k);
            if(((item instanceof ImageSticker)) && (((ImageSticker)item).containsPoint(x, y)))
            {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Acts only on the last item, and only if it is an ImageSticker. A null rect uses the
     * one-argument fit. An empty list throws IndexOutOfBoundsException.
     */
    public void fitTopTextItem(Context context, RectF rect)
    {
        Resources resources = context.getResources();
        int count = this.images.size();
        if (rect == null)
        {
            if ((this.images.get(count - 1) instanceof ImageSticker))
                ((ImageSticker)this.images.get(count - 1)).fit(resources);
        }
        else if ((this.images.get(count - 1) instanceof ImageSticker))
        {
            ((ImageSticker)this.images.get(count - 1)).fit(resources, rect);
        }
    }
    
    /**
     * If isLastObject is false, it colours the first BitmapSticker that is selected or is last in
     * the list. If true,
     * it colours the top element if it is a BitmapSticker. With true, an empty list throws.
     */
    public void applyColorToLayer(Context context, boolean isLastObject, int[] origin)
    {
        Resources resources = context.getResources();
        int count = this.images.size();
        int j;
        if (!isLastObject) {
          for (j = 0; j < this.images.size(); j++) {
            if ((this.images.get(j) instanceof BitmapSticker)){
                // Examples: [unselected bitmap A, selected bitmap B] colours B; [selected bitmap
                // A, ImageSticker B] colours A; [unselected bitmap A, ImageSticker B] changes
                // nothing.
                if(((BitmapSticker)this.images.get(j)).isSelected() || this.images.size()==j+1){
                    BitmapSticker s=(BitmapSticker)this.images.get(j);
                    s.applyEffect(resources,origin);
                    break;
                }
            }
          }
        }
        else
            if ((this.images.get(count - 1) instanceof BitmapSticker)){
              BitmapSticker s=(BitmapSticker)this.images.get(count - 1);
               s.applyEffect(resources, origin);
            }
    }
  
    /**
     * Colours the last item only if it is an ImageItem; an empty list throws
     * IndexOutOfBoundsException.
     */
    public void applyColorToTop(Context context, int[] origin)
    {
      Resources resources = context.getResources();
      int count = this.images.size();
        if ((this.images.get(count - 1) instanceof ImageItem)){
          ImageItem s=(ImageItem)this.images.get(count - 1);
           s.applyEffect(resources, origin);
        }
    }
  
    /**
     * Appends on top without invalidating, so the new item appears at the next redraw.
     */
    public void addImage(Object item)
    {
        this.images.add(item);
    }
  
    /**
     * A null item only refreshes touchState and redraws. Otherwise remove followed by add moves
     * the item to the end, making it topmost for hit-testing and, within its kind, for drawing.
     */
    @Override
    public void moveToTop(Object item, StickerGestureHandler.StickerAction action)
    {
        this.touchState.set(action);
        if (item != null)
        {
            this.images.remove(item);
            this.images.add(item);
        }
        invalidate();
    }
  
    /**
     * The third and fifth arguments are opposites driven by bit 0x2 and the eighth follows bit
     * 0x1, so the default editFlags of 1 gives true, false and true. Any object that is neither an
     * ImageItem nor a BitmapSticker is cast to ImageSticker.
     */
    @Override
    public void fillItemState(Object item, ImageSticker.ItemInfoListener state)
    {
        if ((item instanceof ImageItem))
        {
            ImageItem imageItem = (ImageItem)item;
            // The uniform scale is the mean of the X and Y scales, so 1 and 0.5 give 0.75.
            state.set(imageItem.getCenterX(), imageItem.getCenterY(), (0x2 & this.editFlags) == 0, (imageItem.getScaleX() + imageItem.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, imageItem.getScaleX(), imageItem.getScaleY(), (0x1 & this.editFlags) != 0, imageItem.getAngle());
        }
        else if (item instanceof BitmapSticker){
            BitmapSticker sticker = (BitmapSticker)item;
            state.set(sticker.getCenterX(), sticker.getCenterY(), (0x2 & this.editFlags) == 0, (sticker.getScaleX() + sticker.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, sticker.getScaleX(), sticker.getScaleY(), (0x1 & this.editFlags) != 0, sticker.getAngle());
        }
        else
        {
            ImageSticker sticker = (ImageSticker)item;
            state.set(sticker.getCenterX(), sticker.getCenterY(), (0x2 & this.editFlags) == 0, (sticker.getScaleX() + sticker.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, sticker.getScaleX(), sticker.getScaleY(), (0x1 & this.editFlags) != 0, sticker.getAngle());
        }
    }
    
    /**
     * True if any ImageSticker or BitmapSticker is present; a list holding only ImageItems, or an
     * empty list, gives false.
     */
    public boolean hasTextOrSticker()
    {
       boolean flag = false;
        for (Object item : this.images)
        {
            if ((item instanceof ImageSticker) || (item instanceof BitmapSticker)){
                flag = true;
                break;
            }
        }
        return flag;
    }
  
    /**
     * Redraws only when the item accepted the new state, and returns that result to the gesture
     * handler.
     */
    @Override
    public boolean applyItemInfo(Object item, ImageSticker.ItemInfoListener itemInfoListener, StickerGestureHandler.StickerAction action)
    {
        boolean flag = false;
        this.touchState.set(action);
        if ((item instanceof BitmapSticker))
            flag = ((BitmapSticker)item).applyState(itemInfoListener);
        else if ((item instanceof ImageSticker))
            flag = ((ImageSticker)item).applyState(itemInfoListener);
        else
            flag = ((ImageItem)item).applyState(itemInfoListener);
        if (flag)
            invalidate();
        return flag;
    }
    
    /**
     * Moves the newest stroke onto the redo stack; does nothing when there are no strokes.
     */
    public void undoStroke()
    {
        if (this.strokes.size() > 0)
        {
            this.undoneStrokes.add(this.strokes.remove(this.strokes.size() - 1));
            invalidate();
        }
    }
  
    public void removeImage(Object item)
    {
      this.images.remove(item);
      invalidate();
    }
  
    @Override
    public void onItemTapped(Object item, StickerGestureHandler.StickerAction stickerAction)
    {
        StickerViewFreeCollage.this.tapListener.onTap(item, stickerAction);
    }
    
    public void redoStroke()
    {
        if (this.undoneStrokes.size() > 0)
        {
            this.strokes.add(this.undoneStrokes.remove(this.undoneStrokes.size() - 1));
            invalidate();
        }
    }
  
    public Bitmap getBitmap()
    {
      return this.bitmap;
    }
  
    public Bitmap getFrame()
    {
      return this.frame;
    }
  
    /**
     * Returns the live list, so changes made by a caller change what is drawn and hit-tested.
     */
    public ArrayList<Object> getImages()
    {
      return this.images;
    }
  
    public Bitmap getTexture()
    {
      return this.texture;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The texture is used only when there is no bitmap. It is drawn stretched over the whole
        // view. fittedHeight is the texture height scaled to the view width, so a 200x100 texture on a
        // 400-wide view gives 200.
        if ((this.bitmap == null) && (this.texture != null))
        {
            float textureWidth = 1.0F * this.texture.getWidth();
            float aspect = textureWidth / this.texture.getHeight() * 1.0F;
            float fittedHeight = getWidth() * 1.0F / aspect;
            this.textureBounds.left = 0.0F;
            this.textureBounds.right = getWidth();
            this.textureBounds.top = ((getHeight() - fittedHeight) / 2.0F);
            this.textureBounds.bottom = ((getHeight() + fittedHeight) / 2.0F);
            // When the width-fitted height would overflow, the bounds fit the height instead.
            // Example: a 100x200 texture on a 400x400 view gives aspect 0.5 and fittedHeight 800,
            // so left = 100 and right = 300.
            if (fittedHeight > getHeight() * 1.0F)
            {
                this.textureBounds.left = ((getWidth() - getHeight() * aspect) / 2.0F);
                this.textureBounds.right = ((getWidth() + getHeight() * aspect) / 2.0F);
                this.textureBounds.top = 0.0F;
                this.textureBounds.bottom = getHeight();
            }
            // Drawn stretched over the whole view, whatever textureBounds holds.
            canvas.drawBitmap(this.texture, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        int i = 0;
        int count = this.images.size();
        // image stickers are drawn first, then bitmap stickers and items on top
        while (true)
        {
            if (i >= count)
            {
                int kx=0;
                while(kx<count){
                    try{
                        if(this.images.get(kx) instanceof BitmapSticker){
                              ((BitmapSticker)this.images.get(kx)).draw(canvas);
                        }else if((this.images.get(kx) instanceof ImageItem)){
                              ((ImageItem)this.images.get(kx)).draw(canvas);
                        }
                      }catch(Exception e){
                          Log.v("KM","Error drawing");
                     }
                    kx++;
               }
                // Reset so the stroke loop below starts from the first stroke.
                i = 0;
                break;
            }
            // Each item is drawn inside its own try, so an item that throws is logged and skipped
            // while the rest still draw.
            try{
                 if ((this.images.get(i) instanceof ImageSticker)){
                   ((ImageSticker)this.images.get(i)).draw(canvas);
                 }
            } catch(Exception e){
                Log.v("KM","Error drawing");
             }
           i++;

        }

        while (true) {
            if (i >= this.strokes.size()) {
                // The in-progress path is drawn after all finished strokes, with the current brush
                // paint.
                canvas.drawPath(this.currentPath, this.brushPaint);
                if (this.drawTouchPoints)
                    drawTouchPoints(canvas);
                return;
            }
            BrushStroke stroke = this.strokes.get(i);
            canvas.drawPath(stroke.getPath(), stroke.getPaint());
            i++;
        }
    }
  
    /**
     * In free-hand mode every event is consumed and redraws the view. getAction is not masked, so
     * pointer-down and pointer-up events of extra fingers fall to the default case. Otherwise the
     * gesture handler's result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled=true;
        if(freeHandDrawMode){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                       beginStroke(event);
                        break;
                case MotionEvent.ACTION_MOVE:
                        continueStroke(event);
                       break;
                case MotionEvent.ACTION_UP:
                       finishStroke(event);
                       break;
                default:
                    break;
            }
        invalidate();
        }
        else handled=touchHandler.onTouchEvent(event);
        return handled;
    }
  
    /**
     * Changes the width of the stroke in progress and of later strokes; finished strokes keep
     * their copied paint.
     */
    public void setBrushSize(int size)
    {
      this.brushSize = size;
      this.brushPaint.setStrokeWidth(this.brushSize);
      invalidate();
    }
  
    /**
     * Like the brush size, the new colour affects only the current and later strokes.
     */
    public void setDrawColor(int color)
    {
        this.drawColor = color;
        this.brushPaint.setColor(this.drawColor);
        invalidate();
    }
  
    public void setFrame(Bitmap bitmap)
    {
      this.frame = bitmap;
    }
  
    /**
     * Switches touch routing between stroke drawing and item gestures; strokes already drawn stay
     * in place.
     */
    public void setFreHandDrawMode(boolean freeHandMode)
    {
      this.freeHandDrawMode = freeHandMode;
    }
    
    public void setOnTapListener(StickerViewFreeCollage.OnTapListener listener)
    {
      this.tapListener = listener;
    }

    /**
     * Stored without invalidating; it is used only while no bitmap is set.
     */
    public void setTexture(Bitmap texture)
    {
      this.texture = texture;
    }
    
    public static abstract interface OnTapListener
    {
      public abstract void onTap(Object item, StickerGestureHandler.StickerAction action);
    }

}
