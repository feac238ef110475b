/*
 * Carries one ad entry as a plain holder of public fields that callers fill and read directly,
 * with no behaviour of its own. Category codes are class constants that can be stored in
 * adCategory. Extra per-ad data sits in a separate nested object reached through ad_json.
 */
package org.velreren.android.corejar.model;

public class AD {
    /**
     * These codes run consecutively from 4096 to 4106, so each is distinct; nothing in this class
     * checks that adCategory holds one of them.
     */
    public static final int PLAYER_TAB_CUPID_AD = 4096;
    public static final int PLAYER_TAB_CATEGORY_CUPID_AD = 4097;
    public static final int PLAYER_TAB_CATEGORY_MOIVE_TICKETS = 4098;
    public static final int PLAYER_TAB_CATEGORY_READ = 4099;
    public static final int PLAYER_TAB_CATEGORY_ISHOW = 4100;
    public static final int PLAYER_TAB_CATEGORY_BAINNER_AD = 4101;
    public static final int PLAYER_CATEGORY_PRE_OR_MID_AD = 4102;
    public static final int PLAYER_CATEGORY_PAUSE_AD = 4103;
    public static final int PLAYER_CATEGORY_CORNER_AD = 4104;
    public static final int PLAYER_CATEGORY_VIEW_POINT_AD = 4105;
    public static final int PLAYER_TAB_CUPID_AD_DEFAULT_SLOT_ID = 4106;

    public String _id;
    public String md5;
    /**
     * The explicit zero initializers match Java's default for int fields, so leaving them out
     * would change nothing.
     */
    public int tv_id = 0;
    public int album_id = 0;
    public int scolumn_id = 0;
    public String subject_id;
    public int partner_id = 0; // 广告主id
    public int ad_id = 0; // 广告项id
    public int type = 0; // 表项类型
    public int is_qiyi = 0;

    /**
     * Likewise, the explicit null initializers match the default, so an unread field is null, not
     * an empty string.
     */
    public String ad_name = null; // 广告项的名
    public String ad_desc = null; // 广告项的关邻词
    public String ad_link = null; // 链接地址，取决于open_type
    public String ad_link_type = null;
    public String app_details = null; // 应用详细介绍链接
    public int open_type = 0; // 打开类型
    public int adimg_w; // 广告图片的宽度
    public int adimg_h; // 广告图片的高度
    public String app_dp = null; // 应用短介绍
    public String list_logo = null; //app\appBanner\video列表图
    public String t_icon;
    public int t_icon_only;
    public String banner_pic = null; // app\appBanner\video列表大图
    public String pack_name = null; // app\appBanner\video debug包名
    public String pack_version = null; // app\appBanner\video debug包版本
    public long uptime = 0;
    public String tunnel;
    public int slotid = 0; //广告播放的位置
    public int page_number = 0; //广告播放的时候所在得播放页
    public int app_type;
    public String b_icon;
    public String page_id;
    /**
     * Unlike the other String fields, game_id starts as an empty string, so reading it is
     * null-safe until something assigns null to it.
     */
    public String game_id = "";

    public String subject_title;
    public int from_type;
    public int from_subtype;
    public int adCategory;
    public String readQipuid;
    public String readCategory;
    public String readPoster;
    public String readPromotion;
    public String iShowIcon;
    public String iShowTitle;
    public String iShowDescription;
    public String readName;
    public String readAuthor;
    /**
     * Null until assigned, so callers must check it before reading any extra field.
     */
    public ADExData ad_json;
    public String recomType;
    public String popup_pic;

    /**
     * Static nested, so an instance holds no reference to an AD and can be built alone. Some names
     * repeat AD's fields with other types: tv_id and album_id are String here but int in AD, and
     * page_id is int here but String in AD, so copying between them needs conversion.
     */
    public static class ADExData {
        public String book_id;
        public int ntype;
        public String subject_id;
        public String subject_title;
        public String score;
        public String old_price;
        public String now_price;
        public String transform_price;
        public String month;
        public String movie_id;
        public String cinema_id;
        public String date;
        public String movie_level;
        public String fc;
        public String game_id;
        public int ad_image_height;
        public int ad_image_width;
        public int from_subtype;
        public int from_type;
        public String tv_id;
        public String album_id;
        public String start_where;
        public String member_service_id;
        public String good_id;

        public int page_id;
        /**
         * 观点广告数据
         */
        public String view_point_img_url;
        public String view_point_turnnel;
        public String view_point_source;
        public int view_point_start_time;
        public String view_point_badge;
        public String view_point_promotion;
        public String view_point_price;
        /**
         * Defaults to false, as the int fields here default to 0, when the data never sets it.
         */
        public boolean view_point_has_favor;
        public String view_point_poster_url;
        public String view_point_detail_url;
        public String view_point_description;
        public String view_point_goods_id;
        public String view_point_discounted_price;
        public String view_point_volume;
    }
}
