/*
 * Feeds a fixed three-page view pager, with feed, user and material result fragments at positions
 * 0, 1 and 2. The fragment list doubles as the way callers reach each page, and updateKeyword
 * passes one keyword to all three fragments.
 */
package com.velreren.papaqi.search.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velreren.papaqi.search.ui.fragment.SearchFeedResultFragment;
import com.velreren.papaqi.search.ui.fragment.SearchMaterialResultFragment;
import com.velreren.papaqi.search.ui.fragment.SearchResultBaseFragment;
import com.velreren.papaqi.search.ui.fragment.SearchUserResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPageAdapter extends FragmentPagerAdapter {

	private List<SearchResultBaseFragment> fragments = new ArrayList<>();

	public SearchResultPageAdapter(FragmentManager fm) {
		super(fm);
		// Fragments are created here, not in getItem; instantiateItem swaps in any instance the
		// fragment manager restores, so the list holds the same instances the activity refreshes directly.
		fragments.add(new SearchFeedResultFragment());
		fragments.add(new SearchUserResultFragment());
		fragments.add(new SearchMaterialResultFragment());
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		fragments.set(position, (SearchResultBaseFragment) item);
		return item;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Returns the live list, not a copy. Index i is the fragment shown at pager position i.
	 */
	public List<SearchResultBaseFragment> getFragments() {
		return fragments;
	}

	public void updateKeyword(String keyword) {
		// Every fragment gets the keyword, including pages that are off screen, so switching tabs
		// shows the same keyword.
		for (SearchResultBaseFragment fragment : fragments) {
			fragment.setKeyword(keyword);
		}
	}
}
