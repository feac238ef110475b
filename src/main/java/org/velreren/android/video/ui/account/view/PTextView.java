/*
 * Recolors a text view from the passport palette. The current text color is compared with each
 * default color in turn, and the first default that matches and has a configured value is
 * replaced. A view with the id phoneTitle is treated apart: it skips the white remap and takes the
 * configured title color instead.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.R;

/**
 * passport 自定义皮肤
 */
public class PTextView extends TextView implements ThemeableView{
    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PTextView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTheme() {
        int currentTextColor = getCurrentTextColor();

        String a1 = PassportManager.getUiConfig().getPrimaryTextColor();
        String a2 = PassportManager.getUiConfig().getSecondaryTextColor();
        String a3 = PassportManager.getUiConfig().getTertiaryTextColor();
        String s4 = PassportManager.getUiConfig().getGreenTextColor();

        String w = PassportManager.getUiConfig().getWhiteTextColor();
        String mc1 = PassportManager.getUiConfig().getLightGreenTextColor();
        String mc2 = PassportManager.getUiConfig().getRedTextColor();

        // The chain stops at the first match, so at most one palette entry is applied; the
        // defaults are distinct, so order affects nothing else.
        if (!PassportUtils.isEmpty(a1) && currentTextColor == Color.parseColor("#333333")) {
            setTextColor(Color.parseColor(a1));
        } else if (!PassportUtils.isEmpty(a2) && currentTextColor == Color.parseColor("#666666")) {
            setTextColor(Color.parseColor(a2));
        } else if (!PassportUtils.isEmpty(a3) && currentTextColor == Color.parseColor("#999999")) {
            setTextColor(Color.parseColor(a3));
        } else if (!PassportUtils.isEmpty(s4) && currentTextColor == Color.parseColor("#0bbe06")) {
            setTextColor(Color.parseColor(s4));
        } else if (!PassportUtils.isEmpty(mc2) && currentTextColor == Color.parseColor("#e32024")) {
            setTextColor(Color.parseColor(mc2));
        } else if (!PassportUtils.isEmpty(w) && currentTextColor == Color.parseColor("#ffffff") && getId() != R.id.phoneTitle) {
            setTextColor(Color.parseColor(w));
        } else if (!PassportUtils.isEmpty(mc1) && currentTextColor == Color.parseColor("#23d41e")) {
            setTextColor(Color.parseColor(mc1));
        }

        // Runs after the chain, so for phoneTitle a configured title color wins over any palette
        // match; with no title color set, phoneTitle keeps the chain's result.
        String s1 = PassportManager.getUiConfig().getTitleTextColor();
        if (!PassportUtils.isEmpty(s1) && getId() == R.id.phoneTitle) {
            setTextColor(Color.parseColor(s1));
        }
    }
}
