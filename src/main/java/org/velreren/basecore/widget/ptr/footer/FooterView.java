/*
 * Builds a fixed-height bottom bar for pull-to-load: a small loading spinner on the left and a
 * centred text label to its right, both updated as the pull callbacks fire. The constructor sizes
 * the bar to 100dp and lays out both children once. onInit then tells the indicator how far the
 * footer refreshes. onPrepare shows the spinner with an in-progress text, onComplete hides it and
 * shows either the given message or a completion text, and onReset hides it again. Every text is
 * looked up by name from the plugin resources, with a built-in fallback string used when the
 * lookup throws.
 */
package org.velreren.basecore.widget.ptr.footer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.logging.ErrorLogger;
import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;
import org.velreren.pluginlibrary.utils.PluginContextUtils;
import org.velreren.pluginlibrary.utils.PluginResources;

public class FooterView extends SimplePtrUICallbackView {

    /**
     * Pixel value of 100dp, used both as the bar's layout height and as the footer refresh height
     * handed to the indicator.
     */
    protected final int footerHeight;
    private final TextView label;
    private final CircleLoadingView loadingView;
    /**
     * Plugin resource lookup, assigned in initViews and reused by onPrepare and onComplete to
     * resolve string ids by name, so those callbacks depend on the constructor having run
     * initViews.
     */
    private PluginResources resources;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerHeight = DensityUtils.dpToPx(context, 100.0F);
        // Both children are built with the footer's own attribute set and style, so attributes
        // aimed at the footer also reach the label and the spinner.
        label = new TextView(context, attrs, defStyleAttr);
        loadingView = new CircleLoadingView(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("NewApi")
    private void initViews(Context context) {
        Context ctx = PluginContextUtils.getPluginContext(context);
        resources = PluginContextUtils.getPluginResources(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        int loadingSize = DensityUtils.dpToPx(context, 20.0F);
        // Fallback id, kept only if neither branch below assigns one. The label is placed RIGHT_OF
        // this id, so it must be the same id that is given to the spinner.
        int loadingId = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the platform generates a fresh id. Older versions look up a named id in
            // the plugin resources instead and keep 1 if that lookup throws.
            loadingId = View.generateViewId();
        } else {
            try {
                loadingId = resources.getViewId("pull_to_refresh_footer_loading");
            } catch (Exception e) {
                String errorMessage = "GetIdError: " + e.getLocalizedMessage();
                ErrorLogger.log(3, "widget", "FooterView", errorMessage, e);
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                DebugLog.e("FooterView", errorMessage);
            }
        }
        loadingView.setAutoAnimation(true);
        loadingView.setStaticPlay(true);
        // Hidden until onPrepare shows it.
        loadingView.setVisibility(View.GONE);
        loadingView.setId(loadingId);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
        // Vertically centred within the bar; horizontally it stays at the start, and the label is
        // positioned to its right.
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(loadingView, loadingParams);

        label.setGravity(Gravity.CENTER);
        // A minimum width of five ems stops short texts from shrinking the label.
        label.setMinEms(5);
        label.setTextColor(0xFF999999);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        String strText;
        try {
            // The text is resolved by name through the plugin resources. Any exception, such as an
            // unknown name, is logged and the hard-coded fallback text is used instead.
            strText = ctx.getString(resources.getStringId("pull_to_refresh_from_bottom_pull_label"));
        } catch (Exception e) {
            String errorMessage = "GetStringError in init: " + e.getLocalizedMessage();
            ErrorLogger.log(3, "widget", "FooterView", errorMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            DebugLog.e("FooterView", errorMessage);
            strText = "上拉加载更多";
        }
        label.setText(strText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, footerHeight);
        // The gap is a quarter of the spinner size. For example, a 20dp spinner at 3x density is
        // 60px, and 60 >> 2 gives a 15px margin.
        params.leftMargin = loadingSize >> 2;
        params.addRule(RelativeLayout.RIGHT_OF, loadingId);
        addView(label, params);
    }

    /**
     * Acts only when the state actually changes. Enabling sets the height to WRAP_CONTENT rather
     * than back to footerHeight, and disabling collapses it to zero. Both depend on layout params
     * already being set, which initViews does.
     */
    @Override public void setEnabled(boolean enabled) {
        // collapse to zero height when disabled
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            getLayoutParams().height = enabled ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            requestLayout();
        }
    }

    @Override
    public void onInit(PtrAbstractLayout frame, PtrIndicator ptrIndicator) {
        super.onInit(frame, ptrIndicator);
        // A disabled footer reports zero refresh height. This value is set only here, so a later
        // setEnabled call does not change what the indicator holds.
        ptrIndicator.setFooterRefreshHeight(isEnabled() ? footerHeight : 0);
    }

    @Override
    public void onReset() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        Context ctx = PluginContextUtils.getPluginContext(getContext());
        loadingView.setVisibility(View.VISIBLE);
        String strText;
        try {
            // Uses the same name lookup and fallback pattern as initViews, this time for the
            // in-progress text.
            strText = ctx.getString(resources.getStringId("pull_to_refresh_refreshing_label"));
        } catch (Exception e) {
            String errorMessage = "GetStringError in prepare: " + e.getLocalizedMessage();
            ErrorLogger.log(3, "widget", "FooterView", errorMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            strText = "正在加载...";
        }
        label.setText(strText);
    }

    @Override
    public void onComplete(String message) {
        Context ctx = PluginContextUtils.getPluginContext(getContext());
        String text;
        // An empty message, as judged by StringUtils.isEmpty, selects the stock completion text;
        // any other message is shown as is. The spinner is hidden in both cases.
        if (StringUtils.isEmpty(message)) {
            loadingView.setVisibility(View.GONE);
            try {
                text = ctx.getString(resources.getStringId("pull_to_refresh_complete_label"));
            } catch (Exception e) {
                String errorMessage = "GetStringError in complete: " + e.getLocalizedMessage();
                ErrorLogger.log(3, "widget", "FooterView", errorMessage, e);
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                text = "加载完成";
            }
            label.setText(text);
        } else {
            loadingView.setVisibility(View.GONE);
            label.setText(message);
        }
    }

    /**
     * Forwards the colour to the spinner only; the label colour is unaffected.
     */
    public void setAnimColor(int animColor) {
        loadingView.setLoadingColor(animColor);
    }
}
