/*
 * Builds the pages of a ViewPager of third-party login icons: each page inflates one layout with
 * four fixed slots and fills them from the LoginWayItem list stored under that page's position.
 * Each icon gets its resources, a tag carrying the item's wayId and the shared OtherWayView as its
 * click listener. An extra corner badge is added over an icon when its wayId pairs with the last
 * login way code saved in LoginPreferences, or, failing that, when it is the recommended way.
 * Pages are keyed by their own root view, which is added to the container on creation and removed
 * on destruction.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.ThemeUtil;

/**
 * Pager adapter for third-party login icons. Each page shows one group of LoginWayItems in four fixed
 * slots.
 */
public class OtherWayPageAdapter extends PagerAdapter {

    /**
     * Left margin in pixels given to a corner badge, measured from the left edge of the icon it is
     * aligned to.
     */
    private static final int RECOM_LEFT_MARGIN = 60;

    private LayoutInflater inflater;
    /**
     * Maps page position to items. Keys must run from 0 to size minus 1, because getCount uses
     * size and instantiateItem looks up by position.
     */
    private SparseArray<List<OtherWayView.LoginWayItem>> groups;
    /**
     * Receives clicks from every icon on every page; the wayId tag on the icon is what tells one
     * icon from another.
     */
    private OtherWayView clickListener;

    private Context context;

    public OtherWayPageAdapter(Context context, SparseArray<List<OtherWayView.LoginWayItem>> groups, OtherWayView clickListener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.clickListener = clickListener;

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so comparing against
        // the view is enough.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.psdk_other_login_way_item, container, false);
        // A position with no key would give null here and the loop would fail, which is why
        // positions and keys have to line up.
        List<OtherWayView.LoginWayItem> list = groups.get(position);
        int index = 0;
        for (OtherWayView.LoginWayItem item : list) {
            RelativeLayout.LayoutParams params = null;
            ImageView corner = null;

            ImageView way_img;
            TextView way_text;
            // Slot choice follows the index, not the order of the cases: 0 fills slot one, 1 slot
            // two, 2 slot three, and 3 or higher slot four. A fifth item would therefore overwrite
            // the fourth item's icon, text and tag.
            switch (index) {
                case 0: {
                    way_img = (ImageView) view.findViewById(R.id.img_one);
                    way_text = (TextView) view.findViewById(R.id.tv_one);
                    // A badge is built only for a last-used or recommended item, and if both hold,
                    // the last-used corner image wins because it is tested first. Example: with
                    // stored code 29, an item of wayId 0 gets psdk_other_way_corner, while a wayId
                    // 15 item gets psdk_recom_login.
                    if (isLoginWayAvailable(item) || isRecommended(item)) {
                        PRelativeLayout pRelativeLayout = (PRelativeLayout) view.findViewById(R.id.rl_one);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        corner = new ImageView(context);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_one);
                        params.leftMargin = RECOM_LEFT_MARGIN;
                        corner.setLayoutParams(params);
                        if (isLoginWayAvailable(item)) {
                            corner.setImageResource(R.drawable.psdk_other_way_corner);
                        } else if (isRecommended(item)) {
                            corner.setImageResource(R.drawable.psdk_recom_login);
                        }
                        pRelativeLayout.addView(corner);
                    }
                    break;
                }
                case 2: {
                    way_img = (ImageView) view.findViewById(R.id.img_three);
                    way_text = (TextView) view.findViewById(R.id.tv_three);
                    if (isLoginWayAvailable(item) || isRecommended(item)) {
                        PRelativeLayout pRelativeLayout = (PRelativeLayout) view.findViewById(R.id.rl_three);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        corner = new ImageView(context);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_three);
                        params.leftMargin = RECOM_LEFT_MARGIN;
                        corner.setLayoutParams(params);
                        if (isLoginWayAvailable(item)) {
                            corner.setImageResource(R.drawable.psdk_other_way_corner);
                        } else if (isRecommended(item)) {
                            corner.setImageResource(R.drawable.psdk_recom_login);
                        }
                        pRelativeLayout.addView(corner);
                    }
                    break;
                }
                case 1: {
                    way_img = (ImageView) view.findViewById(R.id.img_two);
                    way_text = (TextView) view.findViewById(R.id.tv_two);
                    if (isLoginWayAvailable(item) || isRecommended(item)) {
                        PRelativeLayout pRelativeLayout = (PRelativeLayout) view.findViewById(R.id.rl_two);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        corner = new ImageView(context);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_two);
                        params.leftMargin = RECOM_LEFT_MARGIN;
                        corner.setLayoutParams(params);
                        if (isLoginWayAvailable(item)) {
                            corner.setImageResource(R.drawable.psdk_other_way_corner);
                        } else if (isRecommended(item)) {
                            corner.setImageResource(R.drawable.psdk_recom_login);
                        }
                        pRelativeLayout.addView(corner);
                    }
                    break;
                }
                default: {
                    way_img = (ImageView) view.findViewById(R.id.img_four);
                    way_text = (TextView) view.findViewById(R.id.tv_four);
                    if (isLoginWayAvailable(item) || isRecommended(item)) {
                        PRelativeLayout pRelativeLayout = (PRelativeLayout) view.findViewById(R.id.rl_four);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        corner = new ImageView(context);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_four);
                        params.leftMargin = RECOM_LEFT_MARGIN;
                        corner.setLayoutParams(params);
                        if (isLoginWayAvailable(item)) {
                            corner.setImageResource(R.drawable.psdk_other_way_corner);
                        } else if (isRecommended(item)) {
                            corner.setImageResource(R.drawable.psdk_recom_login);
                        }
                        pRelativeLayout.addView(corner);
                    }
                    break;
                }
            }
            way_img.setImageResource(item.iconRes);
            way_text.setText(item.textRes);
            way_img.setTag(item.wayId);
            way_img.setOnClickListener(clickListener);
            index++;
        }
        //  加载完数据应用主题
        ThemeUtil.applyTheme(view);
        // PagerAdapter requires the page to be added to the container here. The page is then
        // returned as the key that isViewFromObject checks.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so removing it undoes the addView
        // done there.
        container.removeView((View) object);
    }


    // 该方式是否为上次使用的登录方式
    private boolean isLoginWayAvailable(OtherWayView.LoginWayItem item) {
        // Returns true only when the stored code is the one paired with this wayId: 0 with 29, 1
        // with 4, 3 with 2, 4 with 30, 5 with 1, 7 with 28, and 8 with 32. Any other wayId,
        // including 15, is never marked. Example: stored code 2 marks only the item of wayId 3.
        // The pairs for wayIds 0, 1, 3 and 5 match the excluded ways set by LoginByResnsUI.
        boolean isAvailableWay = false;
        switch (item.wayId) {
            case 0: {
                if (LoginPreferences.getLastLoginWayCode() == 29) {
                    isAvailableWay = true;
                }
                break;
            }
            case 1: {
                if (LoginPreferences.getLastLoginWayCode() == 4) {
                    isAvailableWay = true;
                }
                break;
            }
            case 3: {
                if (LoginPreferences.getLastLoginWayCode() == 2) {
                    isAvailableWay = true;
                }
                break;
            }
            case 4: {
                if (LoginPreferences.getLastLoginWayCode() == 30) {
                    isAvailableWay = true;
                }
                break;
            }
            case 5: {
                if (LoginPreferences.getLastLoginWayCode() == 1) {
                    isAvailableWay = true;
                }
                break;
            }
            case 7: {
                if (LoginPreferences.getLastLoginWayCode() == 28) {
                    isAvailableWay = true;
                }
                break;
            }
            case 8: {
                if (LoginPreferences.getLastLoginWayCode() == 32) {
                    isAvailableWay = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return isAvailableWay;
    }

    private boolean isRecommended(OtherWayView.LoginWayItem item){
        // Only wayId 15 is recommended. isLoginWayAvailable never returns true for 15, so such an
        // item always gets psdk_recom_login.
        if (item.wayId == 15) {
            return true;
        }
        return false;
    }
}
