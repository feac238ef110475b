/*
 * Describes one content category: a string id that may carry a comma-separated sub-category
 * suffix, a separate int id, a display name, leaf categories, and a sort value and page number.
 * The two setCategoryId methods find the first suffix with a shared regex and replace or append
 * it, and toStringArray hands the id, sort and page on as an array. The setters for sort and page
 * return the object so calls can be chained.
 */
package org.velreren.android.corejar.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.StringUtils;

public class Category implements Serializable {
    public static final int CATEGORY_INDEX_ID = 0;
    public static final int CATEGORY_INDEX_SUPERHD = -2;
    public static final int CATEGORY_INDEX_GAME_HOME_PAGE = -101;
    public static final int CATEGORY_INDEX_TICKET = -100;
    public static final int CATEGORY_INDEX_APP_RECOMMEND = -102;
    public final static int CATEGORY_INDEX_MOIVE = 1;

    public final static int CATEGORY_INDEX_TV = 2;

    public final static int CATEGORY_INDEX_DOCUMENTARY = 3;

    public final static int CATEGORY_INDEX_COMIC = 4;

    public final static int CATEGORY_INDEX_MUSIC = 5;

    public final static int CATEGORY_INDEX_VARIETY = 6;

    public final static int CATEGORY_INDEX_ENT = 7;

    public final static int CATEGORY_INDEX_GAME = 8;

    public final static int CATEGORY_INDEX_TRAVEL = 9;

    public final static int CATEGORY_INDEX_TRAILERS = 10;

    public final static int CATEGORY_INDEX_OPENCOURSES = 11;

    public final static int CATEGORY_INDEX_EDUCATION = 12;

    public final static int CATEGORY_INDEX_FASHION = 13;

    public final static int CATEGORY_INDEX_FASHION_VARIETY = 14;

    public final static int CATEGORY_INDEX_CHILD = 15;

    public final static int CATEGORY_INDEX_OLYMPUS = 18;

    /**
     * Shares the value 10 with CATEGORY_INDEX_TRAILERS, so the two cannot both appear as case
     * labels in one switch, and a value of 10 cannot tell them apart.
     */
    public final static int CATEGORY_INDEX_3D = 10;

    public final static int CATEGORY_INDEX_1080P = 1014;

    public final static int CATEGORY_INDEX_DOLBY = 1015;

    public final static int CATEGORY_INDEX_LIVE = 1017;

    public final static int CATEGORY_INDEX_SUBSCRIBE = 1024;

    public final static int CATEGORY_INDEX_BIG_HEAD = 1025;

    public final static int CATEGORY_INDEX_MICROFILM = 16;

    public final static int CATEGORY_INDEX_SPORTS = 17;

    public final static int CATEGORY_INDEX_AD = 20; // 广告

    public final static int CATEGORY_INDEX_FUNNY = 22;

    public final static int CATEGORY_INDEX_LIFE = 21;

    public final static int CATEGORY_INDEX_INFORMATION = 25;

    public final static int CATEGORY_INDEX_ECONOMIC = 24;

    public final static int CATEGORY_INDEX_CAR = 26;

    public final static int CATEGORY_INDEX_ORIGINAL = 27;

    public final static int CATEGORY_INDEX_WAR = 28;

    public final static int CATEGORY_INDEX_INFANT = 29;

    public final static int CATEGORY_INDEX_TECHNOLOGY = 30;

    public final static int CATEGORY_INDEX_TALK_SHOW = 31;

    public final static int CATEGORY_INDEX_HEALTHY = 32;

    public final static int CATEGORY_INDEX_WELFARE = 33;

    public final static int CATEGORY_INDEX_PICSUU = 1012; // 图说

    public final static int CATEGORY_INDEX_GPS = 1023;

    public final static int CATEGORY_INDEX_OTHER = 97; // 其他

    public final static int CATEGORY_INDEX_TEST = 99;

    public final static int CATEGORY_INDEX_VIPHOME = 94; // vip频道

    public final static int CATEGORY_INDEX_QIYI = 102;

    public final static int CATEGORY_INDEX_BILLBOARD = 8192;

    public final static int CATEGORY_INDEX_NEW = 4998;

    public final static int CATEGORY_INDEX_HOT_SPOT = 8193;

    public final static int CATEGORY_INDEX_HOTSPOT = 8196;

    public final static int CATEGORY_INDEX_GUESS = 8194;

    public final static int CATEGORY_INDEX_LOVE = 8195;

    public final static int CATEGORY_INDEX_FILM_NEWS = 8202;

    public final static int CATEGORY_INDEX_BOTTOM_TIPS_ID = 1001;

    public final static int CATEGORY_INDEX_WHOLE_MOVIE = 8191;

    public int _id;

    public String mCategoryId;

    /**
     * Matches a comma followed by letters, digits, spaces, '|', '~' or '-'; a comma is not in the
     * set, so a match stops before the next comma. For "2,11~3" find() yields ",11~3", and for
     * "2,5,6" only ",5".
     */
    protected Pattern p = Pattern.compile(",[0-9a-zA-Z| |\\~|\\-]+");

    public String mCategoryName;

    /**
     * Empty by default, but the four-argument constructor stores whatever it is given, null
     * included.
     */
    public String mLeafCategories = "";

    // 排序
    @Deprecated
    public String mSort = "0";

    /**
     * Kept as a string and placed third in toStringArray, after the id and sort.
     */
    public String mPageNo = "1";

    /**
     * Calling setCategoryId(0) first strips any suffix, so "2,11" becomes "2". The id must be
     * non-null, since the regex matcher is built from it.
     */
    public Category(String categoryId, String categoryName) {
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        setCategoryId(0);
        // Runs after the strip, so StringUtils.toInt sees only the base id, with -1 passed as the
        // fallback.
        _id = StringUtils.toInt(mCategoryId, -1);
    }

    /**
     * Unlike the two-argument constructor, this keeps the id with any suffix as given and sets the
     * int id separately, so the two need not agree.
     */
    public Category(String categoryId, String categoryName, int id) {
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        _id = id;
    }

    public Category(String categoryId, String categoryName,int id, String leafCategories){
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        _id = id;
        mLeafCategories = leafCategories;
    }
    /**
     * Returns this so calls can be chained, for example setSort(s).setPageNo(p).
     */
    public Category setSort(String sort) {
        mSort = sort;
        return this;
    }

    public Category setPageNo(String pageNo) {
        mPageNo = pageNo;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id::").append(_id).append(", mCategoryId::").append(mCategoryId).append(", name::")
                .append(mCategoryName);
        return sb.toString();
    }

    /**
     * Order is id, sort, page; anything reading the array depends on these positions.
     */
    public String[] toStringArray() {
        return new String[] {mCategoryId, mSort, mPageNo};
    }

    /**
     * Joins the ids into one suffix, each with a leading comma, then swaps it in for the first
     * existing suffix or appends it. For {"5","6"}: "2,11" becomes "2,5,6" and "2" becomes
     * "2,5,6". Only the first comma segment is ever replaced, so a later call with {"7"} on
     * "2,5,6" gives "2,7,6".
     */
    public void setCategoryId(String[] subCategoryIds) {
        if (StringUtils.isEmpty(subCategoryIds)) {
            return;
        }
        DebugLog.log("dragon", "setCategoryId start 1 this.mCategoryId : ", mCategoryId);
        String categoryNewId = "";
        for (String id : subCategoryIds) {
            categoryNewId += "," + id;
            DebugLog.log("dragon", "setCategoryId id : ", id);
        }
        Matcher matcher = p.matcher(mCategoryId);
        // 如果之前有设置二级分类id，替换
        if (matcher.find()) {
            // String.replace swaps every occurrence of the matched text, not just the first, so
            // "1,5,5" with {"7"} becomes "1,7,7".
            mCategoryId = mCategoryId.replace(matcher.group(), categoryNewId);
        } else {
            mCategoryId = mCategoryId + categoryNewId;
        }
        DebugLog.log("dragon", "setCategoryId end 1 this.mCategoryId : ", mCategoryId);
    }

    /**
     * A zero removes the first suffix and any other number replaces or appends it. With 5, "2,11"
     * becomes "2,5" and "2" becomes "2,5"; with 0, "2,11" becomes "2".
     */
    public void setCategoryId(int subCategoryId) {
        Matcher matcher = p.matcher(mCategoryId);
        if (matcher.find()) {
            mCategoryId = mCategoryId.replace(matcher.group(), (subCategoryId == 0 ? "" : "," + subCategoryId));
        } else {
            mCategoryId += (subCategoryId == 0 ? "" : "," + subCategoryId);
        }
    }
}
