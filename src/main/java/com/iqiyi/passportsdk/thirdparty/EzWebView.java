/*
 * Base web view for the passport pages. On construction it enables JavaScript, turns off saved
 * form data and file-URL access, adds a thin horizontal progress bar, and sets clients that keep
 * every navigation inside the view. Subclasses add JS bridges and use isPassportPage() to check
 * that a callback comes from a passport page. The private init() here runs from each constructor
 * and is not the same method as a subclass's init(), because private methods are not overridden.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

public class EzWebView extends WebView {

	private ProgressBar progressBar;

	public EzWebView(Context context) {
		super(context);
		init();
	}

	public EzWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EzWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		configSettings();
		addProgressBar();
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden; any lower value shows it again if it was hidden and
				// updates it, so a new load after a finished one brings the bar back.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE); // 开始加载网页时显示进度条
					}
					progressBar.setProgress(progress);// 设置进度值
				}
				super.onProgressChanged(view, progress);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				try {
					view.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		resumeTimers();
	}

	/**
	 * Whether the page shown is on the passport's own origin (as PassportManager.resolveUrl sends it);
	 * the passport's JS bridges answer only such pages, not a site that a link led to.
	 */
	protected boolean isPassportPage() {
		String url = getUrl();
		Uri passport = Uri.parse(PassportManager.resolveUrl("https://passport.iqiyi.com/"));
		// A null URL, as before anything has loaded, counts as not a passport page; only scheme
		// and authority are compared, so any path on the origin matches.
		return url != null && TextUtils.equals(Uri.parse(url).getScheme(), passport.getScheme())
				&& TextUtils.equals(Uri.parse(url).getAuthority(), passport.getAuthority());
	}

	@SuppressLint("NewApi")
	private void configSettings() {
		try{
			getSettings().setJavaScriptEnabled(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setSavePassword(false);
		getSettings().setSaveFormData(false);
		// Pages are always fetched from the network rather than the cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The two file-URL access setters exist only from API 16 on, hence the version check.
		if(Build.VERSION.SDK_INT > 15){
			try{
				getSettings().setAllowFileAccessFromFileURLs(false);
				getSettings().setAllowUniversalAccessFromFileURLs(false);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void addProgressBar() {
		try {
			progressBar = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, PassportUtils.dip2px(
							getContext(), 4.0F)));
			addView(progressBar);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
