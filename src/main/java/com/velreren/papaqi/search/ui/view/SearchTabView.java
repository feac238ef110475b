/*
 * A three-tab strip for feed, user and material results, where each tab has a text and an
 * indicator icon. A click on a tab's container highlights it through selectTab, then reports its
 * index to the registered TabClickListener. Outside callers can also use selectTab to sync the
 * highlight without a callback. Touches that start on the strip hide the soft keyboard first.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.view.tablayout.TabLayoutCallbacks;
import com.velreren.papaqi.utils.KeyboardUtils;

public class SearchTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Valid indices run from 0 to tabCount-1; selectTab and onClick both use this as the upper
     * bound.
     */
    private int tabCount = 3;
    private TextView feedText, userText, materialText;
    private View feedIcon, userIcon, materialIcon;
    private TabLayoutCallbacks.TabClickListener tabListener;

    public SearchTabView(Context context) {
        super(context);
        initView(context);
    }

    public SearchTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_search_layout, this);
        feedText = (TextView) findViewById(R.id.tv_feed);
        userText = (TextView) findViewById(R.id.tv_user);
        materialText = (TextView) findViewById(R.id.tv_material);
        feedIcon = findViewById(R.id.iv_feed);
        userIcon = findViewById(R.id.iv_user);
        materialIcon = findViewById(R.id.iv_material);
        findViewById(R.id.ly_feed).setOnClickListener(this);
        findViewById(R.id.ly_user).setOnClickListener(this);
        findViewById(R.id.ly_material).setOnClickListener(this);
        // Starts with the feed tab highlighted. No listener is set yet, so no callback fires.
        selectTab(0);
    }


    public void setTabClickListener(TabLayoutCallbacks.TabClickListener tabClickListener) {
        this.tabListener = tabClickListener;
    }

    /**
     * Restyles all three tabs on each call: the chosen tab gets the highlight text color and a
     * visible icon, and the other two get the dimmed color with their icons GONE. An index of 3 or
     * more fails the bound check. A negative index passes it but matches no branch, so the tabs
     * stay unchanged.
     */
    public void selectTab(int index) {
        if (index < tabCount) {
            if (index == 0) {
                feedText.setTextColor(getResources().getColor(R.color.pp_color_222222));
                feedIcon.setVisibility(View.VISIBLE);
                userText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                userIcon.setVisibility(View.GONE);
                materialText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                materialIcon.setVisibility(View.GONE);
            } else if (index == 1) {
                feedText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                feedIcon.setVisibility(View.GONE);
                userText.setTextColor(getResources().getColor(R.color.pp_color_222222));
                userIcon.setVisibility(View.VISIBLE);
                materialText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                materialIcon.setVisibility(View.GONE);
            } else if (index == 2) {
                feedText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                feedIcon.setVisibility(View.GONE);
                userText.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                userIcon.setVisibility(View.GONE);
                materialText.setTextColor(getResources().getColor(R.color.pp_color_222222));
                materialIcon.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Stays -1 for a view id outside the switch, which keeps the listener from being called.
        int index = -1;
        switch (v.getId()) {
            case R.id.ly_feed:
                index = 0;
                selectTab(0);
                break;
            case R.id.ly_user:
                index = 1;
                selectTab(1);
                break;
            case R.id.ly_material:
                index = 2;
                selectTab(2);
                break;
        }
        // The highlight is applied before the listener runs, so it sees the new state; without a
        // listener only the visual change happens.
        if (tabListener != null && index >= 0 && index < tabCount) {
            tabListener.onTabSelected(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on touch down, then dispatches so tab clicks still arrive.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

}
