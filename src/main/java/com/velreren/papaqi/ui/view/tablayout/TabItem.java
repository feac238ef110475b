package com.velreren.papaqi.ui.view.tablayout;

/** One tab of a tab bar. */
public interface TabItem {
    String getText();
}
