package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Hosts the profile editor steps after a login (nickname and avatar first, then gender); each step
 * is a MultiEditinfoFragment shown in one container.
 */
public class MultiEditInfoActivity extends AccountBaseActivity {
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        if (savedInstanceState == null) {
            showFragment(new MultiEditInfoNameIconUI(), "MultiEditInfoNameIconUI", false);
        }
    }

    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }
}
