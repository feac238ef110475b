package com.velreren.papaqi.userpage.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.userpage.ui.fragment.DraftBoxFragment;
import com.velreren.papaqi.utils.FragmentUtils;

/** The drafts on this device. */
public class DraftBoxActivity extends PPQBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.draft_box_container);
        setContentView(container);
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), new DraftBoxFragment(), R.id.draft_box_container);
        }
    }
}
