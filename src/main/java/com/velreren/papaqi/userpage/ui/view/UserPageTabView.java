/*
 * Draws a two-tab header for a user page, with a works tab at index 0 and a liked-works tab at
 * index 1, and reports taps to an optional TabClickListener. selectTab makes the chosen tab large
 * and bold, and the other small, grey and bottom-aligned. onClick maps the tapped view to its
 * index, restyles the tabs and then notifies the listener. The tab labels carry counts set through
 * setWorksCounts, or placeholder text from showEmptyState.
 */
package com.velreren.papaqi.userpage.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.view.tablayout.TabLayoutCallbacks.TabClickListener;
import com.velreren.papaqi.utils.LayoutUtils;

public class UserPageTabView extends RelativeLayout implements View.OnClickListener{
    private TextView likeWorksTab;
    private TextView worksTab;

    private TabClickListener tabClickListener;
    /**
     * This is the upper bound for indices accepted by selectTab and passed to the listener; only 0
     * and 1 have styling code.
     */
    private int tabCount = 2;

    public UserPageTabView(Context context) {
        super(context);
        init(context);
    }

    public UserPageTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserPageTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tab_user_page_layout, this);
        likeWorksTab = (TextView) findViewById(R.id.tv_tab_like_works);
        likeWorksTab.setOnClickListener(this);
        worksTab = (TextView) findViewById(R.id.tv_tab_works);
        worksTab.setOnClickListener(this);
        // The works tab starts out selected, with no listener call.
        selectTab(0);
    }

    /**
     * 设置tab的点击监听
     * @param tabClickListener TabClickListener
     */
    public void setTabClickListener(TabClickListener tabClickListener){
        this.tabClickListener = tabClickListener;
    }

    /**
     * 选中相应的Tab
     * @param tabIndex tab的index
     */
    public void selectTab(int tabIndex){
        // Indices of 2 or more are ignored. A negative index passes this check but matches neither
        // branch, so both cases leave the current styling in place.
        if(tabIndex < tabCount){
            if(tabIndex == 0){
                worksTab.setTextColor(getResources().getColor(R.color.pp_color_222222));
                // setTextSize with a bare number uses sp, so the selected tab is 20sp against 15sp
                // for the other.
                worksTab.setTextSize(20);
                worksTab.setGravity(Gravity.CENTER_VERTICAL);
                worksTab.setPadding(0,0,0,0);
                worksTab.getPaint().setFakeBoldText(true);

                likeWorksTab.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                likeWorksTab.setTextSize(15);
                likeWorksTab.setGravity(Gravity.BOTTOM);
                // Bottom gravity with a 12dp bottom padding, converted to pixels for this screen,
                // lifts the smaller label off the bottom edge, while the selected label is centred
                // with no padding.
                likeWorksTab.setPadding(0,0,0, LayoutUtils.dpToPx(getContext(), 12));
                likeWorksTab.getPaint().setFakeBoldText(false);
            }else if(tabIndex == 1){
                worksTab.setTextColor(getResources().getColor(R.color.ppq_color_999999));
                worksTab.setTextSize(15);
                worksTab.setGravity(Gravity.BOTTOM);
                worksTab.setPadding(0,0,0, LayoutUtils.dpToPx(getContext(), 12));
                worksTab.getPaint().setFakeBoldText(false);

                likeWorksTab.setTextColor(getResources().getColor(R.color.pp_color_222222));
                likeWorksTab.setTextSize(20);
                likeWorksTab.setGravity(Gravity.CENTER_VERTICAL);
                likeWorksTab.setPadding(0,0,0,0);
                likeWorksTab.getPaint().setFakeBoldText(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The value -1 marks a view that is neither tab, so the listener check below skips it.
        int index = -1;
        switch (v.getId()) {
            case R.id.tv_tab_works:
                index = 0;
                selectTab(index);
                break;
            case R.id.tv_tab_like_works:
                index = 1;
                selectTab(index);
                break;
        }
        // The listener fires after restyling and only for an index in range. With no listener set,
        // the tap only changes the styling.
        if (tabClickListener != null && index >= 0 && index < tabCount) {
            tabClickListener.onTabSelected(index);
        }
    }

    public void showEmptyState(boolean isLogin){
        if(isLogin){
            // A logged-in user with no data sees the count labels filled with 0, rather than the
            // none texts.
            setWorksCounts(0,0);
        }else {
            worksTab.setText(PPQApplication.getInstance().getString(R.string.ppq_user_works_none));
            likeWorksTab.setText(PPQApplication.getInstance().getString(R.string.ppq_user_like_works_none));
        }
    }

    public void setWorksCounts(long works, long likeWorks){
        worksTab.setText(PPQApplication.getInstance().getString(R.string.ppq_user_works, formatCount(works)));
        likeWorksTab.setText(PPQApplication.getInstance().getString(R.string.ppq_user_like_works, formatCount(likeWorks)));
    }

    /**
     * Counts up to 9999 are printed as digits, and anything from 10000 up prints the fixed text
     * 1W+; for example, 25000 gives 1W+. Negative values print with their minus sign.
     */
    private String formatCount(long works) {
        String s = String.valueOf(works);
        if (works >= 10000) {
            s = "1W+";
        }
        return s;
    }

}
