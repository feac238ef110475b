package com.velreren.papaqi.userpage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

/**
 * Privacy: the agreement that the launcher showed, for the account named in the extra
 * "Privacy_Manager_URL". Withdrawing it stores the refusal; at the next start the logged-in user
 * is logged out (PPQApplication).
 */
public class PPQPrivacyManagerActivity extends PPQBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(this, 16);
        page.setPadding(pad, pad, pad, pad);
        TextView account = new TextView(this);
        account.setText(getIntent().getStringExtra("Privacy_Manager_URL"));
        page.addView(account);
        TextView agreement = new TextView(this);
        agreement.setText(R.string.ppq_welcome_protocol);
        page.addView(agreement);
        Button withdraw = new Button(this);
        withdraw.setText(R.string.ppq_privacy_withdraw);
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setProtocolStatus(PPQPrivacyManagerActivity.this, false);
                finish();
            }
        });
        page.addView(withdraw);
        setContentView(page);
    }
}
