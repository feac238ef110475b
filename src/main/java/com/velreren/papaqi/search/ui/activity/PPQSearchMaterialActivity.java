/*
 * Runs a material-only search page that holds one SearchMaterialResultFragment, added in a
 * fragment transaction, next to a search bar and history channel 1. Typing drives the search: each
 * non-empty edit passes the text straight to the fragment. A search counts as done when the soft
 * keyboard closes with text in the bar, which saves history and sends the report. The keyboard
 * state that SoftKeyboardObserver reports is kept in softKeyboardIsOpened, which decides whether
 * searching, going back and onDestroy hide the keyboard. A DataEventBus event named
 * ppq_capture_flow_finish closes the page.
 */
package com.velreren.papaqi.search.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.search.ui.fragment.SearchMaterialResultFragment;
import com.velreren.papaqi.search.ui.view.SearchBarView;
import com.velreren.papaqi.search.ui.view.SearchHistoryView;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.KeyboardUtils;
import com.velreren.papaqi.utils.SoftKeyboardObserver;
import com.velreren.papaqi.utils.StatusBarUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;

public class PPQSearchMaterialActivity extends PPQBaseActivity {
	private final static String TAG = PPQSearchMaterialActivity.class.getSimpleName();

	private SearchBarView searchBar;
	private SearchMaterialResultFragment resultFragment;
	private SearchHistoryView historyView;
	private RelativeLayout rootView;
	/**
	 * Starts false and changes only in the observer callbacks. hideKeyboard is called only while
	 * this is true, so the close callback that records a search follows a real open.
	 */
	private boolean softKeyboardIsOpened = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTransition();
		StatusBarUtils.setTransparentStatusBar(this);
		setContentView(R.layout.ppq_search_material_page);
		initViews();
		setupListeners();

		subscribeFinishEvent();
	}

	private void setupTransition() {
		Transition enterTransition = TransitionInflater.from(
				this).inflateTransition(R.transition.fade_in);
		this.getWindow().setEnterTransition(enterTransition);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.logDebug(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.logDebug(TAG, "onResume: softKeyboardIsOpened : ", softKeyboardIsOpened);
	}

	private void initViews() {
		rootView = (RelativeLayout) findViewById(R.id.search_material_root_view);
		FragmentManager manager = getSupportFragmentManager();
		resultFragment = new SearchMaterialResultFragment();
		// The fragment is created here and not inflated, and the listeners below call this same
		// instance.
		manager.beginTransaction()
				.add(R.id.ppq_search_material_fragment_container, resultFragment)
				.commit();

		historyView = (SearchHistoryView) findViewById(R.id.ppq_material_search_history_view);
		searchBar = (SearchBarView) findViewById(R.id.ppq_material_search_bar);
	}

	private void setupListeners() {
		SoftKeyboardObserver observer = new SoftKeyboardObserver(this);
		// The observer watches rootView to report open and close transitions of the soft keyboard.
		observer.observe(rootView, new SoftKeyboardObserver.KeyboardStateListener() {
			@Override
			public void onKeyboardOpened() {
				AppLogger.logDebug(TAG, "softKeyboard is opened");
				softKeyboardIsOpened = true;
			}

			@Override
			public void onKeyboardClosed() {
				AppLogger.logDebug(TAG, "softKeyboard is closed");
				softKeyboardIsOpened = false;
				//当输入关键字后软键盘收起，表示一次有效的搜索
				if (!TextUtils.isEmpty(searchBar.getText())) {
					// Every close with text in the bar saves and reports again, so opening and
					// closing the keyboard twice on the same keyword calls saveHistory twice.
					historyView.saveHistory(1, searchBar.getText());
					new PingbackV5Sender().setBusiness("act").setType(StatisticsConstants.CHANNEL_B)
							.setContentType("search").setRpage("search_matlst")
							.setQuery(searchBar.getText()).setSearchType("mat").report();
				}
			}
		});

		historyView.bind(1, new SearchHistoryView.HistoryItemListener() {
			@Override
			public void onItemClick(String itemKeyword) {
				// Setting the text also fires the TextWatcher below. History is saved directly
				// here instead of being left to onKeyboardClosed.
				searchBar.getEditText().setText(itemKeyword);
				resultFragment.changeKeyword(itemKeyword);
				historyView.saveHistory(1, itemKeyword);
				new PingbackV5Sender().setBusiness("act").setType("20")
						.setRseat("search_his").setRpage("search_matlst")
						.setQuery(itemKeyword).report();
			}
		});

		searchBar.setupSearchBar(1,
				new SearchBarView.SearchBarListener() {
					@Override
					public void onSearch(String keyword) {
						// The keyword argument is not used, because the fragment already follows
						// the text through the TextWatcher. Searching therefore only hides history
						// and closes the keyboard.
						historyView.setVisibility(View.GONE);
						//软键盘收起交给onKeyboardClosed回调
						if (softKeyboardIsOpened) {
							KeyboardUtils.hideKeyboard(PPQSearchMaterialActivity.this);
						}
					}

					@Override
					public void onClear() {
						// onTextChanged ignores empty text, so clearing must reset the fragment's
						// keyword to empty here.
						resultFragment.setKeywordSilently("");
						historyView.setVisibility(View.VISIBLE);
						historyView.refresh();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppLogger.logDebug(TAG, "finish is clicked"
								+ " softKeyboardIsOpened: ", softKeyboardIsOpened);
						// The keyboard is hidden before leaving so it does not stay up over the
						// previous screen.
						if (softKeyboardIsOpened) {
							KeyboardUtils.hideKeyboard(PPQSearchMaterialActivity.this);
						}
						onBackPressed();
					}
				});
		searchBar.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence newText, int start, int before, int count) {
				// Each non-empty change, even one character, updates the fragment. An empty bar
				// keeps the last keyword until onClear resets it.
				if (!TextUtils.isEmpty(newText)) {
					historyView.setVisibility(View.GONE);
					resultFragment.changeKeyword(String.valueOf(newText));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void subscribeFinishEvent() {
		// Only events whose type is ppq_capture_flow_finish finish this activity. Null events and
		// other types are ignored.
		DataEventBus.subscribe(new String[]{"ppq_capture_flow_finish"},
				this,
				new DataReactListener<DataReactEvent>() {
					@Override
					public void onChanged(@Nullable DataReactEvent data) {
						if (data != null) {
							AppLogger.logDebug(TAG, " receive data type ", data.getType());

							switch (data.getType()) {
								case "ppq_capture_flow_finish":
									finish();
									break;
								default:
									break;
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.logDebug(TAG, "onDestroy: softKeyboardIsOpened: ", softKeyboardIsOpened);
		// If the observer last saw the keyboard open, it is hidden while the page is destroyed.
		if (softKeyboardIsOpened) {
			KeyboardUtils.hideKeyboard(PPQSearchMaterialActivity.this);
		}

	}
}
