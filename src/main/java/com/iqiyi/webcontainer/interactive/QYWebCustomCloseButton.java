/*
 * Transparent Button that paints its own X. draw strokes two diagonals in normalColor, or in
 * pressedColor while a touch is down, and onTouchEvent tracks that pressed state and asks for a
 * redraw.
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
 * 用来实现X关闭标志
 * 带有普通和按下两种状态的按钮
 */
public class QYWebCustomCloseButton extends Button {

    /** 普通状态下的颜色 */
    public int normalColor = 0;
    /** 按下状态下的颜色 */
    public int pressedColor = 0;
    /** 用于绘制内容的画笔 */
    private Paint paint = null;
    /** 是否处于按下状态 */
    private boolean pressed = false;
    
    /**
     * 构造器
     * @param context
     */
    public QYWebCustomCloseButton(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);  //将背景色设置为透明
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        
        this.normalColor = Color.rgb(176, 176, 176);
        this.pressedColor = Color.rgb(100, 100, 100);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // 在按钮上绘制X形标志
        int width = this.getWidth();
        int height = this.getHeight();
        Context context = this.getContext();
        // Both diagonals are inset by the same amount from every edge. If the offsets come to 6 px
        // on a 24 px square, the lines run from (6,6) to (18,18) and from (6,18) to (18,6).
        float offsetTop = PlayerCallback.dip2px(context, 6.0f);
        float offsetLeft = PlayerCallback.dip2px(context, 6.0f);
        float lineWidth = PlayerCallback.dip2px(context, 2.0f);
        
        // The paint is reused across draws, so its width and color are set again on every call.
        paint.setStrokeWidth(lineWidth);
        // 按下时使用较暗的颜色
        if (this.pressed) {
            paint.setColor(this.pressedColor);
        } else {
            paint.setColor(this.normalColor);
        }

        Path path = new Path();
        {
            path.moveTo(offsetLeft, offsetTop);
            path.lineTo(width - offsetLeft, height - offsetTop);
            path.moveTo(offsetLeft, height - offsetTop);
            path.lineTo(width - offsetLeft, offsetTop);
        }
        canvas.drawPath(path, paint);
    }
    
    // 添加这个函数使能够即时刷新界面。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // invalidate only schedules a redraw, which runs after this handler has updated pressed,
        // so the new color appears on the next frame.
        invalidate();   //使控件能够即时刷新
        if(event.getAction() == MotionEvent.ACTION_UP){ //捕获离开事件
            pressed = false;
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {//捕获按下的事件
            pressed = true;
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {//捕获取消事件
            pressed = false;
        }
        // Other actions, such as moves, leave pressed unchanged. Passing the event on to Button
        // keeps click listeners working.
        return super.onTouchEvent(event);
    }
}
