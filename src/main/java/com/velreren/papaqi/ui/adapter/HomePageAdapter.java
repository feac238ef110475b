/*
 * Serves a caller-supplied list of fragments to a fragment pager by position, with the page count
 * taken from the list size.
 */
package com.velreren.papaqi.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public HomePageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Swaps the list reference without notifying the pager; a null list would make getCount throw.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
