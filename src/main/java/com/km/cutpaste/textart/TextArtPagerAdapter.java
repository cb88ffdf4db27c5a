/*
 * Creates the five text-art pages on demand for a view pager: format, font, shader, color and text
 * style, in that order of position.
 */
package com.km.cutpaste.textart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TextArtPagerAdapter extends FragmentStatePagerAdapter {
	int pageCount;
	public TextArtPagerAdapter(FragmentManager fm, int pageCount) {
		super(fm);
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions above 4 match no case and return null, so pageCount should not exceed 5.
		Fragment selectedFragment = null;
		switch(position)
		{
			case 0: selectedFragment = new TextFormatFragment();break;
			case 1: selectedFragment = new FontFragment(); break;
			case 2: selectedFragment = new ShaderFragment(); break;
			case 3: selectedFragment = new ColorFragment(); break;
			case 4: selectedFragment = new TextStyleFragment(); break;
		}
		return selectedFragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are zero-based; for example, position 2 gives "Page 2".
		return "Page " + position;
	}

}
