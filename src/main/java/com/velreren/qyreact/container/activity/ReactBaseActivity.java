package com.velreren.qyreact.container.activity;

import android.support.v4.app.FragmentActivity;

/**
 * A React page whose loading indicator JS can show and hide through QYRNEventModule.
 */
public abstract class ReactBaseActivity extends FragmentActivity {

    public abstract void showLoading();

    public abstract void hideLoading();
}
