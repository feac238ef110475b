package com.velreren.papaqi.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's own pages: a FragmentActivity, so that the pages host support fragments and
 * are lifecycle owners for DataEventBus observers.
 */
public class PPQBaseActivity extends FragmentActivity {
}
