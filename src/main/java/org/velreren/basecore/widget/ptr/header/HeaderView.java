/*
 * Base pull-down header: a horizontally centred spinner that reveals itself and stays vertically
 * centred as the header is pulled. The constructor derives sizes from dp values and then calls
 * initLoadingView, which subclasses override to add views before or after the spinner. onInit
 * fixes the refresh offset at maxHeight. onPositionChange starts the spinner when that offset is
 * reached and recentres it, and onReset hides and stops it. getMoreTranslation lets subclasses
 * push the spinner further down.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;

public class HeaderView extends SimplePtrUICallbackView {
    protected final int maxHeight;
    protected final int loadingSize;
    protected final int paddingVertical;
    protected final int threshold;
    protected CircleLoadingView loadingView;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = DensityUtils.dipToPx(context, 80.0F);
        loadingSize = DensityUtils.dipToPx(context, 22.0F);
        paddingVertical = DensityUtils.dipToPx(context, 10.0F);
        // Spinner box height is 22dp plus 10dp above and below. At 3x density that is 66 + 2 * 30
        // = 126px.
        threshold = loadingSize + paddingVertical * 2;
        // Runs inside the constructor, so overrides can read the size fields above but not
        // subclass fields set in subclass constructor bodies.
        initLoadingView(context);
    }

    protected void initLoadingView(Context context) {
        loadingView = new CircleLoadingView(context);
        loadingView.setPaddingVertical(paddingVertical);
        loadingView.setHeaderThresh(threshold);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(loadingSize, threshold);
        ((RelativeLayout.LayoutParams) params)
                .addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(loadingView, params);
    }

    public void setAnimColor(int animColor) {
        loadingView.setLoadingColor(animColor);
    }

    @Override
    public void onInit(PtrAbstractLayout frame, PtrIndicator ptrIndicator) {
        super.onInit(frame, ptrIndicator);
        ptrIndicator.setRefreshOffset(maxHeight);// make sure when finished we will exactly get the height we want
    }

    @Override
    public void onReset() {
        loadingView.setVisibleHeight(0);
        loadingView.stopLoading();
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
        int currentPos = indicator.getCurrentPosition();
        if (indicator.hasJustReachedRefreshOffset()) {
            loadingView.startLoading();
        }
        loadingView.setVisibleHeight(currentPos);
        // Below the box height no translation is set, so the spinner keeps its last translation.
        if (currentPos > loadingView.getHeight()) { // maintain vertical center
            loadingView.setTranslationY((currentPos - loadingView.getHeight()) / 2f + getMoreTranslation());
        }
        invalidate();
    }

    /**
     * Extra downward offset added to the spinner's centring; zero in this class.
     */
    protected float getMoreTranslation() {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After inflation from XML, the spinner starts fully hidden.
        loadingView.setVisibleHeight(0);
    }
}
