/*
 * Shared base for the Baidu web-login activities. A subclass assigns webView, then calls
 * setupErrorViews, which gives the web view a tap-to-retry no-network view, a tap-to-retry timeout
 * view and a thin progress bar.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class BaiduBaseActivity extends AccountBaseActivity{

	/**
	 * Subclasses assign this from their layout. setupErrorViews dereferences it, so it must be set
	 * before that call.
	 */
	protected SapiWebView webView;

	protected void setupErrorViews() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View noNetworkView = inflater.inflate(
				R.layout.psdk_load_data_exception_hint, null);
		noNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The hide and the reload run on the web view's own message queue. The error view
				// is hidden before the page is requested again.
				webView.post(new Runnable() {
					@Override
					public void run() {
						noNetworkView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		});
		webView.setNoNetworkView(noNetworkView);

		final View timeoutView = inflater.inflate(
				R.layout.psdk_load_data_exception, null);
		timeoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						timeoutView.setVisibility(View.INVISIBLE);
						webView.reload();
					}
				});
			}
		});
		webView.setTimeoutView(timeoutView);

		// The bar spans the full width at the top-left and is 2 dp tall once converted to pixels.
		// Any Throwable while building it is ignored, and setProgressBar is then skipped.
		try {
			ProgressBar progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.FILL_PARENT, SapiUtils.dip2px(
							this, 2), 0, 0));
			webView.setProgressBar(progressBar);
		} catch (Throwable e) {
		}
	}

}
