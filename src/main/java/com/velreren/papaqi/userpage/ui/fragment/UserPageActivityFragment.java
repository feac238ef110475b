/*
 * Visitor-page fragment for a user's activity tab that marks itself visible and starts fetching
 * once the activity is created. On refresh it reloads the user info and then every child feed list
 * held by pageAdapter.
 */
package com.velreren.papaqi.userpage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.StatusBarUtils;

public class UserPageActivityFragment extends UserPageVisitorBaseFragment {

    public static final String TAG = UserPageActivityFragment.class.getSimpleName();

    public static UserPageActivityFragment newInstance(String uid ,String fromSource) {
        Bundle b = new Bundle();
        b.putString("key_uid", uid);
        b.putString("key_from_source",fromSource);
        UserPageActivityFragment f = new UserPageActivityFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userVisible is set before reportPingback and fetchIfReady run, so both see the page as
        // visible.
        userVisible = true;
        reportPingback();
        StatusBarUtils.setupStatusBar(getActivity());
        AppLogger.logDebug(TAG,"onActivityCreated");
        fetchIfReady();
    }

    @Override
    protected void resolveUid() {
        // Pushes the resolved uid into the social info view and the page adapter, skipping either
        // one that does not exist yet.
        if(socialInfoView!=null){
            socialInfoView.setUId(uid);
        }
        if(pageAdapter !=null){
            pageAdapter.setUserId(uid);
        }
    }

    @Override
    protected void refreshData() {
        AppLogger.logDebug(TAG,"refreshData");
        // With an empty uid, neither the user info nor any child list is reloaded.
        if(!TextUtils.isEmpty(uid)){
            fetchUserInfo();
            for(FeedListBaseFragment f : pageAdapter.getFragments()){
                f.refreshData();
            }
        }
    }


}
