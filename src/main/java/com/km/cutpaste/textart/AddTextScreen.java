package com.km.cutpaste.textart;

import android.graphics.BitmapShader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.listener.ShaderListener;

/**
 * The add-text screen: the person types a text and styles it on the five text-art pages while the
 * preview shows it. Done leaves the preview in textArtView for the screen that asked and returns
 * RESULT_OK; cancel returns nothing.
 */
public class AddTextScreen extends AppCompatActivity implements TextFormatFragment.FormatListener,
		FontFragment.FontSelectListener, ShaderListener, ColorFragment.ColorSelectListener,
		TextStyleFragment.StyleListener {

	/**
	 * The styled text of the last done, read by the collage and cover screens.
	 */
	public static TextArtView textArtView;
	/**
	 * The text styles in the style page's row order, which reports a row index.
	 */
	private static final int[] STYLE_IDS = {R.style.soft_shadow, R.style.soft_shadow_below,
			R.style.glowing_text1, R.style.glowing_text2, R.style.spooky_text1, R.style.spooky_text2,
			R.style.outer_shadow};
	private TextArtView preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_text);
		preview = (TextArtView) findViewById(R.id.textArtView);
		((EditText) findViewById(R.id.editText_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit sets the whole text again. A curved draw reads it back from getText.
				preview.setText(s);
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_textart);
		pager.setAdapter(new TextArtPagerAdapter(getSupportFragmentManager(), 5));
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs_textart);
		tabs.setupWithViewPager(pager);
		// The pages are titled "Page n", so the tabs get their names here.
		String[] titles = getResources().getStringArray(R.array.text_art_tabs);
		for (int i = 0; i < titles.length; i++) {
			tabs.getTabAt(i).setText(titles[i]);
		}
	}

	public void onClickDone(View view) {
		// The preview view itself is handed over, not a copy. The asking screen reads it after
		// this one has finished.
		textArtView = preview;
		setResult(RESULT_OK);
		finish();
	}

	public void onClickCancel(View view) {
		// No result is set, so the asking screen gets RESULT_CANCELED. textArtView keeps whatever
		// an earlier done left in it.
		finish();
	}

	@Override
	public void setSpacing(float spaceBetweenletters) {
		// TextView letter spacing is measured in ems.
		preview.setLetterSpacing(spaceBetweenletters);
	}

	@Override
	public void setShadow(float radius, float dx, float dy, int color) {
		preview.setShadowLayer(radius, dx, dy, color);
	}

	@Override
	public void setCurve(int curve) {
		preview.setCurve(curve);
	}

	@Override
	public void onFontSelected(Typeface tf) {
		preview.setTypeface(tf);
	}

	@Override
	public void onShaderSelected(BitmapShader shader) {
		preview.setShader(shader);
	}

	/**
	 * The colour page and the style page's swatches both colour the text, in place of a shader.
	 */
	@Override
	public void onColorSelected(int color) {
		// A shader on the paint fills the letters in place of the colour, so it is cleared for the
		// colour to show.
		preview.setShader(null);
		preview.setTextColor(color);
	}

	/**
	 * A text appearance also sets the typeface, so the chosen font is put back after it.
	 */
	@Override
	public void onStyleSelected(int style) {
		Typeface font = preview.getTypeface();
		// style must be a row index from 0 to 6.
		preview.setTextAppearance(this, STYLE_IDS[style]);
		preview.setTypeface(font);
	}
}
