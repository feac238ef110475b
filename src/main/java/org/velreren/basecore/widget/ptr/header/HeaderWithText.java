/*
 * Builds a pull-to-refresh header with a circular loading view and a hint text to its right. Both
 * views start hidden above the header's visible area. The three constructors chain into one that
 * fixes the header height at 60dp, creates both child views from the same attributes and lays them
 * out in setupViews. After the layout passes in its indicator through onInit, the refresh trigger
 * distance equals that height. Each position change then slides the two views down with the pull
 * until they sit in place.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.logging.ErrorLogger;
import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;
import org.velreren.pluginlibrary.utils.PluginContextUtils;
import org.velreren.pluginlibrary.utils.PluginResources;

public class HeaderWithText extends SimplePtrUICallbackView {

    /**
     * Header height in pixels. It is also the indicator's refresh offset and the starting upward
     * translation of both child views.
     */
    protected final int headerHeight;
    private final TextView hintView;
    private final CircleLoadingView loadingView;

    public HeaderWithText(Context context) {
        this(context, null);
    }

    public HeaderWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = DensityUtils.dip2px(context, 60.0F);
        hintView = new TextView(context, attrs, defStyleAttr);
        loadingView = new CircleLoadingView(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        PluginResources resources = PluginContextUtils.getResourceTool(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        int loadSize = DensityUtils.dip2px(context, 22.0F);


        // The loading view needs an id so the hint can be placed RIGHT_OF it. From API 17 a unique
        // id is generated; earlier versions look one up by name through the plugin resources, and
        // use 1 if that lookup throws.
        int loadId;
        if (Build.VERSION.SDK_INT >= 17) {
            loadId = View.generateViewId();
        } else {
            try {
                int loadDrawableId = resources.getIdByName("pull_to_refresh_header_text");
                loadId = loadDrawableId;

            } catch (Exception e) {
                String error = "GetIdError: " + e.getLocalizedMessage();
                ErrorLogger.log(3,
                        "widget", "HeaderWithText", error, e);
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                DebugLog.e("HeaderWithText", error);
                loadId = 1;
            }
        }


        loadingView.setAutoAnimation(true);
        loadingView.setStaticPlay(true);
        loadingView.setId(loadId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loadSize, loadSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(loadingView, params);
        // Starting at minus the full header height keeps the view out of sight; onPositionChange
        // moves it back down as the content is pulled.
        loadingView.setTranslationY(-headerHeight);//hide

        loadingView.setVisibility(GONE);

        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(0xff666666);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hintView.setText("");
        // The hint is as tall as the header and centers its text, so the text lines up vertically
        // with the CENTER_VERTICAL loading view.
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight);
        hintParams.leftMargin = DensityUtils.dip2px(context, 8.0F);
        hintParams.addRule(RelativeLayout.RIGHT_OF, loadId);
        addView(hintView, hintParams);
        hintView.setTranslationY(-headerHeight);
        hintView.setVisibility(GONE);

    }

    @Override
    public void onReset() {
        // Only visibility is reset here; the translation stays as it is and onPositionChange
        // recomputes it on the next move.
        loadingView.setVisibility(GONE);
        hintView.setVisibility(GONE);
    }


    @Override
    public void onInit(PtrAbstractLayout layout, PtrIndicator indicator) {
        super.onInit(layout, indicator);
        // Pulling the content down by exactly the header height counts as reaching the refresh
        // point.
        indicator.setRefreshOffset(headerHeight);
    }

    @Override
    public void onPositionChange(boolean isRefreshing, PtrAbstractLayout.Status status) {
        super.onPositionChange(isRefreshing, status);

        // The views become visible once per pull, when the content first leaves its resting
        // position, undoing the GONE set in setup or by onReset.
        if (indicator.hasJustLeftStartPosition()) {
            loadingView.setVisibility(VISIBLE);
            hintView.setVisibility(VISIBLE);
        }
        // Example with a 180px header: at position 60 the offset is -120, so both views sit 120px
        // above their place and appear to follow the content down. At 180 or more they are pinned
        // at 0. A negative position from pulling up gives an offset below -180, which keeps them
        // hidden.
        int offset = indicator.getCurrentPosition() - headerHeight;
        if (offset <= 0) {
            loadingView.setTranslationY(offset);//relative to header
            hintView.setTranslationY(offset);//relative to header
        } else {
            loadingView.setTranslationY(0);//relative to header
            hintView.setTranslationY(0);//relative to header
        }
    }


    public void setHintText(String hint) {
        if (null != hintView) {
            hintView.setText(hint);
        }
    }
}
