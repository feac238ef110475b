/*
 * Adds a completion banner to the skinned header. After a refresh, the header is held open at a
 * short 40dp height showing that banner. The banner is added before the base views, so the spinner
 * is added after it and draws above it. onPrepare hides the banner and restores the full
 * maxHeight. onComplete shows the banner, asks the layout to hold the header, and shrinks both the
 * layout height and the indicator's complete height to stickHeight.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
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
import org.velreren.pluginlibrary.utils.PluginContextUtils;

/**
 * stick on top after refresh
 */
public class HeaderStickTop extends HeaderWithSkin {
    private TextView completeLabel;
    private int stickHeight;

    public HeaderStickTop(Context context) {
        super(context);
    }

    public HeaderStickTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLoadingView(Context context) {
        // Assigned here because initLoadingView runs during the base constructor, before this
        // class's constructor body. The field has no initializer, so the value survives.
        stickHeight = DensityUtils.dipToPx(context, 40.0F);
        completeLabel = new TextView(context);
        try {
            completeLabel.setText(PluginContextUtils.getPluginContext(context).getString(
                    PluginContextUtils.getPluginResources(context).getStringId("pull_to_refresh_complete_label")));
        } catch (Exception e) {
            String errorMessage = "GetStringError: " + e.getLocalizedMessage();
            ErrorLogger.log(3, "widget", "HeaderStickTop", errorMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            DebugLog.e("HeaderStickTop", errorMessage);
            // Built-in fallback text, used when the plugin string lookup throws.
            completeLabel.setText("加载完成");
        }
        completeLabel.setGravity(Gravity.CENTER);
        completeLabel.setTextColor(0xFF0BBE06);
        completeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        completeLabel.setBackgroundColor(0xFFF0F0F0);
        completeLabel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, stickHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(completeLabel, layoutParams);
        // Called last so the spinner and the skin drawing setup are added after the banner.
        super.initLoadingView(context);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        loadingView.setVisibility(View.VISIBLE);
        completeLabel.setVisibility(View.GONE);
        // Returns to full height, since a previous onComplete may have shrunk it to stickHeight.
        getLayoutParams().height = maxHeight;
        requestLayout();
    }

    @Override
    public void onComplete(String message) {
        super.onComplete(message);
        loadingView.setVisibility(View.GONE);
        // The banner shows the message exactly as passed, replacing the text set at init, even
        // when the message is empty.
        completeLabel.setText(message);
        completeLabel.setVisibility(View.VISIBLE);
        // Keeps the header from retracting, so it rests at stickHeight with the banner visible.
        ptrLayout.holdHeader();
        getLayoutParams().height = stickHeight;
        indicator.setCompleteHeight(stickHeight);
        requestLayout();
    }
}
