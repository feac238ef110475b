package org.velreren.android.video.ui.account.base;

import android.view.KeyEvent;
import android.view.View;

import com.iqiyi.passportsdk.utils.PassportStatistics;

import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * 带交互和样式的页面基类
 */
public abstract class AccountBaseUIPage extends A_BaseUIPage {

    protected View contentView = null;

    protected abstract String getPingbackName();

    protected abstract String getPageTag();

    /**
     * Applies the current theme to the host activity and sends a show pingback under the page's
     * pingback name.
     */
    protected void onPageShown() {
        ThemeUtil.applyTheme(activity);
        PassportStatistics.sendShowPingback(getPingbackName());
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records the back press but still returns false so the manager can pop the page.
            PassportStatistics.sendClickPingback("psprt_back", getPingbackName());
        }
        return false;
    }

}
