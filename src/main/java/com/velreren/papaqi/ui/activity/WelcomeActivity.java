package com.velreren.papaqi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.prefs.AppPrefs;

/**
 * The launcher. It shows the user agreement and stores the answer as "protocol_status", which
 * PPQApplication reads at the next start (a logged-in user who refused is logged out then). On
 * agreement it opens the home page, on the tab that the starting intent names under
 * PPQHomeActivity.itemExtraKey, and finishes.
 */
public class WelcomeActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppq_welcome_activity);
        findViewById(R.id.welcome_agree).setOnClickListener(this);
        findViewById(R.id.welcome_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean agreed = v.getId() == R.id.welcome_agree;
        AppPrefs.setProtocolStatus(this, agreed);
        if (agreed) {
            Intent intent = new Intent(this, PPQHomeActivity.class);
            int item = getIntent().getIntExtra(PPQHomeActivity.itemExtraKey, -1);
            if (item >= 0) {
                intent.putExtra(PPQHomeActivity.itemExtraKey, item);
            }
            startActivity(intent);
        }
        finish();
    }
}
