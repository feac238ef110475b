package com.velreren.papaqi.userpage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.velreren.papaqi.R;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.prefs.AppPrefs;

/** Settings: account security, privacy, and logging out (while logged in). */
public class SettingActivity extends PPQBaseActivity implements View.OnClickListener {

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        addEntry(R.string.ppq_setting_account_security);
        addEntry(R.string.ppq_setting_privacy);
        if (LoginManager.isLoggedIn()) {
            addEntry(R.string.ppq_setting_logout);
        }
    }

    private void addEntry(int textId) {
        TextView entry = new TextView(this);
        entry.setTag(textId);
        entry.setText(textId);
        entry.setTextSize(16);
        int pad = DensityUtils.dpToPx(this, 16);
        entry.setPadding(pad, pad, pad, pad);
        entry.setOnClickListener(this);
        list.addView(entry);
    }

    @Override
    public void onClick(View v) {
        int entry = (int) v.getTag();
        if (entry == R.string.ppq_setting_account_security) {
            PageNavigator.openAccountSecurity(this);
        } else if (entry == R.string.ppq_setting_privacy) {
            PageNavigator.openPrivacyManager(this, LoginManager.getUserName());
        } else if (entry == R.string.ppq_setting_logout) {
            AppPrefs.setLogoutManual(this, true);
            PassportManager.logout();
            finish();
        }
    }
}
