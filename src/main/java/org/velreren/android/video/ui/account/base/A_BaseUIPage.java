/*
 * Base fragment page that binds its host activity, logs each lifecycle callback and inflates its
 * content from the layout id a subclass returns. Its page id survives recreation:
 * onSaveInstanceState writes it under "pageId" and onCreate reads it back. -1 marks the id as
 * absent, so a saved id of -1 is not restored.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.PassportLog;

import org.velreren.android.video.ui.account.view.ThemeUtil;

public class A_BaseUIPage extends A_UIPage {

    public A_BaseUIPageActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach so getActivity returns the host; activity stays null when the
        // host is not an A_BaseUIPageActivity.
        bindActivity();
        PassportLog.log(getClass().getSimpleName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportLog.log(getClass().getSimpleName(), "onCreate");
        if(savedInstanceState != null) {
            int id = savedInstanceState.getInt("pageId", -1);
            if(id != -1) {
                setPageId(id);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId", getPageId());
        PassportLog.log(getClass().getSimpleName(), "onSaveInstanceState ");
    }

    private void bindActivity() {
        FragmentActivity tempActivity = getActivity();
        if(tempActivity != null) {
            if(tempActivity instanceof A_BaseUIPageActivity) {
                activity = (A_BaseUIPageActivity) tempActivity;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        PassportLog.log(getClass().getSimpleName(), "onCreateView");
        return buildContentView(inflater, container, getLayoutId());
    }

    /**
     * must be override by subClass
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * build page view
     */
    private View buildContentView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // Inflated without attaching to container, because the fragment manager attaches the
        // returned view. On failure the error is logged, the host activity is finished and null is
        // returned as the view.
        View v = null;
        try {
            v = inflater.inflate(layoutId, container, false);
        } catch (Throwable tr) {
            PassportLog.log("buildContentView", tr.getMessage());
            activity.finish();
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PassportLog.log(getClass().getSimpleName(), "onViewCreated");
        ThemeUtil.increaseDepth();
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        // Example: a page with no tag and hash code 42 prints as its simple class name followed by
        // {null 42}.
        builder.append(getClass().getSimpleName()).append("{").append(getTag()).append(" ").append(hashCode()).append("}");
        return builder.toString();
    }

}
