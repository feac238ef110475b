/*
 * Builds a page container around a pooled QYWebviewCore. It stacks, in this order, a head text
 * view, the webview, a hidden empty-page overlay and a 2 dp progress bar, so the head lies beneath
 * the webview and shows when the webview is pulled down. The notify and update methods pass page
 * events to listener and drive the bar, which shows scaled, smoothed progress and is completed by
 * a timer if a finished page stays incomplete. applyConfig colors or hides the bar and attaches a
 * BridgerBundle loaded by reflection.
 */
package com.iqiyi.webcontainer.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.webcontainer.interactive.ClassRegistry;
import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.iqiyi.webcontainer.c.DelayedTask;
import com.iqiyi.webcontainer.utils.DimensionUtils;

public final class QYWebviewCorePanel extends FrameLayout {
    public interface PanelListener {
        void onProgressChanged(QYWebviewCorePanel panel, int progress);

        void onPageUpdated(QYWebviewCorePanel panel, String url);

        void onPageStarted(QYWebviewCorePanel panel, String url);

        void onPageFinished(QYWebviewCorePanel panel, String url);

        void onPageError(QYWebviewCorePanel panel, String url);
    }

    public PanelListener listener = null;
    public Activity activity = null;
    private QYWebviewCore webview = null;
    private QYWebviewCoreProgress progressBar = null;

    private DelayedTask task = null;
    private boolean progressFinished = false;
    public BridgerBundle bridgerBundle = null;
    /**
     * 顶部视图
     */
    private TextView headView;
    private RelativeLayout emptyPageLayout;
    private TextView emptyPageText;

    public QYWebviewCorePanel(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(Color.rgb(231, 231, 231));

        // The shared pool reuses a queued core when it has one and otherwise builds a new one.
        webview = QYWebviewCorePool.getInstance().acquireCore(context);


        webview.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        );
        webview.panel = this;
        webview.requestFocus();
        webview.requestFocusFromTouch();
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

        //去头部文本
        final float dpi = getResources().getDisplayMetrics().density;

        if (null == headView) {
            //文字居中显示
            headView = new TextView(context);
            headView.setTextSize(14);
            headView.setTextColor(Color.rgb(153, 153, 153));
            headView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            headView.setMaxLines(1);
            headView.setBackgroundColor(Color.rgb(231, 231, 231));
            headView.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Padding is scaled by density and rounded to the nearest pixel: at density 3, 30 dp
            // gives (int)90.5 = 90 px and 15 dp gives 45 px. The top padding also feeds the head
            // text height that QYScrollWebView computes.
            headView.setPadding((int) (30.0f * dpi + 0.5f), (int) (15.0f * dpi + 0.5f), (int) (30.0f * dpi + 0.5f), 0);
            headView.setLayoutParams(lp);
        }

        //去头部时，调整位置
        addView(headView);

        //应用Webview偏移属性后，排版时需要保持偏移
        webview.setHeadView(headView);

        // Added after the head so that it draws above it; the head shows only where the webview
        // has been translated away.
        addView(webview);
        if (null == emptyPageLayout) {
            //暂时无内容
            emptyPageLayout = new RelativeLayout(context);
            emptyPageLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            // Starts hidden, and this class never changes its visibility afterwards.
            emptyPageLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            emptyPageLayout.setLayoutParams(lp);
        }


        if (null == emptyPageText) {
            emptyPageText = new TextView(context);
            emptyPageText.setCompoundDrawablePadding((int) (10 * dpi + 0.5f));
            emptyPageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            emptyPageText.setGravity(Gravity.CENTER);
            emptyPageText.setLineSpacing(2.0f, 0.0f);
            emptyPageText.setText("未获取到内容\\n请点击页面重试");
            emptyPageText.setTextColor(Color.rgb(102, 102, 102));
            emptyPageText.setTextSize(13.0f);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, (int) (93 * dpi + 0.5f), 0, 0);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emptyPageText.setLayoutParams(textParams);

            emptyPageLayout.removeAllViews();
            emptyPageLayout.addView(emptyPageText);
        }

        addView(emptyPageLayout);


        // Added last, so the bar draws over the webview and the overlay along the top edge.
        progressBar = new QYWebviewCoreProgress(context);
        progressBar.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, 2.0f))
        );

        addView(progressBar);
    }

    /**
     * A null conf is ignored. Hiding the bar when navEnabled is false also makes later
     * updateProgress calls skip the bar animation, because they check for GONE.
     */
    public void applyConfig(QYWebContainerConf conf) {
        if (conf != null) {
            if (progressBar != null) {
                progressBar.startColor = conf.progressColor;
                progressBar.endColor = conf.progressBarColor;
                if (!conf.navEnabled) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // The bundle class is first looked up in ClassRegistry by extraData, and only if that
            // finds nothing is extraInfo loaded as a class name. In both cases the class needs an
            // accessible no-argument constructor. Any failure, or an object that is not a
            // BridgerBundle, leaves the current bundle in place.
            Class<?> cls = ClassRegistry.getInstance().findClass(conf.extraData);
            if (cls != null) {
                try {
                    Object obj = cls.newInstance();
                    if (obj != null && obj instanceof BridgerBundle) {
                        this.setBridgerBundle((BridgerBundle) obj);
                        this.bridgerBundle = (BridgerBundle) obj;
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    Class<?> cls1 = Class.forName(conf.extraInfo);
                    Object obj = cls1.newInstance();
                    if (obj != null && obj instanceof BridgerBundle) {
                        this.setBridgerBundle((BridgerBundle) obj);
                        this.bridgerBundle = (BridgerBundle) obj;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public QYWebviewCoreProgress getProgressBar() {
        return progressBar;
    }

    public void setBridgerBundle(BridgerBundle bundle) {
        if (webview != null)
            webview.setBridgerBundle(bundle);
    }

    public QYWebviewCore getWebview() {
        return webview;
    }

    protected void notifyPageStarted(String url) {
        if (listener != null)
            listener.onPageStarted(this, url);
    }

    protected void notifyPageFinished(String url) {
        if (listener != null)
            listener.onPageFinished(this, url);

        // Clearing the flag lets updateProgress drive the bar again for the next load.
        progressFinished = false;

        // Only one timer is kept: a pending timer from an earlier finish is cancelled before a new
        // one is scheduled.
        if (task != null)
            task.cancel();

        if (progressBar != null && View.GONE != progressBar.getVisibility()) {
            progressBar.setProgress(0);
            // NOTE:
            // If 5s have passed and the loading is still in progress, finish the
            // progress bar.
            task = DelayedTask.schedule(5000, new DelayedTask.Callback() {
                @Override
                public void onFire() {
                    updateProgress(100);
                    progressFinished = true;
                    // updateProgress(100) has already reached the full-bar branch, where task was
                    // still this timer; that branch cancelled it, and task is cleared again here.
                    task = null;
                }
            });
        }
    }

    protected void notifyPageError(String url) {
        if (listener != null)
            listener.onPageError(this, url);
    }

    protected void notifyPageUpdated(String url) {
        if (listener != null)
            listener.onPageUpdated(this, url);
    }

    /**
     * The listener always gets the raw value. The bar shows the value times 1.5, capped at 100: 40
     * becomes 60 and animates to 0.6 over 1500 ms, while 70 becomes 105, is clamped and completes
     * the bar.
     */
    protected void updateProgress(int progress) {
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }

        if (!progressFinished && progressBar != null) {
            // Compose progress.
            float total = 100.0f;
            float current = progress * 1.5f;
            if (current > total) {
                // Once this is set, later calls skip the bar until notifyPageFinished clears the
                // flag.
                progressFinished = true;

                current = total;
            }

            if (progressBar.getVisibility() != View.GONE) {

                // current equals total only after clamping, because an int times 1.5 never lands
                // exactly on 100.
                if (total == current) {
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // A pending completion timer is cancelled first. The full bar then animates
                    // over 300 ms, and afterwards it is hidden and reset to 0 for the next load.
                    progressBar.animateTo(1.0f, 300, new QYWebviewCoreProgress.ProgressListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar.setProgress(0);
                        }
                    });
                } else {
                    // Partial progress shows the bar again if an earlier completion hid it.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.animateTo(current / total, 1500, null);
                }
            }
        }
    }

    /**
     * After this call the field is null, so canGoBack returns false and goBack does nothing.
     */
    public void destroyWebview() {
        if (webview != null) {
            webview.destroy();
            webview = null;
        }
    }

    public boolean canGoBack() {
        if (webview != null)
            return webview.canGoBack();

        return false;
    }

    public void goBack() {
        if (webview != null)
            webview.goBack();
    }

    public void loadUrl(String url) {
        webview.loadUrl(url);
    }

    public TextView getHeadView() {
        return headView;
    }

    /**
     * Only replaces the field; the view added in initViews and the one given to the webview stay
     * in place.
     */
    public void setHeadView(TextView headView) {
        this.headView = headView;
    }

    public RelativeLayout getmEmptyPageLayout() {
        return emptyPageLayout;
    }

    /**
     * Only replaces the field; the layout already added stays a child of this panel.
     */
    public void setmEmptyPageLayout(RelativeLayout mEmptyPageLayout) {
        this.emptyPageLayout = mEmptyPageLayout;
    }

    public TextView getmEmptyPageText() {
        return emptyPageText;
    }

    public void setmEmptyPageText(TextView mEmptyPageText) {
        this.emptyPageText = mEmptyPageText;
    }
}
