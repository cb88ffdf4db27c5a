package com.km.cutpaste.stickerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a texture background, the objects in images, and freehand brush strokes. Touches go to the
 * stroke code in draw mode and to the gesture handler otherwise.
 */
public class StickerViewFreeCollage extends View
  implements StickerGestureHandler.StickerListener
{
    private Bitmap bitmap;
    Context context;
    private boolean drawTouchPoints = false;
  
    public Paint brushPaint;
    private int brushSize = 10;
    private int drawColor = -1;
    private float lastX;
    private float lastY;
    public ArrayList<BrushStroke> strokes;
    public Path currentPath;
    private boolean freeHandDrawMode;

    /**
     * Bits 0x1 and 0x2 are read in fillItemState. The value 1 sets only 0x1.
     */
    private int editFlags = 1;
    private ArrayList<Object> images = new ArrayList();
    
    private StickerViewFreeCollage.OnTapListener tapListener;
    
    private Paint touchPaint = new Paint();
    private Bitmap texture;
    private Bitmap frame;
    private StickerGestureHandler touchHandler = new StickerGestureHandler(this);
    private StickerGestureHandler.StickerAction touchState = new StickerGestureHandler.StickerAction();
    public RectF textureBounds = new RectF();
    private ArrayList<BrushStroke> undoneStrokes;
  
    public StickerViewFreeCollage(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, 0);
        this.context=paramContext;
    }

    public StickerViewFreeCollage(Context paramContext)
    {
        this(paramContext, null);
        this.context=paramContext;
    }
    

    public StickerViewFreeCollage(Context arg1, AttributeSet arg2, int arg3)
    {
        super(arg1, arg2, arg3);
        this.context=arg1;
        this.brushPaint = new Paint();
        this.brushPaint.setStrokeWidth((float)this.brushSize);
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
    
    private void drawTouchPoints(Canvas paramCanvas)
    {
        if (this.touchState.isDown())
        {
            this.touchPaint.setColor(-16711936);
            this.touchPaint.setStrokeWidth(1.0F);
            this.touchPaint.setStyle(Paint.Style.STROKE);
            this.touchPaint.setAntiAlias(true);
            float[] arrayOfFloat1 = this.touchState.getXs();
            float[] arrayOfFloat2 = this.touchState.getYs();
            float[] arrayOfFloat3 = this.touchState.getSizes();
            // At most two touch points are drawn. The radius is touch size times 40, so a size
            // of 0.5 gives 20 px.
            int i = Math.min(this.touchState.getPointerCount(), 2);
            for (int j = 0; j < i; j++)
              paramCanvas.drawCircle(arrayOfFloat1[j], arrayOfFloat2[j], arrayOfFloat3[j] * 20.0F * 2.0F, this.touchPaint);
            if (i == 2)
            {
              this.touchPaint.setStrokeWidth(2.0F);
              paramCanvas.drawLine(arrayOfFloat1[0], arrayOfFloat2[0], arrayOfFloat1[1], arrayOfFloat2[1], this.touchPaint);
            }
        }
    }
    
    /**
     * Copies the paint so later colour or size changes leave the finished stroke unchanged. A
     * fresh Path is needed because beginStroke resets currentPath, which would clear the stored
     * stroke.
     */
    private void finishStroke(MotionEvent paramMotionEvent)
    {
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.strokes.add(new BrushStroke(this.currentPath, this.brushSize, this.drawColor, new Paint(this.brushPaint)));
        this.currentPath = new Path();
    }

    private void continueStroke(MotionEvent paramMotionEvent)
    {
        // Curves to the midpoint, with the previous point as the control point. From (0,0) to a
        // touch at (10,4), the curve ends at (5,2).
        this.currentPath.quadTo(this.lastX, this.lastY, (paramMotionEvent.getX() + this.lastX) / 2.0F, (paramMotionEvent.getY() + this.lastY) / 2.0F);
        this.lastX = paramMotionEvent.getX();
        this.lastY = paramMotionEvent.getY();
    }

    private void beginStroke(MotionEvent paramMotionEvent)
    {
        this.currentPath.reset();
        this.currentPath.moveTo(paramMotionEvent.getX(), paramMotionEvent.getY());
        this.lastX = paramMotionEvent.getX();
        this.lastY = paramMotionEvent.getY();
    }
    
    /**
     * Searches from the end of the list, which holds the topmost object.
     */
    @Override
    public Object findItemAt(StickerGestureHandler.StickerAction paramStickerAction)
    {
        Object localObject1 = null;

        float f1 = paramStickerAction.getX();
        float f2 = paramStickerAction.getY();
        int i = this.images.size();
        // item and bitmap stickers are hit-tested before image stickers
        for (int j = i - 1; j >= 0; j--)
        {
            Object localObject2 = this.images.get(j);
            if (((localObject2 instanceof ImageItem)) && (((ImageItem)localObject2).containsPoint(f1, f2)))
            {
              return localObject2;
            }
            if(localObject2 instanceof BitmapSticker && ((BitmapSticker)localObject2).containsPoint(f1, f2)){
                return localObject2;
            }
        }
        for (int k = i - 1; k >= 0; k--)
        {
            Object localObject3 = this.images.get(k);
            if(((localObject3 instanceof ImageSticker)) && (((ImageSticker)localObject3).containsPoint(f1, f2)))
            {
                   localObject1 = localObject3;
                  return localObject1;
            }
        }
        return localObject1;
    }
    
    /**
     * Assumes images is not empty; an empty list throws IndexOutOfBoundsException. Only a top
     * ImageSticker is fitted, and a null rect selects the fit without bounds.
     */
    public void fitTopTextItem(Context paramContext, RectF paramRectF)
    {
        Resources localResources = paramContext.getResources();
        int i = this.images.size();
        if (paramRectF == null)
        {
            if ((this.images.get(i - 1) instanceof ImageSticker))
                ((ImageSticker)this.images.get(i - 1)).fit(localResources);
        }
        else if ((this.images.get(i - 1) instanceof ImageSticker))
        {
            ((ImageSticker)this.images.get(i - 1)).fit(localResources, paramRectF);
        }
    }
    
    /**
     * If paramBoolean is false, it colours the first BitmapSticker that is selected or is last in
     * the list. If true,
     * it colours the top element if it is a BitmapSticker. With true, an empty list throws.
     */
    public void applyColorToLayer(Context paramContext, boolean paramBoolean, int[] paramArrayOfInt)
    {
        Resources localResources = paramContext.getResources();
        int i = this.images.size();
        int j;
        if (!paramBoolean) {
          for (j = 0; j < this.images.size(); j++) {
            if ((this.images.get(j) instanceof BitmapSticker)){
                if(((BitmapSticker)this.images.get(j)).isSelected() || this.images.size()==j+1){
                    BitmapSticker s=(BitmapSticker)this.images.get(j);
                    s.applyEffect(localResources,paramArrayOfInt);
                    break;
                }
            }
          }
        }
        else
            if ((this.images.get(i - 1) instanceof BitmapSticker)){
              BitmapSticker s=(BitmapSticker)this.images.get(i - 1);
               s.applyEffect(localResources, paramArrayOfInt);
            }
    }
  
    /**
     * Colours the top element only if it is an ImageItem. An empty list throws.
     */
    public void applyColorToTop(Context paramContext, int[] paramArrayOfInt)
    {
      Resources localResources = paramContext.getResources();
      int i = this.images.size();
        if ((this.images.get(i - 1) instanceof ImageItem)){
          ImageItem s=(ImageItem)this.images.get(i - 1);
           s.applyEffect(localResources, paramArrayOfInt);
        }
    }
  
    public void addImage(Object paramObject)
    {
        this.images.add(paramObject);
    }
  
    /**
     * Removing and re-adding moves the object to the end, which is drawn last and hit-tested
     * first.
     */
    @Override
    public void moveToTop(Object paramObject, StickerGestureHandler.StickerAction paramStickerAction)
    {
        this.touchState.set(paramStickerAction);
        if (paramObject != null)
        {
            this.images.remove(paramObject);
            this.images.add(paramObject);
        }
        invalidate();
    }
  
    @Override
    public void fillItemState(Object paramObject, ImageSticker.ItemInfoListener paramItemInfoListener)
    {
        if ((paramObject instanceof ImageItem))
        {
            ImageItem localImageItem = (ImageItem)paramObject;
            // The uniform scale is the mean of the X and Y scales, so 1 and 0.5 give 0.75.
            paramItemInfoListener.set(localImageItem.getCenterX(), localImageItem.getCenterY(), (0x2 & this.editFlags) == 0, (localImageItem.getScaleX() + localImageItem.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, localImageItem.getScaleX(), localImageItem.getScaleY(), (0x1 & this.editFlags) != 0, localImageItem.getAngle());
        }
        else if (paramObject instanceof BitmapSticker){
            BitmapSticker localImageSticker = (BitmapSticker)paramObject;
            paramItemInfoListener.set(localImageSticker.getCenterX(), localImageSticker.getCenterY(), (0x2 & this.editFlags) == 0, (localImageSticker.getScaleX() + localImageSticker.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, localImageSticker.getScaleX(), localImageSticker.getScaleY(), (0x1 & this.editFlags) != 0, localImageSticker.getAngle());
        }
        else
        {
            // Any other object is cast to ImageSticker, so an unlisted type throws
            // ClassCastException.
            ImageSticker localImageSticker = (ImageSticker)paramObject;
            paramItemInfoListener.set(localImageSticker.getCenterX(), localImageSticker.getCenterY(), (0x2 & this.editFlags) == 0, (localImageSticker.getScaleX() + localImageSticker.getScaleY()) / 2.0F, (0x2 & this.editFlags) != 0, localImageSticker.getScaleX(), localImageSticker.getScaleY(), (0x1 & this.editFlags) != 0, localImageSticker.getAngle());
        }
    }
    
    public boolean hasTextOrSticker()
    {
       boolean flag = false;
        for (Object localObject : this.images)
        {
            if ((localObject instanceof ImageSticker) || (localObject instanceof BitmapSticker)){
                flag = true;
                break;
            }
        }
        return flag;
    }
  
    @Override
    public boolean applyItemInfo(Object item, ImageSticker.ItemInfoListener itemInfoListener, StickerGestureHandler.StickerAction action)
    {
        boolean flag = false;
        this.touchState.set(action);
        Object localObject = item;
        // Any object that is neither a BitmapSticker nor an ImageSticker is cast to ImageItem.
        if ((localObject instanceof BitmapSticker))
            flag = ((BitmapSticker)localObject).applyState(itemInfoListener);
        else if ((localObject instanceof ImageSticker))
            flag = ((ImageSticker)localObject).applyState(itemInfoListener);
        else
            flag = ((ImageItem)localObject).applyState(itemInfoListener);
        if (flag)
            invalidate();
        return flag;
    }
    
    /**
     * Undone strokes are kept for redoStroke. Drawing a new stroke does not clear them.
     */
    public void undoStroke()
    {
        if (this.strokes.size() > 0)
        {
            int i = this.strokes.size();
            this.undoneStrokes.add(this.strokes.remove(i - 1));
            invalidate();
        }
    }
  
    public void removeImage(Object paramObject)
    {
      this.images.remove(paramObject);
      invalidate();
    }
  
    @Override
    public void onItemTapped(Object item, StickerGestureHandler.StickerAction stickerAction)
    {
        // setOnTapListener must be called first, or this throws NullPointerException.
        StickerViewFreeCollage.this.tapListener.onTap(item, stickerAction);
    }
    
    public void redoStroke()
    {
        if (this.undoneStrokes.size() > 0)
        {
            int i = this.undoneStrokes.size();
            this.strokes.add(this.undoneStrokes.remove(i - 1));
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
  
    public ArrayList<Object> getImages()
    {
      return this.images;
    }
  
    public Bitmap getTexture()
    {
      return this.texture;
    }
    
    @Override
    protected void onDraw(Canvas paramCanvas)
    {
        super.onDraw(paramCanvas);
        // The texture is used only when there is no bitmap. It is drawn stretched over the whole
        // view. f3 is the texture height scaled to the view width, so a 200x100 texture on a
        // 400-wide view gives 200.
        if ((this.bitmap == null) && (this.texture != null))
        {
            float f1 = 1.0F * this.texture.getWidth();
            float f2 = f1 / (float)this.texture.getHeight() * 1.0F;
            float f3 = getWidth() * 1.0F / f2;
            this.textureBounds.left = 0.0F;
            this.textureBounds.right = getWidth();
            this.textureBounds.top = ((getHeight() - f3) / 2.0F);
            this.textureBounds.bottom = ((getHeight() + f3) / 2.0F);
            if (f3 > getHeight() * 1.0F)
            {
                this.textureBounds.left = ((getWidth() - getHeight() * f2) / 2.0F);
                this.textureBounds.right = ((getWidth() + getHeight() * f2) / 2.0F);
                this.textureBounds.top = 0.0F;
                this.textureBounds.bottom = getHeight();
            }
            paramCanvas.drawBitmap(this.texture, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        int i = 0;
        int j = this.images.size();
        // image stickers are drawn first, then bitmap stickers and items on top
        while (true)
        {
            if (i >= j)
            {
                int kx=0;
                while(kx<j){
                    try{
                        if(this.images.get(kx) instanceof BitmapSticker){
                              ((BitmapSticker)this.images.get(kx)).draw(paramCanvas);
                        }else if((this.images.get(kx) instanceof ImageItem)){
                              ((ImageItem)this.images.get(kx)).draw(paramCanvas);
                        }
                      }catch(Exception e){
                          Log.v("KM","Error drawing");
                     }
                    kx++;
               }
                // i is reset so that the stroke loop below starts at the first stroke.
                i = 0;
                break;
            }
            try{
                 if ((this.images.get(i) instanceof ImageSticker)){
                   ((ImageSticker)this.images.get(i)).draw(paramCanvas);
                 }
            } catch(Exception e){
                Log.v("KM","Error drawing");
             }
           i++;

        }

        while (true) {
            if (i >= this.strokes.size()) {
                // The stroke in progress is drawn last, above the finished strokes.
                paramCanvas.drawPath(this.currentPath, this.brushPaint);
                if (this.drawTouchPoints)
                    drawTouchPoints(paramCanvas);
                return;
            }
            BrushStroke localBrushStroke = (BrushStroke) this.strokes.get(i);
            paramCanvas.drawPath(localBrushStroke.getPath(), localBrushStroke.getPaint());
            i++;
        }
    }
  
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
        boolean bool=true;
        // In draw mode every event redraws the view and returns true, and the gesture handler is
        // never called.
        if(freeHandDrawMode){
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                       beginStroke(paramMotionEvent);
                        break;
                case MotionEvent.ACTION_MOVE:
                        continueStroke(paramMotionEvent);
                       break;
                case MotionEvent.ACTION_UP:
                       finishStroke(paramMotionEvent);
                       break;
                default:
                    break;
            }
        invalidate();
        }
        else bool=touchHandler.onTouchEvent(paramMotionEvent);
        return bool;
    }
  
    public void setBrushSize(int paramInt)
    {
      this.brushSize = paramInt;
      this.brushPaint.setStrokeWidth(this.brushSize);
      invalidate();
    }
  
    public void setDrawColor(int paramInt)
    {
        this.drawColor = paramInt;
        this.brushPaint.setColor(this.drawColor);
        invalidate();
    }
  
    public void setFrame(Bitmap paramBitmap)
    {
      this.frame = paramBitmap;
    }
  
    public void setFreHandDrawMode(boolean paramBoolean)
    {
      this.freeHandDrawMode = paramBoolean;
    }
    
    public void setOnTapListener(StickerViewFreeCollage.OnTapListener paramOnTapListener)
    {
      this.tapListener = paramOnTapListener;
    }

    public void setTexture(Bitmap paramBitmap)
    {
      this.texture = paramBitmap;
    }
    
    public static abstract interface OnTapListener
    {
      public abstract void onTap(Object paramObject, StickerGestureHandler.StickerAction paramStickerAction);
    }

}
