/*
 * Transparent Button that paints a chevron, pointing left when arrowStyle is 0 and down otherwise.
 * It switches colors on press the same way QYWebCustomCloseButton does.
 */
package com.iqiyi.webcontainer.interactive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.Button;

import com.iqiyi.webcontainer.c.PlayerCallback;

/**
 * 用来实现带有箭头的退出按钮
 * 带有普通和按下两种状态的按钮，请参照QYWebCustomCloseButton
 */
public class QYWebCustomFinishButton extends Button {

    /** 普通状态下的颜色 */
    public int normalColor = 0;
    /** 按下状态下的颜色 */
    public int pressedColor = 0;
    /** 箭头的类别 */
    public int arrowStyle = 0;
    /** 用于绘制内容的画笔 */
    private Paint paint = null;
    /** 是否处于按下状态 */
    private boolean pressed = false;
    
    /**
     * 构造器
     * @param context
     */
    public QYWebCustomFinishButton(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);  //将背景色设置为透明
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        
        // 图标颜色为白色
        this.normalColor = Color.WHITE;
        // normalColor defaults to white here, unlike the close button's grey.
        // QYWebCustomNav.applyConfig replaces both colors with the configured ones.
        this.pressedColor = Color.rgb(100, 100, 100);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // 在按钮上绘制箭头
        int width = this.getWidth();
        int height = this.getHeight();
        Context context = this.getContext();
        float offsetTop = PlayerCallback.dip2px(context, 6.0f);
        // The horizontal inset is larger than the vertical one, and the downward style swaps their
        // roles.
        float offsetLeft = PlayerCallback.dip2px(context, 9.0f);
        float lineWidth = PlayerCallback.dip2px(context, 2.0f);
        
        paint.setStrokeWidth(lineWidth);
        // 按下时使用较暗的颜色
        if (this.pressed) {
            paint.setColor(this.pressedColor);
        } else {
            paint.setColor(this.normalColor);
        }

        Path path = new Path();
        if (arrowStyle == 0) {
            // 向左的箭头
            {
                // If the insets come to 9 and 6 px on a 24 px square, the left chevron runs from
                // (15,6) to (9,12) to (15,18). height / 2 is integer division.
                path.moveTo(width - offsetLeft, offsetTop);
                path.lineTo(offsetLeft, height / 2);
                path.lineTo(width - offsetLeft, height - offsetTop);
            }
        } else {
            // 向下的箭头
            {
                // With the same numbers, the downward chevron runs from (6,9) to (12,15) to
                // (18,9).
                path.moveTo(offsetTop, offsetLeft);
                path.lineTo(width / 2, height - offsetLeft);
                path.lineTo(width - offsetTop, offsetLeft);
            }
        }
        
        canvas.drawPath(path, paint);
    }
    
    // 添加这个函数使能够即时刷新界面。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // As in QYWebCustomCloseButton, the redraw runs after pressed has been updated; moves
        // leave pressed unchanged.
        invalidate();   //使控件能够即时刷新
        if(event.getAction() == MotionEvent.ACTION_UP){ //捕获离开事件
            pressed = false;
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {//捕获按下的事件
            pressed = true;
        }  else if(event.getAction() == MotionEvent.ACTION_CANCEL) {//捕获取消事件
            pressed = false;
        } 
        return super.onTouchEvent(event);
    }
}
