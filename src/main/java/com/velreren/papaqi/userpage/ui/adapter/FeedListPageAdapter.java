package com.velreren.papaqi.userpage.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velreren.papaqi.userpage.ui.fragment.FeedListBaseFragment;
import com.velreren.papaqi.userpage.ui.fragment.LikeFeedListFragment;
import com.velreren.papaqi.userpage.ui.fragment.PublishedFeedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two pages: page 0 is the published feeds and page 1 is the liked feeds. The fragments are
 * created once and kept in this list; pages restored by the fragment manager replace them.
 */
public class FeedListPageAdapter extends FragmentPagerAdapter {


    /**
     * The entries are created in the constructor and later swapped for the instances returned by
     * the fragment manager.
     */
    private List<FeedListBaseFragment> fragments = new ArrayList<>();

    public FeedListPageAdapter(FragmentManager fm, String id, String fromSource) {
        super(fm);
        // The insertion order fixes the page index: published feeds at 0 and liked feeds at 1.
        // Both fragments get the same id and source.
        fragments.add(PublishedFeedListFragment.newInstance(id, fromSource));
        fragments.add(LikeFeedListFragment.newInstance(id, fromSource));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager can return an existing fragment found by its tag instead of calling
        // getItem, for example after a restore. Storing that instance keeps getFragments and
        // setUserId pointed at the fragment that is actually attached.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FeedListBaseFragment) {
            fragments.set(position, (FeedListBaseFragment) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<FeedListBaseFragment> getFragments() {
        // The backing list itself is returned, not a copy.
        return fragments;
    }

    public void setUserId(String id) {
        // The id reaches whichever instances the list holds at the time of the call, either those
        // created in the constructor or those recorded by instantiateItem.
        for (FeedListBaseFragment fragment : fragments) {
            fragment.setUid(id);
        }
    }
}
