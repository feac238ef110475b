/*
 * A React Native text input with a custom cursor that keeps its extra line spacing across edits.
 * Cursor colour, width and height live in fields, and each setter rebuilds the cursor drawables by
 * reflection on TextView's internal editor, then schedules a redraw. At construction it looks up a
 * drawable resource named default_cursor and installs it as the cursor resource, first from the
 * base context's package and then from the view's own. A text watcher reapplies the stored
 * additive spacing on every change.
 */
package com.velreren.qyreact.view.textinput;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.textinput.ReactEditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class QYReactEditText extends ReactEditText {

    /**
     * Additive line spacing in pixels, kept so the text watcher can reapply it after each edit.
     */
    private   float  mSpacingAdd=0f;
    //cursor
    private int cursorColor = 0xFF008000;
    private int cursorWidth = 6;
    /**
     * Default height is 1.35 times 14sp in pixels, rounded up: at scale 2, 28 px times 1.35 is
     * 37.8, which gives 38.
     */
    private int cursorHeight = (int) Math.ceil(1.35 * PixelUtil.toPixelFromSP(14));
    private Context mBase;

    public QYReactEditText(Context context) {
        super(context);
        // The context must be a ContextWrapper or the cast throws; the base context is kept for
        // the resource lookup below.
        mBase = ((ContextWrapper) context).getBaseContext();
        setDefaultDrawable();
        listenTextChange();
    }

    private void listenTextChange() {
        this.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // TextView only relays out when the spacing values differ, so resetting to
                        // zero first forces the unchanged stored value to be applied again.
                        setLineSpacing(0, 1);
                        setLineSpacing(mSpacingAdd, 1);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
    }

    private void setDefaultDrawable() {
        try {
            // mCursorDrawableRes is a private TextView field reached by reflection; any failure is
            // caught and printed, and the platform cursor then stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);


            // getIdentifier returns 0 when nothing matches, so only a positive id is installed.
            int res = mBase.getResources().getIdentifier("default_cursor", "drawable", mBase.getPackageName());
            if (res > 0) {
                f.set(this, res);
            } else {
                // Falls back to the view's own context package when the base context has no such
                // drawable.
                res = this.getResources().getIdentifier("default_cursor", "drawable", this.getContext().getPackageName());
                if (res > 0) {
                    f.set(this, res);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextCursorDrawable() {
        try {
            // Ensures mEditor exists before it is read, because the field lookup below needs a
            // non-null editor.
            Method methodCreateEditor = TextView.class.getDeclaredMethod("createEditorIfNeeded");
            methodCreateEditor.setAccessible(true);
            methodCreateEditor.invoke(QYReactEditText.this);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(this);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // Both array slots get a drawable built from the current colour, width and height, so
            // each setter updates its field before calling this.
            fCursorDrawable.set(editor, new LineSpaceCursorDrawable[]{
                    new LineSpaceCursorDrawable(getCursorColor(), getCursorWidth(), getCursorHeight()),
                    new LineSpaceCursorDrawable(getCursorColor(), getCursorWidth(), getCursorHeight())
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
        setTextCursorDrawable();
        // postInvalidate queues a redraw so the new cursor shows, and it may be called from
        // outside the UI thread.
        this.postInvalidate();
    }

    public int getCursorWidth() {
        return cursorWidth;
    }

    public void setCursorWidth(int cursorWidth) {
        this.cursorWidth = cursorWidth;
        setTextCursorDrawable();
        this.postInvalidate();
    }

    /**
     * Whole-pixel overload: stores the value for the text watcher and applies it with multiplier
     * 1.
     */
    public void setLineSpacing (int spacing){
        mSpacingAdd=spacing;
        this.setLineSpacing(spacing,1);
    }

    public int getCursorHeight() {
        return cursorHeight;
    }

    public void setCursorHeight(int cursorHeight) {
        this.cursorHeight = cursorHeight;
        setTextCursorDrawable();
        this.postInvalidate();
    }
}
