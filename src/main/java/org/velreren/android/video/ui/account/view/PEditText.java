/*
 * Recolors an edit field's text and hint to the configured passport palette. Each default color,
 * such as the dark gray "#333333", has a configured replacement; a color that equals a default is
 * swapped for its configured value, and unset entries are skipped. Text and hint color are checked
 * separately, so each can be remapped on its own.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * passport 自定义皮肤
 */
public class PEditText extends EditText implements ThemeableView{
    public PEditText(Context context) {
        super(context);
    }

    public PEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme() {
        // Both colors are read once before any change, so each block compares against the original
        // colors. A color already remapped is not matched again by a later block, even if its new
        // value equals that block's default.
        int currentTextColor = getCurrentTextColor();
        int currentHintTextColor = getCurrentHintTextColor();

        String a1 = PassportManager.getUiConfig().getPrimaryTextColor();
        String a2 = PassportManager.getUiConfig().getSecondaryTextColor();
        String a3 = PassportManager.getUiConfig().getTertiaryTextColor();
        String s3 = PassportManager.getUiConfig().getGreenTextColor();

        String w = PassportManager.getUiConfig().getWhiteTextColor();
        String mc1 = PassportManager.getUiConfig().getLightGreenTextColor();
        String mc2 = PassportManager.getUiConfig().getRedTextColor();

        // Each configured palette entry is checked in turn, as PTextView does.
        if (!PassportUtils.isEmpty(a1)) {
            // Example: with primary set to "#222222", text of "#333333" becomes "#222222" and a
            // hint of "#999999" is left to the tertiary block. Color.parseColor throws
            // IllegalArgumentException on a malformed configured string.
            int aa1 = Color.parseColor("#333333");
            if (currentTextColor == aa1) {
                setTextColor(Color.parseColor(a1));
            }
            if (currentHintTextColor == aa1) {
                setHintTextColor(Color.parseColor(a1));
            }
        }
        if (!PassportUtils.isEmpty(a2)) {
            int aa2 = Color.parseColor("#666666");
            if (currentTextColor == aa2) {
                setTextColor(Color.parseColor(a2));
            }
            if (currentHintTextColor == aa2) {
                setHintTextColor(Color.parseColor(a2));
            }
        }
        if (!PassportUtils.isEmpty(a3)) {
            int aa3 = Color.parseColor("#999999");
            if (currentTextColor == aa3) {
                setTextColor(Color.parseColor(a3));
            }
            if (currentHintTextColor == aa3) {
                setHintTextColor(Color.parseColor(a3));
            }
        }
        if (!PassportUtils.isEmpty(s3)) {
            int aa4 = Color.parseColor("#0bbe06");
            if (currentTextColor == aa4) {
                setTextColor(Color.parseColor(s3));
            }
            if (currentHintTextColor == aa4) {
                setHintTextColor(Color.parseColor(s3));
            }
        }
        // The red, white and light green entries follow the same pattern as the gray entries
        // above.
        if(!PassportUtils.isEmpty(mc2)){
            int aa4 = Color.parseColor("#e32024");
            if(currentTextColor == aa4){
                setTextColor(Color.parseColor(mc2));
            }
            if(currentHintTextColor == aa4){
                setHintTextColor(Color.parseColor(mc2));
            }
        }
        if(!PassportUtils.isEmpty(w)){
            int aa4 = Color.parseColor("#ffffff");
            if(currentTextColor == aa4){
                setTextColor(Color.parseColor(w));
            }
            if(currentHintTextColor == aa4){
                setHintTextColor(Color.parseColor(w));
            }
        }
        if (!PassportUtils.isEmpty(mc1)) {
            int aa5 = Color.parseColor("#23d41e");
            if(currentTextColor == aa5){
                setTextColor(Color.parseColor(mc1));
            }
            if(currentHintTextColor == aa5){
                setHintTextColor(Color.parseColor(mc1));
            }
        }
    }
}
