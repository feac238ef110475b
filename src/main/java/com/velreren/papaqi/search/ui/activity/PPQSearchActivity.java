/*
 * Runs a three-tab search screen in which a search bar, a history list, a tab strip and a view
 * pager of result fragments share one keyword. The bar's text is pushed into every fragment
 * through SearchResultPageAdapter.updateKeyword on each search, page swipe and tab tap. doSearch
 * is the single search path, used by both the bar and history taps: it hides history, saves the
 * keyword to history channel 0, updates all fragments and reloads only the current one. The pager
 * and the tab strip keep each other in step, since a swipe selects the tab and a tab tap moves the
 * pager.
 */
package com.velreren.papaqi.search.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import com.velreren.papaqi.R;
import com.velreren.papaqi.search.ui.adapter.SearchResultPageAdapter;
import com.velreren.papaqi.search.ui.fragment.SearchResultBaseFragment;
import com.velreren.papaqi.search.ui.view.SearchBarView;
import com.velreren.papaqi.search.ui.view.SearchHistoryView;
import com.velreren.papaqi.search.ui.view.SearchTabView;
import com.velreren.papaqi.search.ui.view.SearchViewPager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.ui.view.tablayout.TabLayoutCallbacks;
import com.velreren.papaqi.utils.KeyboardUtils;
import com.velreren.papaqi.utils.StatusBarUtils;

public class PPQSearchActivity extends PPQBaseActivity {

	private SearchBarView searchBar;
	private SearchViewPager viewPager;
	private SearchResultPageAdapter resultAdapter;
	private SearchTabView pageTab;
	private SearchHistoryView historyView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTransition();
		setContentView(R.layout.activity_search);
		StatusBarUtils.setTransparentStatusBar(this);
		initViews();
	}

	private void setupTransition() {
		Transition enterTransition = TransitionInflater.from(
				this).inflateTransition(R.transition.fade_in);
		this.getWindow().setEnterTransition(enterTransition);
	}

	/**
	 * init all view
	 */
	private void initViews() {
		searchBar = (SearchBarView) findViewById(R.id.search_bar);
		viewPager = (SearchViewPager) findViewById(R.id.result_view_pager);
		pageTab = (SearchTabView) findViewById(R.id.page_tab);
		historyView = (SearchHistoryView) findViewById(R.id.history_view);
		// Channel 0 matches the saveHistory(0, ...) call in doSearch. The bar text must be set
		// before doSearch, because doSearch reads the bar and not the clicked keyword.
		historyView.bind(0, new SearchHistoryView.HistoryItemListener() {
			@Override
			public void onItemClick(String itemKeyword) {
				new PingbackV5Sender().setBusiness("act").setType("20")
						.setRseat("search_his").setRpage("search_all").setQuery(itemKeyword).report();
				searchBar.getEditText().setText(itemKeyword);
				doSearch();
			}
		});

		searchBar.setupSearchBar(0, new SearchBarView.SearchBarListener() {
			@Override
			public void onSearch(String keyword) {
				// The keyword argument is not used; doSearch takes the current text from the bar
				// itself.
				doSearch();
			}

			@Override
			public void onClear() {
				// Clearing the bar shows history again and reloads it, so entries saved by earlier
				// searches appear.
				historyView.setVisibility(View.VISIBLE);
				historyView.refresh();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		resultAdapter = new SearchResultPageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(resultAdapter);
		// There are three pages, so a limit of 3 keeps every result fragment alive. doSearch can
		// then refresh whichever fragment is current, and off-screen pages still hold the keyword.
		viewPager.setOffscreenPageLimit(3);
		//每次切换页面都刷新关键字
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The keyword is re-read on every page change, so a page also picks up text typed
				// after the last search.
				resultAdapter.updateKeyword(searchBar.getText());
				pageTab.selectTab(position);
			}
		});
		pageTab.setTabClickListener(new TabLayoutCallbacks.TabClickListener() {
			@Override
			public void onTabSelected(int position) {
				// Tapping the selected tab again still updates the keyword and scrolls, so a
				// reselect behaves like a select.
				resultAdapter.updateKeyword(searchBar.getText());
				viewPager.setCurrentItem(position, true);
			}

			@Override
			public void onTabReselected(int position) {
				resultAdapter.updateKeyword(searchBar.getText());
				viewPager.setCurrentItem(position, true);
			}
		});
	}

	private void doSearch() {
		historyView.setVisibility(View.GONE);
		historyView.saveHistory(0, searchBar.getText());
		resultAdapter.updateKeyword(searchBar.getText());
		// Only the visible tab's fragment reloads now; the other fragments just hold the new
		// keyword from updateKeyword.
		int currentTab = viewPager.getCurrentItem();
		SearchResultBaseFragment searchFragment = resultAdapter.getFragments().get(currentTab);
		searchFragment.refreshData();
		KeyboardUtils.hideKeyboard(this);
	}
}
