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

    /** The view the page inflated (some pages call it rootView). */
    protected View rootView = null;

    /** The page's name in pingbacks; pages name it with getPingbackName or with getPageName. */
    protected String getPingbackName() {
        return getPageName();
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected String getPingbackEventName() {
        return getPingbackName();
    }

    /** The page's tag; pages name it with getPageTag or with bindActivity. */
    protected String getPageTag() {
        return bindActivity();
    }

    protected String bindActivity() {
        return getClass().getSimpleName();
    }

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
