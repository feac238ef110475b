/*
 * Extends the pull-down header with a skin image behind it and a message line along its bottom
 * edge, both driven by the pull position across two heights. Below startHeight (57dp), the spinner
 * fades and the skin brightens with the pull. Between startHeight and endHeight (90dp), the first
 * message shows and the refresh offset stays at startHeight. At endHeight and beyond, the offset
 * moves to endHeight and the header counts as ready. When the pull reaches the refresh offset, a
 * switcher posted with a defineTime delay marks the delay as elapsed and, if the header is ready,
 * shows the second message. onBegin calls the listener only when both conditions hold.
 */
package org.velreren.basecore.widget.ptr.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class HeaderIViewWithSkin extends HeaderView {
    /**
     * A single handler shared by every instance, bound to the thread that loads the class. Each
     * header removes only its own switcher from it.
     */
    private static final android.os.Handler handler = new Handler();
    protected RefreshTriggerListener refreshListener;
    /**
     * Posted with a delay when the refresh offset is reached. It refers back to this view only
     * weakly, so a pending post does not keep the header alive.
     */
    private DelayedTextSwitcher delayedSwitcher = new DelayedTextSwitcher(this);
    private int startHeight; // start height to animate loadingview
    private int endHeight; // state changed height. second message display
    private TextView messageView;
    private QiyiDraweeView backgroundView;
    /**
     * True only while the latest position was at or beyond endHeight. Written in onPositionChange
     * and read by onBegin and by the switcher.
     */
    private boolean ready;
    private String firstMessage;
    private String secondMessage;
    private String backgroundUrl;
    /**
     * Set by the switcher once defineTime has passed and cleared in onPrepare, so each refresh
     * cycle waits again.
     */
    private boolean delayElapsed = false;
    /**
     * Delay in milliseconds before the second message may appear; the default of 0 posts the
     * switch with no extra delay.
     */
    private long defineTime = 0L;


    public HeaderIViewWithSkin(final Context context) {
        super(context);
        startHeight = DensityUtils.dpToPx(context, 57.0F);
        endHeight = DensityUtils.dpToPx(context, 90.0F);
    }

    public HeaderIViewWithSkin(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        startHeight = DensityUtils.dpToPx(context, 57.0F);
        endHeight = DensityUtils.dpToPx(context, 90.0F);
    }

    public HeaderIViewWithSkin(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        startHeight = DensityUtils.dpToPx(context, 57.0F);
        endHeight = DensityUtils.dpToPx(context, 90.0F);
    }


    public void setFirstMessage(String firstMessage) {
        this.firstMessage = firstMessage;
    }

    public void setSecondMessage(String secondMessage) {
        this.secondMessage = secondMessage;
    }

    public void setDefineTime(long defineTime) {
        this.defineTime = defineTime;
    }

    @Override
    protected void initLoadingView(Context context) {
        super.initLoadingView(context);
        backgroundView = new QiyiDraweeView(context);
        backgroundView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(backgroundView, backgroundParams);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        messageView.setTextColor(0xFF999999);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        messageView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 10.0F));
        messageView.setVisibility(INVISIBLE);
        addView(messageView,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // move loading to top
        loadingView.bringToFront();
    }

    public void setRefreshIViewListener(RefreshTriggerListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Drops any switch still pending from the previous pull before a new cycle starts.
        handler.removeCallbacks(delayedSwitcher);
        indicator.setRefreshOffset(startHeight);
        loadingView.setTranslationY(0);
        loadingView.setAlpha(1f);
        loadingView.startLoading();
        backgroundView.setAlpha(0.3f);
        delayElapsed = false;
    }

    @Override
    public void onBegin() {
        super.onBegin();
        handler.removeCallbacks(delayedSwitcher);
        loadingView.setVisibility(VISIBLE);
        // Centres the spinner within the refresh offset. For example, an offset of 171px with a
        // 66px spinner gives (171 - 66) / 2 = 52.5px, plus any extra translation a subclass adds.
        loadingView.setTranslationY((indicator.getRefreshOffset() - loadingView.getHeight()) / 2f
                + getMoreTranslation());
        loadingView.startLoading();
        loadingView.setAlpha(1f);
        // The listener is called only when the delay has elapsed and the last position reached
        // endHeight.
        if (delayElapsed && ready && refreshListener != null) {
            refreshListener.onRefreshTriggered();
        }
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
        // make sure first message changed when beyond threshold height = headerHeight
        if (indicator.hasJustReachedRefreshOffset()) {
            // Starts the countdown to the second message at the moment the pull reaches the
            // refresh offset.
            handler.postDelayed(delayedSwitcher, defineTime);
        }
        final int currentPos = indicator.getCurrentPosition();
        // First band: pull shorter than startHeight, so nothing is armed yet.
        if (currentPos < startHeight) {
            loadingView.setVisibility(VISIBLE);
            loadingView.startLoading();
            loadingView.setVisibleHeight(currentPos);
            // Alpha runs from 1 at rest down to 0.6 at startHeight. For example, halfway
            // (currentPos = startHeight / 2) gives 1 - 0.2 = 0.8.
            loadingView.setAlpha(1f - (float) (currentPos * 0.4) / startHeight);
            // only set translationY when height is bigger than the loading view height
            if (currentPos > loadingView.getHeight()) {
                loadingView.setTranslationY(
                        (currentPos - loadingView.getHeight()) / 2f +
                                getMoreTranslation());
            }
            messageView.setAlpha(1f);
            messageView.setText("");
            messageView.setVisibility(VISIBLE);
            backgroundView.setVisibility(VISIBLE);
            // Skin alpha rises from 0.3 to 0.6 across this band, which meets the 0.6 the next band
            // starts from.
            backgroundView.setAlpha(0.3f + (float) (currentPos * 0.3) / startHeight);
            // The bottom edges of the message and the skin follow the pull position.
            messageView.setTranslationY(
                    currentPos - messageView.getHeight() + getMoreTranslation());
            backgroundView.setTranslationY(
                    currentPos - backgroundView.getHeight() + getMoreTranslation());
            ready = false;
        } else if (currentPos < endHeight) {
            indicator.setRefreshOffset(startHeight);
            backgroundView.setVisibility(VISIBLE);
            messageView.setVisibility(VISIBLE);
            messageView.setText(firstMessage);
            messageView.setTranslationY(
                    currentPos - messageView.getHeight() + getMoreTranslation());
            backgroundView.setTranslationY(
                    currentPos - backgroundView.getHeight() + getMoreTranslation());
            if (isUnderTouch) {
                // While touching, the spinner fades from 0.6 at startHeight to 0 at endHeight. For
                // example, with 171px and 270px, position 220 gives 0.6 * 50 / 99 ≈ 0.30. Once
                // released, it holds at 0.6.
                loadingView.setAlpha((float) (0.6 * (endHeight - currentPos)) /
                        (endHeight - startHeight));
            } else {
                loadingView.setAlpha(0.6f);
            }
            // Skin alpha climbs from 0.6 to 1.0 across this band.
            backgroundView.setAlpha((float) ((currentPos - startHeight) * 0.4) /
                    (endHeight - startHeight) + 0.6f);
            ready = false;
        } else {
            // Third band: pull at or beyond endHeight. The refresh holds the header at endHeight
            // and the header counts as ready.
            indicator.setRefreshOffset(endHeight);
            messageView.setVisibility(VISIBLE);
            // The second message shows only after the delay. Until then the first message stays,
            // and because ready is now true the switcher swaps the text when it runs.
            if (delayElapsed) {
                messageView.setText(secondMessage);
            } else {
                messageView.setText(firstMessage);
            }
            messageView.setAlpha(1f);
            if (isUnderTouch) {
                loadingView.setAlpha(0f);
            } else {
                loadingView.setAlpha(0.6f);
            }
            backgroundView.setAlpha(1f);
            backgroundView.setVisibility(VISIBLE);
            messageView.setTranslationY(
                    currentPos - messageView.getHeight() + getMoreTranslation());
            setViewTranslationY(backgroundView,
                    currentPos - backgroundView.getHeight() + getMoreTranslation());
            ready = true;
        }
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setViewTranslationY(View view, float translationY) {
        if (view != null) {
            view.setTranslationY(translationY);
        }
    }

    public void setBackgroundUrl(final String url) {
        // Reloads only for a non-null URL that differs from the current one; a null URL leaves the
        // current image in place.
        if (url != null && !TextUtils.equals(url, backgroundUrl)) {
            this.backgroundUrl = url;
            backgroundView.loadImage(Uri.parse(backgroundUrl), new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    onImageReady(id, (ImageInfo) imageInfo, anim);
                }

                // Once the final image is set, a one-shot layout listener realigns the skin's
                // bottom edge to the current pull position using the new height. It then
                // unregisters itself through the method that suits the platform version.
                public void onImageReady(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // reposition the background once its new size is laid out
                    backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    setViewTranslationY(backgroundView,
                                            indicator.getCurrentPosition() - backgroundView.getHeight()
                                                    + HeaderIViewWithSkin.this.getMoreTranslation());
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        backgroundView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Notified from onBegin when a refresh starts after the delay has elapsed and the pull had
     * reached endHeight.
     */
    public interface RefreshTriggerListener {
        void onRefreshTriggered();
    }

    /**
     * Static, so it carries no implicit reference to the header. If the header has been collected,
     * run does nothing.
     */
    static class DelayedTextSwitcher implements Runnable {
        private final WeakReference<HeaderIViewWithSkin> ref;

        DelayedTextSwitcher(HeaderIViewWithSkin imageView) {
            ref = new WeakReference<>(imageView);
        }

        @Override
        public void run() {
            HeaderIViewWithSkin view = ref.get();
            if (view != null) {
                view.delayElapsed = true;
                // Changes the text only if the header is ready at that moment; otherwise the flag
                // alone lets the third band pick the second message later.
                if (view.ready) {
                    view.messageView.setText(view.secondMessage);
                }
            }
        }
    }
}
