/*
 * Supplies a ViewPager with two gallery pages: position 0 is the album list and position 1 is the
 * photo list.
 */
package com.km.cutpaste.gallerywithflicker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.km.cutpaste.gallerywithflicker.fragment.AlbumListFragment2;
import com.km.cutpaste.gallerywithflicker.fragment.PhotoListFragment;

public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private int pageCount;

    public GalleryPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount returns the constructor's pageCount, but only positions 0 and 1 produce a
        // fragment, and any other position yields null.
        switch (position) {
            case 0:
                return AlbumListFragment2.newInstance();
            case 1:
                return PhotoListFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
