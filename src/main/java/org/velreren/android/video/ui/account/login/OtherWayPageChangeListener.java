/*
 * When the ViewPager selects a page, gives that page's entry in a list of views full opacity and
 * dims every other entry to 0.3.
 */
package org.velreren.android.video.ui.account.login;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class OtherWayPageChangeListener implements ViewPager.OnPageChangeListener {

	private List<View> pageViews;

	public OtherWayPageChangeListener(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: selecting position 1 with three views sets view 1 to alpha 1 and views 0 and 2
		// to 0.3; a position beyond the list dims every view.
		for(int i = 0;i<pageViews.size();i++){
		    if(position == i){
				pageViews.get(i).setAlpha(1);
            }else {
                pageViews.get(i).setAlpha(0.3f);
            }
		}
	}
}
