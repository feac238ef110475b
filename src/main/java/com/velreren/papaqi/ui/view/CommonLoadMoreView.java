/*
 * Load-more footer for the pull-to-refresh layout. It switches between a row with a loading
 * indicator and a text line used for completion, failure or retry messages. The layout's callbacks
 * drive the switch: onReset shows the loading row, while onPrepare and a non-empty onComplete
 * message show the text. A tap on the text can reach a retry listener when retry support is on.
 * setEnabled collapses the footer to zero height while it is disabled.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.NetworkUtils;

import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;

public class CommonLoadMoreView extends SimplePtrUICallbackView {
    private static final String TAG = CommonLoadMoreView.class.getSimpleName();
    private TextView completeText;
    private LinearLayout loadMoreLayout;
    private CircleLoadingView loadingView;
    private int footerHeight;
    /**
     * Off by default, so taps on the text do nothing until this flag is set and a listener is
     * present.
     */
    private boolean supportRetryClick = false;
    private RetryClickListener retryListener;
    private Context context;
    /**
     * The default listener ignores the calls that onComplete makes.
     */
    private LoadStateListener loadStateListener = new LoadStateListener() {
        @Override
        public void onStateChanged(boolean loading) {
        }
    };

    public CommonLoadMoreView(Context context) {
        super(context);
        setupView(context);
    }

    public CommonLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public CommonLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }
    private void setupView(Context context) {
        // The footer height is fixed at 49 dp, converted to pixels in initView.
        initView(context, 49);

    }

    private void initView(Context context, int height) {
        footerHeight = LayoutUtils.dpToPxTyped(context, height);
        this.context = context;
        // Inflating with attach set to true makes the layout's views children of this footer, so
        // the id lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.ppq_load_more_footer, this, true);
        loadMoreLayout = (LinearLayout) LayoutUtils.findView(this, R.id.load_more_progressBar_layout);
        loadingView = (CircleLoadingView) findViewById(R.id.ppq_circle_loading_view);
        loadingView.setLoadingColor(ContextCompat.getColor(context, R.color.ppq_color_999999));
        loadingView.setAutoAnimation(true);
        loadingView.setStaticPlay(true);
        completeText = (TextView) LayoutUtils.findView(this, R.id.load_complete);
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a listener and the support flag are needed. If the listener returns true,
                // the footer switches to the enabled text state; if it returns false, the footer
                // is left as it is.
                if (retryListener != null && supportRetryClick) {
                    boolean shouldReset = retryListener.onRetryClick(v);
                    if (shouldReset) {
                        showRetry();
                    }
                }
            }
        });
        LayoutUtils.setViewVisibility(loadMoreLayout, true);
        LayoutUtils.setViewVisibility(completeText, false);
    }

    /**
     * 设置是否支持失败后点击重试功能,默认为不支持
     *
     * @param isSupport
     */
    public void setSupportRetryClick(boolean isSupport) {
        supportRetryClick = isSupport;
    }

    public void setOnRetryClickListener(RetryClickListener listener) {
        this.retryListener = listener;
    }


    public void showRetry() {
        // The text is enabled here, so its click listener fires on taps.
        completeText.setEnabled(true);
        LayoutUtils.setViewVisibility(loadMoreLayout, false);
        LayoutUtils.setViewVisibility(completeText, true);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        // The guard skips the relayout when the state does not change. Disabling sets the height
        // to 0 so the footer takes no space, and enabling restores WRAP_CONTENT. This expects the
        // view to already have layout params.
        if (isEnable != isEnabled()) {
            super.setEnabled(isEnable);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = isEnable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            requestLayout();
        }
    }

    @Override
    public void onInit(PtrAbstractLayout ptrFrame, PtrIndicator mPtrIndicator) {
        super.onInit(ptrFrame, mPtrIndicator);
        // The footer height is reported once, here, so a footer that is disabled at init reports
        // 0.
        mPtrIndicator.setFooterRefreshHeight(isEnabled() ? footerHeight : 0);
    }


    @Override
    public void onReset() {
        AppLogger.logDebug(TAG, " onReset ");
        LayoutUtils.setViewVisibility(loadMoreLayout, true);
        LayoutUtils.setViewVisibility(completeText, false);
    }


    @Override
    public void onPrepare() {
        AppLogger.logDebug(TAG, " onPrepare ");
        LayoutUtils.setViewVisibility(loadMoreLayout, false);
        LayoutUtils.setViewVisibility(completeText, true);
    }


    @Override
    public void onComplete(String message) {
        AppLogger.logDebug(TAG, " onComplete message ", message);
        // When the network is unavailable, any message, including an empty one, is replaced by the
        // failure string, so the text line is shown.
        if (NetworkUtils.isNetworkUnavailable(context)) {
            message = getContext().getString(R.string.ppq_load_more_fail);
            loadStateListener.onStateChanged(false);
        }
        // A non-empty message is stored as the text and reports no more data. The text is shown
        // when there is a message; otherwise the loading row is shown.
        if (!TextUtils.isEmpty(message)) {
            String msg = getContext().getString(R.string.ppq_load_more_fail);
            completeText.setText(message);
            loadStateListener.onStateChanged(false);
        } else {
            completeText.setText("");
        }
        // An empty message shows the loading row and hides the text; a non-empty one does the
        // reverse. Example: onComplete("") keeps the indicator row, while onComplete with a
        // failure string shows that string.
        LayoutUtils.setViewVisibility(loadMoreLayout, TextUtils.isEmpty(message));
        LayoutUtils.setViewVisibility(completeText, !TextUtils.isEmpty(message));
    }

    public void setAnimColor(int colorID) {
        loadingView.setLoadingColor(colorID);
    }

    private void setErrorDrawable(boolean isError) {
        int drawableRes = isError ? R.drawable.ppq_load_more_failed_icon : 0;
        completeText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public interface LoadStateListener {
        void onStateChanged(boolean hasMore);
    }

    /**
     * Returning true from onRetryClick makes the footer call showRetry, which enables the text and
     * hides the loading row.
     */
    public interface RetryClickListener {
        boolean onRetryClick(View v);
    }

}
