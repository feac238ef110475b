package com.velreren.papaqi.userpage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.DensityUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * Account security: each entry opens the passport page for it (PhoneAccountActivity with its
 * "actionid").
 */
public class AccountSecurityActivity extends PPQBaseActivity implements View.OnClickListener {

    private static final int[][] ENTRIES = {
            {R.string.ppq_account_modify_password, 15},
            {R.string.ppq_account_change_phone, 18},
            {R.string.ppq_account_protect, 14},
            {R.string.ppq_account_trust_device, 31},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(this, 16);
        for (int[] entry : ENTRIES) {
            TextView row = new TextView(this);
            row.setText(entry[0]);
            row.setTextSize(16);
            row.setPadding(pad, pad, pad, pad);
            row.setTag(entry[1]);
            row.setOnClickListener(this);
            list.addView(row);
        }
        setContentView(list);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PhoneAccountActivity.class);
        intent.putExtra("actionid", (int) v.getTag());
        startActivity(intent);
    }
}
