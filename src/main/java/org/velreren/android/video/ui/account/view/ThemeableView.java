package org.velreren.android.video.ui.account.view;

/** A view that recolours itself with the host's account-page colours (ThemeUtil.applyTheme). */
public interface ThemeableView {
    void applyTheme();
}
