/*
 * Fixed-height bar that stacks three children in a FrameLayout: a finish button at the left edge,
 * a close button just to its right that starts hidden, and a centered single-line title. The
 * container wires the buttons' click listeners and calls applyConfig for colors and title styling.
 * It also calls setCloseVisible when a page error occurs, depending on whether there is history to
 * go back through.
 */
package com.iqiyi.webcontainer.interactive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iqiyi.webcontainer.c.PlayerCallback;

/**
 * 网页容器的自定义导航栏，包含退出按钮、关闭按钮和标题
 */
public class QYWebCustomNav extends FrameLayout {

    /** 展示标题 */
    public TextView titleView = null;
    /** 关闭按钮 */
    public QYWebCustomCloseButton closeButton = null;
    /** 退回并关闭界面按钮 */
    public QYWebCustomFinishButton finishButton = null;
    
    /**
     * 构造器
     * @param context
     */
    public QYWebCustomNav(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
        this.initViews(context);
        // The width matches the parent, and the height comes from PlayerCallback.dip2px(context,
        // 42); the web panel below takes the remaining height.
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PlayerCallback.dip2px(context, 42.0f)));
        this.setBackgroundColor(Color.BLACK);
    }
    
    /**
     * 初始化相关的控件
     */
    private void initViews(Context context ) {
        // 返回图标
        finishButton = new QYWebCustomFinishButton(context);
        this.addView(finishButton);
        LayoutParams layoutParams = new LayoutParams(
                PlayerCallback.dip2px(context, 24.0f), PlayerCallback.dip2px(context, 24.0f));
        layoutParams.leftMargin = PlayerCallback.dip2px(context, 10f);
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        finishButton.setLayoutParams(layoutParams);
        
        // 关闭图标
        closeButton = new QYWebCustomCloseButton(context);
        this.addView(closeButton);
        layoutParams = new LayoutParams(
                PlayerCallback.dip2px(context, 24.0f), PlayerCallback.dip2px(context, 24.0f));
        // The finish button spans 10 to 34 in the same units, so a left margin of 40 leaves a gap
        // of 6 and puts the two buttons side by side.
        layoutParams.leftMargin = PlayerCallback.dip2px(context, 40f);
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        closeButton.setLayoutParams(layoutParams);
        // Stays GONE until onPageError finds history to go back through.
        closeButton.setVisibility(View.GONE);
        
        // 用于显示当前标题的文本框
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        // valueOf("END") resolves to TruncateAt.END, so long titles are cut with a trailing
        // ellipsis.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // applyConfig later replaces this size and color with conf.titleSize and conf.titleColor.
        titleView.setTextSize(14f);
        titleView.setTextColor(Color.WHITE);
        this.addView(titleView);
        layoutParams = new LayoutParams(
                PlayerCallback.dip2px(context, 160.0f), PlayerCallback.dip2px(context, 30.0f));
        // A centered box 160 wide keeps the title clear of the buttons when the bar is wide
        // enough; the buttons end at 64 on the left.
        layoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(layoutParams);
    }
    
    /** 将配置项应用到界面上
     */
    public void applyConfig(QYWebContainerConf conf) {
        if (conf != null) {
            titleView.setText(conf.title);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextColor(conf.titleColor);
            titleView.setTextSize(conf.titleSize);
            
            this.setBackgroundColor(conf.backgroundColor);
            
            // Only the finish button takes the configured colors; the close button keeps its own
            // defaults.
            finishButton.normalColor = conf.normalColor;
            finishButton.pressedColor = conf.pressedColor;
        }
    }
    
    public void setCloseVisible(boolean show) {
        if (closeButton != null) {
            if (show) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }
}
