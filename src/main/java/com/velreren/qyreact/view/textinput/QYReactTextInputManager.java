/*
 * Registers the customised edit text as QYAndroidTextInput. New instances start single-line, with
 * a done return key and a 14sp text size given in pixels. Cursor colour, cursor width and line
 * spacing props are converted and forwarded to the view. Font size changes also resize the cursor
 * to match the text.
 */
package com.velreren.qyreact.view.textinput;

import android.text.InputType;
import android.util.TypedValue;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;

@ReactModule(name = QYReactTextInputManager.REACT_CLASS)
public class QYReactTextInputManager extends ReactTextInputManager {
    protected static final String REACT_CLASS = "QYAndroidTextInput";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public QYReactEditText createViewInstance(ThemedReactContext context) {
        QYReactEditText editText = new QYReactEditText(context);
        // Clearing only the multi-line flag keeps the other input type bits.
        editText.setInputType(editText.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setReturnKeyType("done");
        // The size is set in raw pixels, rounded up from 14sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(PixelUtil.toPixelFromSP(14)));
        return editText;
    }

    @Override
    public void setFontSize(ReactEditText editText, float fontSize) {
        super.setFontSize(editText, fontSize);
        // Cursor height is 1.25 times the font size in pixels, rounded up at each step: 16sp at
        // scale 2 is 32 px, which gives a 40 px cursor.
        int size = (int) Math.ceil(PixelUtil.toPixelFromSP(fontSize));
        if (editText instanceof QYReactEditText) {
            ((QYReactEditText) editText).setCursorHeight((int) Math.ceil(size * 1.25));
        }
    }

    @ReactProp(name = "cursorColor", customType = "Color")
    public void setCursorColor(QYReactEditText view, Integer color) {
        // A null colour leaves the cursor unchanged.
        if (view != null && color != null) {
            view.setCursorColor(color);
        }
    }

    @ReactProp(name = "cursorSize")
    public void setCursorSize(QYReactEditText view, int size) {
        if (view != null) {
            // The size prop is in dp and is truncated to whole pixels, so 2dp at scale 1.5 gives 3
            // px.
            view.setCursorWidth((int) PixelUtil.toPixelFromDIP(size));
        }
    }

    @ReactProp(name = "lineSpacing")
    public void setLineSpacing(QYReactEditText view, int size) {
        // Converts dp to pixels and truncates them, like cursorSize.
        view.setLineSpacing((int) PixelUtil.toPixelFromDIP(size));
    }
}
