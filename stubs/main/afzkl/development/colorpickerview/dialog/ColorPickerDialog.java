package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.cutphotoeditor.cutpaste.util.R;

/**
 * Stand-in for the colour picker library's dialog, written from its callers: a dialog with a
 * saturation/brightness square, a hue strip below it and the chosen colour beside them. The
 * person touches the square and the strip; getColor() returns the colour chosen.
 */
public class ColorPickerDialog extends AlertDialog {
    private final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        setView(new PickerView(context));
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private class PickerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        PickerView(Context context) {
            super(context);
            setId(R.id.color_picker_view);
            density = context.getResources().getDisplayMetrics().density;
        }

        private float square() {
            return getWidth() - strip() * 2;
        }

        private float strip() {
            return 32 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width - (int) (16 * density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = square();
            float strip = strip();
            int hue = Color.HSVToColor(new float[] {hsv[0], 1, 1});
            Shader white = new LinearGradient(0, 0, size, 0, Color.WHITE, hue, Shader.TileMode.CLAMP);
            Shader black = new LinearGradient(0, 0, 0, size - strip, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(black, white, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, size, size - strip, paint);
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[] {i * 60 % 360, 1, 1});
            }
            paint.setShader(new LinearGradient(0, 0, size, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, size - strip * 0.8f, size, size, paint);
            paint.setShader(null);
            paint.setColor(getColor());
            canvas.drawRect(size + strip / 2, 0, getWidth(), size, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(hsv[1] * size, (1 - hsv[2]) * (size - strip), strip / 4, paint);
            canvas.drawRect(hsv[0] / 360 * size - 2, size - strip * 0.8f, hsv[0] / 360 * size + 2, size, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float size = square();
            float strip = strip();
            float x = Math.max(0, Math.min(event.getX(), size));
            if (event.getY() > size - strip) {
                hsv[0] = Math.min(x / size * 360, 359.9f);
            } else {
                hsv[1] = x / size;
                hsv[2] = 1 - Math.max(0, Math.min(event.getY(), size - strip)) / (size - strip);
            }
            invalidate();
            return true;
        }
    }
}
