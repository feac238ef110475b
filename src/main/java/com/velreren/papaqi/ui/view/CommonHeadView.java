/*
 * Header for a pull-to-refresh layout: a horizontally centered row with a circular loading
 * indicator and a hint text, driven by the layout's callbacks. onInit sets the pull distance that
 * triggers a refresh. onPositionChange follows the pull: it reveals the indicator by the current
 * offset, keeps the row centered in the exposed space and picks the hint text from the status.
 * onReset hides the hint and clears the indicator for the next pull.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;

public class CommonHeadView extends SimplePtrUICallbackView {
    protected int headerHeight;
    protected int loadingSize;
    protected int loadingPadding;
    protected int layoutHeight;
    protected TextView hintText;
    protected CircleLoadingView loadingView;
    private LinearLayout container;

    public CommonHeadView(Context context) {
        super(context);
        initViews(context);
    }

    public CommonHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    protected void initViews(Context context) {
        // All sizes are dp converted to pixels. The row height is the indicator plus padding above
        // and below: 16 + 2 × 10 = 36 dp.
        headerHeight = LayoutUtils.dpToPxTyped(context, 60.0F);
        loadingSize = LayoutUtils.dpToPxTyped(context, 16.0F);
        loadingPadding = LayoutUtils.dpToPxTyped(context, 10.0F);
        layoutHeight = loadingSize + loadingPadding * 2;
        LinearLayout.LayoutParams params;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        loadingView = new CircleLoadingView(context);
        loadingView.setLoadingColor(ContextCompat.getColor(context, R.color.ppq_color_999999));
        // The indicator cell is loadingSize wide but layoutHeight tall, which leaves 10 dp of
        // padding above and below the circle.
        params = new LinearLayout.LayoutParams(loadingSize, layoutHeight);
        container.addView(loadingView, params);

        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hintText.setTextColor(ContextCompat.getColor(context, R.color.ppq_color_999999));
        hintText.setIncludeFontPadding(false);
        hintText.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = LayoutUtils.dpToPxTyped(context, 5.0F);
        hintText.setText(R.string.ppq_common_pull_down_refresh);
        container.addView(hintText, params);
        // The hint starts hidden; onPrepare or a PREPARE status shows it.
        hintText.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(container, layoutParams);
    }

    public void setAnimColor(@ColorInt int color) {
        loadingView.setLoadingColor(color);
    }

    public void setHintTvColor(@ColorInt int color) {
        hintText.setTextColor(color);
    }

    @Override
    public void onInit(PtrAbstractLayout ptrFrame, PtrIndicator mPtrIndicator) {
        super.onInit(ptrFrame, mPtrIndicator);
        // The refresh offset equals headerHeight, so a pull past 60 dp switches the hint to the
        // release text in onPositionChange.
        mPtrIndicator.setRefreshOffset(headerHeight);
    }

    @Override
    public void onReset() {
        // Sets the visible height to zero and stops the animation, so the header is back to its
        // idle look before the next pull.
        loadingView.setVisibleHeight(0);
        loadingView.stopLoading();
        hintText.setVisibility(GONE);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        hintText.setVisibility(VISIBLE);
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
        // indicator is inherited from the superclass; its current position is the pull offset used
        // as the indicator's visible height.
        int visibleHeight = indicator.getCurrentPosition();
        // The animation starts only when the pull has just left the start position, not on every
        // move.
        if (indicator.hasJustLeftStartPosition()) {
            loadingView.startLoading();
        }
        loadingView.setVisibleHeight(visibleHeight);
        // When the pull is taller than the indicator, the row moves down by half the excess so it
        // stays vertically centered. Example: a pull of 100 px and an indicator height of 36 px
        // give a shift of 32 px.
        if (visibleHeight > loadingView.getHeight()) {
            container.setTranslationY((visibleHeight - loadingView.getHeight()) / 2.0f);
        }
        switch (status) {
            case PTR_STATUS_PREPARE:
                hintText.setVisibility(VISIBLE);
                // The text is chosen again on every move, so it switches back to the pull text if
                // the user drags back below the offset.
                if (indicator.isOverRefreshOffset()) {
                    hintText.setText(R.string.ppq_common_release_refresh);
                } else {
                    hintText.setText(R.string.ppq_common_pull_down_refresh);
                }
                AppLogger.logDebug("CommonHeadView", "准备状态");
                break;
            case PTR_STATUS_REFRESHING:
                hintText.setText(R.string.ppq_common_refreshing);
                AppLogger.logDebug("CommonHeadView", "刷新中");
                break;
            case PTR_STATUS_COMPLETE:
                AppLogger.logDebug("CommonHeadView", "完成刷新");
                break;

        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views inflated from XML get the same hidden starting state as views built in code.
        loadingView.setVisibleHeight(0);
        hintText.setVisibility(GONE);
    }
}
