/*
 * Drives AddTextScreen, whose TextArtView preview is rendered to a bitmap after each change and
 * compared with the previous render. Typing, the spacing and curve bars, and picks from the font,
 * shader, colour and style pages must each change it. Done must hand the styled view back through
 * the static AddTextScreen.textArtView, and cancel must leave it null. The helpers find views
 * inside the screen's fragment pages by fragment class and scroll list rows into view. After each
 * test forgetText resets the static, so a done in one test cannot satisfy the cancel test's null
 * check.
 */
package com.km.cutpaste.textart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextScreenTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Set by start(); the helpers below read views from it.
     */
    private AppCompatActivity screen;

    @After
    public void forgetText() {
        AddTextScreen.textArtView = null;
    }

    @Test
    public void stylesTheTypedTextAndHandsItBackOnDone() {
        start();
        // Each changed() call asserts a difference from the last render and returns the new one as
        // the next baseline.
        Bitmap last = preview();
        driver.type("editText_text", "Hello");
        last = changed(last);
        tapBar(R.id.seekbar_spacing, 0.8f);
        last = changed(last);
        driver.tap("text:Font");
        driver.tap(row(FontFragment.class, R.id.lstFonts, 0));
        last = changed(last);
        driver.tap("text:Shader");
        // The first cell of the shader grid and, below, the second cell of the colour grid are the
        // picks.
        driver.tap(((ViewGroup) page(ShaderFragment.class, R.id.gridview_color)).getChildAt(0));
        last = changed(last);
        driver.tap("text:Colour");
        driver.tap(((ViewGroup) page(ColorFragment.class, R.id.gridview_color)).getChildAt(1));
        last = changed(last);
        driver.tap("text:Style");
        driver.tap(row(TextStyleFragment.class, R.id.listView_style, 2));
        changed(last);
        // Captured before done so its identity can be compared with the static afterwards.
        TextArtView styled = screen.findViewById(R.id.textArtView);
        driver.tap("button_done");
        assertEquals(Activity.RESULT_OK, driver.finishedOf(AddTextScreen.class).resultCode);
        assertSame(styled, AddTextScreen.textArtView);
        assertEquals("Hello", styled.getText().toString());
        assertTrue(styled.getWidth() > 0 && styled.getHeight() > 0);
    }

    @Test
    public void cancelReturnsNothing() {
        start();
        driver.type("editText_text", "Hello");
        driver.tap("button_cancel");
        AppDriver.Finished finished = driver.finishedOf(AddTextScreen.class);
        assertEquals(Activity.RESULT_CANCELED, finished.resultCode);
        assertNull(finished.data);
        assertNull(AddTextScreen.textArtView);
    }

    /** The style page reports a row index: each row gives the preview that row's style, on the chosen font. */
    @Test
    public void eachStyleRowAppliesItsOwnStyleAndKeepsTheFont() {
        start();
        driver.type("editText_text", "Hello");
        driver.tap("text:Font");
        driver.tap(row(FontFragment.class, R.id.lstFonts, 0));
        TextArtView preview = screen.findViewById(R.id.textArtView);
        Typeface font = preview.getTypeface();
        driver.tap("text:Style");
        // The styles are listed in the same order as the style list's rows, so row i must apply
        // styles[i].
        int[] styles = {R.style.soft_shadow, R.style.soft_shadow_below, R.style.glowing_text1,
                R.style.glowing_text2, R.style.spooky_text1, R.style.spooky_text2, R.style.outer_shadow};
        for (int row = 0; row < styles.length; row++) {
            driver.tap(row(TextStyleFragment.class, R.id.listView_style, row));
            // Each style's shadow colour and vertical offset are read from the theme resource,
            // with 0 where the style sets none.
            TypedArray style = screen.obtainStyledAttributes(styles[row],
                    new int[] {android.R.attr.shadowColor, android.R.attr.shadowDy});
            assertEquals("row " + row, style.getColor(0, 0), preview.getShadowColor());
            assertEquals("row " + row, style.getFloat(1, 0), preview.getShadowDy(), 0.01f);
            style.recycle();
            // The font picked earlier must remain the same Typeface object after every style row.
            assertSame(font, preview.getTypeface());
        }
    }

    /** The curve bar's middle is a straight text; either side bends it. */
    @Test
    public void curveBendsTheTextAndItsMiddleIsStraight() {
        start();
        driver.type("editText_text", "Hello");
        Bitmap straight = preview();
        tapBar(R.id.seekbar_curve, 0.9f);
        Bitmap up = changed(straight);
        tapBar(R.id.seekbar_curve, 0.1f);
        changed(up);
        // The low side also bends the text, differently from both the straight and the upward
        // curve.
        assertFalse(preview().sameAs(straight));
        SeekBar curve = screen.findViewById(R.id.seekbar_curve);
        tapBar(R.id.seekbar_curve, 0.5f);
        // A tap at the bar's middle must land on progress 360, and the render there must equal the
        // straight one.
        assertEquals(360, curve.getProgress());
        assertTrue(preview().sameAs(straight));
    }

    private void start() {
        screen = (AppCompatActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), AddTextScreen.class));
    }

    private Bitmap preview() {
        return AppDriver.draw(screen.findViewById(R.id.textArtView));
    }

    private Bitmap changed(Bitmap before) {
        Bitmap now = preview();
        // sameAs compares every pixel as well as the size and config of the two bitmaps.
        assertFalse("the preview did not change", now.sameAs(before));
        return now;
    }

    /** Taps the seek bar at that share of its width. */
    private void tapBar(int id, float share) {
        View bar = screen.findViewById(id);
        // A drag of one point touches the bar at that share of its width, halfway down its height.
        driver.drag(bar, new float[][] {{bar.getWidth() * share, bar.getHeight() / 2f}});
    }

    /** The label of that row of a page's list, scrolled into view. */
    private View row(Class<? extends Fragment> cls, int listId, int row) {
        ListView list = (ListView) page(cls, listId);
        // ListView keeps only visible rows as children, so the row is scrolled in and laid out
        // before use. Its child index is the row minus the first visible position: row 5 with row
        // 3 first visible is child 2.
        list.setSelection(row);
        driver.settle();
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.textViewFont);
    }

    private View page(Class<? extends Fragment> cls, int id) {
        // The first attached fragment of that class is used; if none is attached, the page cannot
        // be searched and the method throws.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new IllegalStateException("no page " + cls.getSimpleName());
    }
}
