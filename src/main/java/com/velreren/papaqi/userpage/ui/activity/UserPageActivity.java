package com.velreren.papaqi.userpage.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.userpage.ui.fragment.UserPageActivityFragment;
import com.velreren.papaqi.utils.FragmentUtils;

/** Another user's page: the user of the extra "key_uid", opened from "key_from_source". */
public class UserPageActivity extends PPQBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.user_page_container);
        setContentView(container);
        if (savedInstanceState == null) {
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    UserPageActivityFragment.newInstance(getIntent().getStringExtra("key_uid"),
                            getIntent().getStringExtra("key_from_source")), R.id.user_page_container);
        }
    }
}
