/*
 * Supplies the fragments for a tab pager: folders, movies, clips and all videos, at positions 0 to
 * 3.
 */
package com.talrerel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;

import com.talrerel.fragment.AllVideosFragment;
import com.talrerel.fragment.ClipsFragment;
import com.talrerel.fragment.FolderFragment;
import com.talrerel.fragment.MoviesFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount, ActionBar actionBar) {

        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {

        // Each position from 0 to 3 gets a new fragment and any other position yields null, so the
        // tabCount passed in must not exceed 4.
        switch (position){
            case 0:
                return new FolderFragment();
            case 1:
                return new MoviesFragment();
            case 2:
                return new ClipsFragment();
            case 3:
                return new AllVideosFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // The count comes from the caller, not from the number of cases in getItem.
        return tabCount;
    }
}
