/*
 * Pages through sets of backgrounds, each page a TopBackgroundFragment whose arguments hold its
 * page index and the entire background map. Because it extends FragmentStatePagerAdapter,
 * off-screen pages may be destroyed and their state saved. The SparseArray tracks which page
 * fragments are currently instantiated.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.fragment.TopBackgroundFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TopBackgroundPagerAdapter extends FragmentStatePagerAdapter {
    private HashMap<String, ArrayList<TopBackground>> backgrounds;
    private int pageCount;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public TopBackgroundPagerAdapter(FragmentManager fm, HashMap<String, ArrayList<TopBackground>> backgrounds, int pageCount) {
        super(fm);
        this.backgrounds = backgrounds;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Every page gets the whole map serialized into its arguments, not one entry, together
        // with its own page number under "index".
        Fragment fragment = TopBackgroundFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putSerializable("currentItem", backgrounds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super may return a fragment restored from saved state without calling getItem, so
        // recording it here covers both paths.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the page, so the array holds only live pages.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }


}
