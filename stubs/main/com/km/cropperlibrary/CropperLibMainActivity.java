package com.km.cropperlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cutphotoeditor.cutpaste.util.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's cropper library's screen, written from its one caller: it shows the
 * picture of the intent's data with a crop rectangle of the asked aspect (ASPECT_WIDTH,
 * ASPECT_HEIGHT) over it. A drag inside the rectangle moves it, a drag from its lower right corner
 * resizes it; done puts that part of the picture, at the picture's own resolution, in
 * CropperResult.croppedBitmap and finishes with RESULT_OK.
 */
public class CropperLibMainActivity extends Activity {
    private Bitmap picture;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setId(R.id.cropper_done);
        done.setText(R.string.done);
        done.setBackgroundResource(getIntent().getIntExtra("background color for shape", 0));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropperResult.croppedBitmap = cropView.crop();
                setResult(RESULT_OK);
                finish();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(getIntent().getIntExtra("top bar background", Color.DKGRAY));
        bar.addView(done);
        layout.addView(bar);
        cropView = new CropView(getIntent().getIntExtra("ASPECT_WIDTH", 1), getIntent().getIntExtra("ASPECT_HEIGHT", 1));
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /** The picture fitted into the view, with the crop rectangle in view pixels. */
    private class CropView extends View {
        private final float aspect;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF shown = new RectF();
        private final RectF crop = new RectF();
        private final float handle;
        private boolean resizing;
        private float lastX;
        private float lastY;

        CropView(int aspectWidth, int aspectHeight) {
            super(CropperLibMainActivity.this);
            setId(R.id.cropper_view);
            aspect = (float) aspectWidth / aspectHeight;
            handle = 24 * getResources().getDisplayMetrics().density;
        }

        /** Fits the picture in, and the crop rectangle at four fifths of the largest that fits, centred. */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
            float pw = picture.getWidth() * scale;
            float ph = picture.getHeight() * scale;
            shown.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
            float cw = Math.min(pw, ph * aspect) * 0.8f;
            float ch = cw / aspect;
            crop.set(shown.centerX() - cw / 2, shown.centerY() - ch / 2, shown.centerX() + cw / 2, shown.centerY() + ch / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(picture, null, shown, paint);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(shown, Path.Direction.CW);
            outside.addRect(crop, Path.Direction.CW);
            paint.setColor(0x99000000);
            canvas.drawPath(outside, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
            canvas.drawRect(crop, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(crop.right, crop.bottom, handle / 2, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                resizing = Math.hypot(x - crop.right, y - crop.bottom) <= handle;
                if (!resizing && !crop.contains(x, y)) {
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (resizing) {
                    float width = Math.max(handle * 2, Math.min(x - crop.left, shown.right - crop.left));
                    width = Math.min(width, (shown.bottom - crop.top) * aspect);
                    crop.right = crop.left + width;
                    crop.bottom = crop.top + width / aspect;
                } else {
                    float dx = Math.max(shown.left - crop.left, Math.min(x - lastX, shown.right - crop.right));
                    float dy = Math.max(shown.top - crop.top, Math.min(y - lastY, shown.bottom - crop.bottom));
                    crop.offset(dx, dy);
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** The part of the picture under the rectangle, in the picture's own pixels. */
        Bitmap crop() {
            float scale = picture.getWidth() / shown.width();
            int left = Math.round((crop.left - shown.left) * scale);
            int top = Math.round((crop.top - shown.top) * scale);
            int width = Math.min(Math.round(crop.width() * scale), picture.getWidth() - left);
            int height = Math.min(Math.round(crop.height() * scale), picture.getHeight() - top);
            return Bitmap.createBitmap(picture, left, top, width, height);
        }
    }
}
