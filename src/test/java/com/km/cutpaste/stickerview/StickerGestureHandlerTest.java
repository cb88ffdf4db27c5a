package com.km.cutpaste.stickerview;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gesture rules on the free-collage canvas: a photo (400x400 at the top of a 400x600 canvas)
 * under a 100x50 cut whose centre is at (100, 75).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerGestureHandlerTest {
    private final StickerViewFreeCollage view = new StickerViewFreeCollage(RuntimeEnvironment.getApplication());
    private final List<Object> taps = new ArrayList<>();
    private ImageSticker photo;
    private BitmapSticker cut;

    @Before
    public void setUp() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        view.layout(0, 0, 400, 600);
        photo = new ImageSticker(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), res);
        view.addImage(photo);
        // The 200x200 photo is fitted into 400x400, giving scale 2 and centre (200, 200), which
        // the later asserts rely on.
        view.fitTopTextItem(RuntimeEnvironment.getApplication(), new RectF(0, 0, 400, 400));
        cut = new BitmapSticker(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), res);
        view.addImage(cut);
        view.applyColorToLayer(RuntimeEnvironment.getApplication(), true, new int[] {50, 50});
        view.setOnTapListener((item, action) -> taps.add(item));
    }

    @Test
    public void oneFingerMovesTheCutUnderItAndATapReportsWhatIsThere() {
        // Touching the photo brings it to the top of the list, yet the cut above it is still hit first.
        tap(300, 300);
        touch(MotionEvent.ACTION_DOWN, 100, 75);
        for (int step = 1; step <= 10; step++) {
            // Ten steps of 10 pixels each carry the finger from (100, 75) to (200, 175), the same
            // amount the cut's centre must move.
            touch(MotionEvent.ACTION_MOVE, 100 + 10 * step, 75 + 10 * step);
        }
        touch(MotionEvent.ACTION_UP, 200, 175);
        assertEquals(200, cut.getCenterX(), 0.01);
        assertEquals(175, cut.getCenterY(), 0.01);
        assertEquals(200, photo.getCenterX(), 0.01);
        assertEquals(2, photo.getScaleX(), 0.01);

        // The drag was no tap; a finger that lifts where it went down is, on the cut or on nothing.
        tap(200, 175);
        tap(200, 500);
        // (200, 500) is below the photo, which ends at y 400, so that tap reports null.
        assertEquals(Arrays.asList(photo, cut, null), taps);
    }

    @Test
    public void twoFingersScaleAndTurnTheCutAndTheFingerLeftCarriesOnWithoutAJump() {
        touch(MotionEvent.ACTION_DOWN, 80, 75);
        // The pointer index goes in the action's upper bits, so this is the second finger going
        // down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 75, 120, 75);
        // The fingers turn a quarter clockwise about their midpoint and go twice as far apart.
        touch(MotionEvent.ACTION_MOVE, 100, 35, 100, 115);
        assertEquals(100, cut.getCenterX(), 0.01);
        assertEquals(75, cut.getCenterY(), 0.01);
        assertEquals(2, cut.getScaleX(), 0.01);
        assertEquals(2, cut.getScaleY(), 0.01);
        assertEquals(Math.PI / 2, cut.getAngle(), 0.01);

        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 35, 100, 115);
        // The finger left is at (100, 35). Moving it 10 right and 10 down must shift the centre
        // from (100, 75) to (110, 85) by that amount, not by its distance from the lifted finger.
        touch(MotionEvent.ACTION_MOVE, 110, 45);
        touch(MotionEvent.ACTION_UP, 110, 45);
        assertEquals(110, cut.getCenterX(), 0.01);
        assertEquals(85, cut.getCenterY(), 0.01);
        assertEquals(2, cut.getScaleX(), 0.01);

        // Two fingers make no tap. The turned cut now reaches down to y 185, where the unturned one
        // would end at 135, and a tap there finds it.
        tap(110, 180);
        assertEquals(Arrays.asList(cut), taps);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** One touch event with a finger at each (x, y) pair. */
    private void touch(int action, float... xy) {
        // Values come in x, y pairs, and a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run from 0, so each pointer's id equals its index, which the POINTER_UP index
            // shift relies on.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
