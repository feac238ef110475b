/*
 * Carries every setting of one share request as a Parcelable, so it can be handed between
 * components. The settings cover the content (title, link, image link or raw bytes, description,
 * content kind), per-platform title and text overrides, statistics strings, panel and dialog
 * flags, extra Bundles, and result and click listeners. A constructor picks the inherited action
 * code, callers fill the bean through setters, and writeToParcel and the Parcel constructor move
 * it field by field in one fixed order after the ModuleBean part. The listeners, context and
 * playerHandler are never written, so a copy rebuilt through CREATOR comes back with them null.
 */
package org.velreren.android.corejar.deliver.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velreren.basecore.utils.ResourceUtils;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Extends ModuleBean, so the action code and the other parent state written by super.writeToParcel
 * travel ahead of this class's own fields in every parcel.
 */
public class ShareBean extends ModuleBean implements Parcelable {

    /**
     * Result codes for the first argument of IonShareResultListener.onShareResult; FAILED is 2 and
     * CANCEL is 3, so the declaration order here does not follow the numbers.
     */
    public static final int SUCCESS = 1;
    public static final int CANCEL = 3;
    public static final int FAILED = 2;

    /**
     * Platform identifier strings that the listener javadocs point to for their platform and type
     * arguments; compare them with equals, since they arrive as plain strings.
     */
    public static final String WX = "wechat";
    public static final String WXPYQ = "wechatpyq";
    public static final String QZONE = "qqsp";
    public static final String WB = "xlwb";
    public static final String ZFB = "zfb";
    public static final String QQ = "qq";
    public static final String PAOPAO = "paopao";
    public static final String SHORTCUT = "shortcut";
    public static final String FB = "fb";
    public static final String LINE = "line";
    public static final String COPYLIKE = "link";
    public static final String PLATFORM_NONE="none";

    /**
     * Content-kind codes numbered 0 to 5; they share the values 0 and 1 with the MODE_ constants
     * below, so an int on its own does not show which set it belongs to.
     */
    public static final int VIDEO = 0;
    public static final int WEBPAGE = 1;
    public static final int TEXT = 2;
    public static final int IMAGE = 3;
    public static final int GIF = 4;
    public static final int MINI_APP = 5;
    public static final int MODE_GRIDE=0;//首页等九宫格样式
    public static final int MODE_HORIZONTAL=1;//播放页横版样式

    /**
     * Public and never parcelled, so it is lost in any copy made through CREATOR and must be set
     * again on the receiving side.
     */
    public Context context;

    /**
     * Many text fields start as an empty string while others, such as exJson, platform and the
     * per-platform texts, start null; writeString and readString keep that difference across a
     * parcel, so readers must handle both.
     */
    private String title = "";
    private String url = "";
    private String bitmapUrl = "";
    private String des = "";
    /**
     * Raw bytes kept by reference; writeByteArray writes a null array as absent and
     * createByteArray reads it back as null, so a missing image survives parceling as null rather
     * than an empty array.
     */
    private byte[] thumbDatas;
    private byte[] imageDatas;
    private int shareType;

    private String paopaoFeedShareData = "";
    private String paopaoJson = "";
    private String exJson;
    private int videoShareWithFeed = 0;
    private String platform;
    private String from;
    private int newsWithPosition = 0;
    /**
     * Resolved through ResourceUtils whenever an instance is built, including by the Parcel
     * constructor, where the int read from the parcel then replaces it.
     */
    private int defaultPicRsID = ResourceUtils.getDrawableId("share_df_logo");

    private String statC1 = "";
    private String statS1 = "";
    private String statS2 = "";
    private String statS3 = "";
    private String referer = "";
    private int liveFlag;
    private int pageCount;
    private String ctype = "";
    private String timeStamp = "";
    private String tvfcs = "";
    private String tvid = "";
    private boolean isLandscape = false;
    private String loacation;
    private String weiboText;
    private String videoVersion;
    private String downloadName;
    private String rseat;
    private String pingbackUid;
    private String shareLocation;
    private String rpage;
    private String shareC1;
    private String shrtgt;
    private String shrtp;

    private String wxTitle;
    private String wxText;
    private String wxFriendTitle;
    private String wxFriendText;

    private String wbTitle;
    private String wbText;

    private String qqTitle;
    private String qqText;

    private String zoneTitle;
    private String zoneText;

    private String aliTitle;
    private String aliText;

    private String rPageTag;

    private String bstp;

    private boolean isFromSharePanelActivity = false;
    private boolean isFromPlayerVideo = false;

    private boolean addWeiboCommonTitle = true;

    private boolean checkWechat = false;
    private boolean showShortcut = false;

    /**
     * Created by the field initializer because the Parcel constructor passes this same list to
     * readStringList; instance initializers run right after super(source), so the list already
     * exists when it is filled.
     */
    private List<String> customizedSharedItems = new ArrayList<>();

    private boolean isShowPaopao = false;

    private int position;

    private String dialogTitle;
    private String dialogInnerImgUrl;
    private Bundle dialogBundle;
    private Bundle shortcutBundle;

    private boolean disableAutoAddUrlParams;

    private boolean isShowSuccessResultToast = true;

    /**
     * Public like context and likewise not parcelled, so it is null in any instance created by
     * CREATOR.
     */
    public Handler playerHandler;
    private String block;

    private Bundle statisticsBundle;
    private int channelType;

    private String channel;
    private String channelUrl;
    private String channelTitle;
    private String channelDes;
    private Bundle miniAppBundle;
    private String resultExJson;
    /**
     * Starts as the grid style and is parcelled as a plain int, with no check that it is one of
     * the two MODE_ values.
     */
    private int mode = MODE_GRIDE;

    /**
     * 给分享结果监听器
     */
    private IonShareResultListener shareResultListener;

    /**
     * Bundle key strings exposed for callers; nothing in this class reads or writes them itself.
     */
    public static final String MINIAPP_KEY_USERNAME = "miniUserName";
    public static final String MINIAPP_KEY_PATH = "miniPath";

    /**
     * The result listener is stored by reference only and is not written to the parcel, so it has
     * to be attached to the instance that actually performs the share.
     */
    public IonShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    public void setShareResultListener(IonShareResultListener listener) {
        this.shareResultListener = listener;
    }

    public interface IonShareResultListener {
        /**
         * 分享结果回调
         *
         * @param code        分享结果码 1成功 2失败 3取消
         * @param platform    分享平台 具体值参考上面声明常量
         * @param extraJson   额外参数，json格式
         */
        void onShareResult(int code, String platform, String extraJson);
    }

    public interface IOnDismissListener {
        public void onDismiss();
    }

    public interface IOnShareItemClickListener {
        /**
         * do your click logic
         * @param type : WX,WXPYQ,QZONE,WB,ZFB,QQ,PAOPAO
         */
        public void onShareItemClick(String type);
    }

    public interface IOnSingleWebviewDismissListener {
        public void onSingleWebviewDismiss();
    }

    /**
     * None of these three listeners is written by writeToParcel; a bean rebuilt from a parcel has
     * all of them null until they are set again.
     */
    private IOnDismissListener dismissListener;
    private IOnShareItemClickListener shareItemClickListener;
    private IOnSingleWebviewDismissListener singleWebviewDismissListener;

    public void setOnDismissListener(IOnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public IOnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setShareItemClickListener(IOnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    public IOnShareItemClickListener getShareItemClickListener() {
        return shareItemClickListener;
    }

    public IOnSingleWebviewDismissListener getSingleWebviewDismissListener() {
        return singleWebviewDismissListener;
    }

    public void setSingleWebviewDismissListener(IOnSingleWebviewDismissListener singleWebviewDismissListener) {
        this.singleWebviewDismissListener = singleWebviewDismissListener;
    }

    public boolean isAddWeiboCommonTitle() {
        return addWeiboCommonTitle;
    }

    public void setAddWeiboCommonTitle(boolean addWeiboCommonTitle) {
        this.addWeiboCommonTitle = addWeiboCommonTitle;
    }

    public boolean isFromSharePanelActivity() {
        return isFromSharePanelActivity;
    }

    public void setFromSharePanelActivity(boolean fromSharePanelActivity) {
        isFromSharePanelActivity = fromSharePanelActivity;
    }

    /**
     * Defaults the action to 100; since 100 has no bits above the low 22, the other constructor
     * turns it into 0x1800000 | 100, that is 25165924.
     */
    public ShareBean() {
        this(100);
    }

    /**
     * Keeps an action that already carries module bits; otherwise ORs in 0x1800000, bits 23 and
     * 24. Example: 0x1800064 already has those bits and is stored unchanged, while 5 becomes
     * 0x1800005.
     */
    public ShareBean(int mAction) {
        if (checkHasModule(mAction)) {
            this.mAction = mAction;
        } else {
            this.mAction = 0x1800000 | mAction;
        }
    }

    // the module id lives in the bits above the low 22
    private boolean checkHasModule(int mAction) {
        boolean m = false;
        // Clears the low 22 bits; only a positive remainder counts, so a value with bit 31 set
        // leaves a negative remainder and is treated as having no module.
        int model = ~0x3FFFFF & mAction;
        if (model>0) {
            m = true;
        }
        return m;
    }


    /**
     * Returns the live list, not a copy: changes the caller makes show up in this bean and in what
     * writeToParcel writes.
     */
    public List<String> getCustomizedSharedItems() {
        return customizedSharedItems;
    }

    /**
     * Appends to whatever the list already holds instead of replacing it, and keeps duplicates;
     * calling it twice with WX leaves two WX entries.
     */
    public void setCustomizedSharedItems(String... customizedShareds) {
        customizedSharedItems.addAll(Arrays.asList(customizedShareds));
    }

    /**
     * Rebuilds the bean in exactly the order writeToParcel wrote it, parent state first; adding,
     * removing or reordering a field on one side only shifts every later read and corrupts the
     * rest of the object.
     */
    public ShareBean(Parcel source) {
        super(source);
        // channelType is read first although it is declared near the end, because the order here
        // must follow writeToParcel, not the field list.
        channelType = source.readInt();
        title = source.readString();
        url = source.readString();
        bitmapUrl = source.readString();
        des = source.readString();
        shareType = source.readInt();
        paopaoFeedShareData = source.readString();
        paopaoJson = source.readString();
        videoShareWithFeed = source.readInt();
        platform = source.readString();
        from = source.readString();
        defaultPicRsID = source.readInt();
        statC1 = source.readString();
        statS1 = source.readString();
        statS2 = source.readString();
        statS3 = source.readString();
        referer = source.readString();
        liveFlag = source.readInt();
        pageCount = source.readInt();
        ctype = source.readString();
        timeStamp = source.readString();
        tvfcs = source.readString();
        tvid = source.readString();
        // Booleans travel as ints written as 1 or 0 and are read back by comparing with 1, so any
        // other value read here becomes false.
        isLandscape = source.readInt() == 1;
        loacation = source.readString();
        weiboText = source.readString();
        videoVersion = source.readString();
        downloadName = source.readString();
        rseat = source.readString();
        pingbackUid = source.readString();
        shareC1 = source.readString();
        shareLocation = source.readString();
        rpage = source.readString();
        shrtgt = source.readString();
        shrtp = source.readString();
        wxTitle = source.readString();
        wxText = source.readString();
        wxFriendTitle = source.readString();
        wxFriendText = source.readString();
        wbTitle = source.readString();
        wbText = source.readString();
        qqTitle = source.readString();
        qqText = source.readString();
        zoneTitle = source.readString();
        zoneText = source.readString();
        aliTitle = source.readString();
        aliText = source.readString();
        rPageTag = source.readString();
        isFromSharePanelActivity = source.readInt() == 1;
        exJson = source.readString();
        isShowPaopao = source.readInt() == 1;
        // Fills the list created by the field initializer rather than assigning a new one, so
        // customizedSharedItems ends up holding exactly the parcelled entries.
        source.readStringList(customizedSharedItems);
        isFromPlayerVideo = source.readInt() == 1;
        position = source.readInt();
        newsWithPosition = source.readInt();
        // Byte arrays come back as new arrays, or null where null was written; they are never
        // shared with the sender's instance.
        thumbDatas= source.createByteArray();
        imageDatas= source.createByteArray();
        dialogTitle=source.readString();
        dialogInnerImgUrl=source.readString();
        isShowSuccessResultToast=source.readInt()==1;
        bstp=source.readString();
        // Each Bundle is read with this class's loader so that Parcelable values stored inside it
        // can be resolved when the Bundle is unpacked.
        dialogBundle=source.readBundle(getClass().getClassLoader());
        statisticsBundle=source.readBundle(getClass().getClassLoader());
        shortcutBundle=source.readBundle(getClass().getClassLoader());
        block=source.readString();
        disableAutoAddUrlParams=source.readInt()==1;
        addWeiboCommonTitle=source.readInt()==1;
        checkWechat=source.readInt()==1;
        showShortcut=source.readInt()==1;
        channel=source.readString();
        channelUrl=source.readString();
        channelTitle=source.readString();
        channelDes=source.readString();
        miniAppBundle=source.readBundle(getClass().getClassLoader());
        resultExJson=source.readString();
        // mode is the last item read; a new field must go after it here and after writeInt(mode)
        // in writeToParcel to keep the two sequences aligned.
        mode=source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that super(source) in the Parcel constructor consumes them
        // before any of the reads below.
        super.writeToParcel(dest, flags);
        dest.writeInt(channelType);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(bitmapUrl);
        dest.writeString(des);
        dest.writeInt(shareType);
        dest.writeString(paopaoFeedShareData);
        dest.writeString(paopaoJson);
        dest.writeInt(videoShareWithFeed);
        dest.writeString(platform);
        dest.writeString(from);
        dest.writeInt(defaultPicRsID);
        dest.writeString(statC1);
        dest.writeString(statS1);
        dest.writeString(statS2);
        dest.writeString(statS3);
        dest.writeString(referer);
        dest.writeInt(liveFlag);
        dest.writeInt(pageCount);
        dest.writeString(ctype);
        dest.writeString(timeStamp);
        dest.writeString(tvfcs);
        dest.writeString(tvid);
        dest.writeInt(isLandscape ? 1 : 0);
        dest.writeString(loacation);
        dest.writeString(weiboText);
        dest.writeString(videoVersion);
        dest.writeString(downloadName);
        dest.writeString(rseat);
        dest.writeString(pingbackUid);
        dest.writeString(shareC1);
        dest.writeString(shareLocation);
        dest.writeString(rpage);
        dest.writeString(shrtgt);
        dest.writeString(shrtp);
        dest.writeString(wxTitle);
        dest.writeString(wxText);
        dest.writeString(wxFriendTitle);
        dest.writeString(wxFriendText);
        dest.writeString(wbTitle);
        dest.writeString(wbText);
        dest.writeString(qqTitle);
        dest.writeString(qqText);
        dest.writeString(zoneTitle);
        dest.writeString(zoneText);
        dest.writeString(aliTitle);
        dest.writeString(aliText);
        dest.writeString(rPageTag);
        dest.writeInt(isFromSharePanelActivity ? 1 : 0);
        dest.writeString(exJson);
        dest.writeInt(isShowPaopao ? 1 : 0);
        // Writes the current contents of the live list, including any entries callers added
        // through getCustomizedSharedItems or repeated setCustomizedSharedItems calls.
        dest.writeStringList(customizedSharedItems);
        dest.writeInt(isFromPlayerVideo ? 1 : 0);
        dest.writeInt(position);
        dest.writeInt(newsWithPosition);
        dest.writeByteArray(thumbDatas);
        dest.writeByteArray(imageDatas);
        dest.writeString(dialogTitle);
        dest.writeString(dialogInnerImgUrl);
        dest.writeInt(isShowSuccessResultToast ? 1 : 0);
        dest.writeString(bstp);
        dest.writeBundle(dialogBundle);
        dest.writeBundle(statisticsBundle);
        dest.writeBundle(shortcutBundle);
        dest.writeString(block);

        dest.writeInt(disableAutoAddUrlParams?1:0);
        dest.writeInt(addWeiboCommonTitle?1:0);
        dest.writeInt(checkWechat?1:0);
        dest.writeInt(showShortcut?1:0);
        dest.writeString(channel);
        dest.writeString(channelUrl);
        dest.writeString(channelTitle);
        dest.writeString(channelDes);
        dest.writeBundle(miniAppBundle);
        dest.writeString(resultExJson);
        dest.writeInt(mode);
    }

    public boolean isShowShortcut() {
        return showShortcut;
    }

    public void setShowShortcut(boolean showShortcut) {
        this.showShortcut = showShortcut;
    }

    public boolean isCheckWechat() {
        return checkWechat;
    }

    public void setCheckWechat(boolean checkWechat) {
        this.checkWechat = checkWechat;
    }



    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so any
     * listener, handler or context set before sending is null on the result.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    /**
     * Reads and writes the rPageTag field; no field is named after this accessor pair.
     */
    public String getR1() {
        return rPageTag;
    }

    public void setR1(String r1) {
        this.rPageTag = r1;
    }
    public int getChannelType() {
        return channelType;
    }

    /**
     * Sets channelType whatever the parameter is called; the shareType field is separate and
     * changes only through setShareType.
     */
    public void setChannelType(final int shareType) {
        this.channelType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(final String des) {
        this.des = des;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(final int shareType) {
        this.shareType = shareType;
    }

    public String getPaopaoFeedShareData() {
        return paopaoFeedShareData;
    }

    public void setPaopaoFeedShareData(String paopaoFeedShareData) {
        this.paopaoFeedShareData = paopaoFeedShareData;
    }

    public String getExJson() {
        return exJson;
    }

    public void setExJson(String exJson) {
        this.exJson = exJson;
    }

    public String getPaopaoJson() {
        return paopaoJson;
    }

    public void setPaopaoJson(String paopaoJson) {
        this.paopaoJson = paopaoJson;
    }

    public int getVideoShareWithFeed() {
        return videoShareWithFeed;
    }

    public void setVideoShareWithFeed(int videoShareWithFeed) {
        this.videoShareWithFeed = videoShareWithFeed;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    /**
     * getC1 and setC1 work on statC1, which is a different field from shareC1 with its own
     * getShareC1 and setShareC1.
     */
    public String getC1() {
        return statC1;
    }

    public void setC1(String statC1) {
        this.statC1 = statC1;
    }

    public String getS1() {
        return statS1;
    }

    public void setS1(String statS1) {
        this.statS1 = statS1;
    }

    public String getS2() {
        return statS2;
    }

    public void setS2(String statS2) {
        this.statS2 = statS2;
    }

    /**
     * Works on the referer field.
     */
    public String getR() {
        return referer;
    }

    public void setR(String referer) {
        this.referer = referer;
    }

    /**
     * Works on the liveFlag field, parcelled as an int.
     */
    public int getIs_zb() {
        return liveFlag;
    }

    public void setIs_zb(int is_zb) {
        this.liveFlag = is_zb;
    }

    /**
     * Works on the pageCount field.
     */
    public int get_pc() {
        return pageCount;
    }

    public void set_pc(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    /**
     * Works on the timeStamp field, which is kept as a string, not a number.
     */
    public String get_t() {
        return timeStamp;
    }

    public void set_t(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTvfcs() {
        return tvfcs;
    }

    public void setTvfcs(String tvfcs) {
        this.tvfcs = tvfcs;
    }

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public String getLoacation() {
        return loacation;
    }

    public void setLoacation(String loacation) {
        this.loacation = loacation;
    }

    public String getS3() {
        return statS3;
    }

    public void setS3(String statS3) {
        this.statS3 = statS3;
    }

    public void setDfPicId(int dfPicId) {
        this.defaultPicRsID = dfPicId;
    }

    /**
     * Returns the drawable id resolved at construction unless setDfPicId or a parcel replaced it.
     */
    public int getDfPicId() {
        return defaultPicRsID;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRseat() {
        return rseat;
    }

    public void setRseat(String rseat) {
        this.rseat = rseat;
    }

    /**
     * Works on the pingbackUid field.
     */
    public String getPu() {
        return pingbackUid;
    }

    public void setPu(String pingbackUid) {
        this.pingbackUid = pingbackUid;
    }

    public String getShareC1() {
        return shareC1;
    }

    public void setShareC1(String shareC1) {
        this.shareC1 = shareC1;
    }

    public String getShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(String shareLocation) {
        this.shareLocation = shareLocation;
    }

    public String getShrtgt() {
        return shrtgt;
    }

    public void setShrtgt(String shrtgt) {
        this.shrtgt = shrtgt;
    }

    public String getShrtp() {
        return shrtp;
    }

    public void setShrtp(String shrtp) {
        this.shrtp = shrtp;
    }

    public String getWeiboText() {
        return weiboText;
    }

    public void setWeiboText(String weiboText) {
        this.weiboText = weiboText;
    }

    /**
     * Works on the videoVersion field.
     */
    public String getVv() {
        return videoVersion;
    }

    public void setVv(String videoVersion) {
        this.videoVersion = videoVersion;
    }

    public String getWbText() {
        return wbText;
    }

    public void setWbText(String wbText) {
        this.wbText = wbText;
    }

    public String getWxTitle() {
        return wxTitle;
    }

    public void setWxTitle(String wxTitle) {
        this.wxTitle = wxTitle;
    }

    public String getWxText() {
        return wxText;
    }

    public void setWxText(String wxText) {
        this.wxText = wxText;
    }

    public String getWxFriendTitle() {
        return wxFriendTitle;
    }

    public void setWxFriendTitle(String wxFriendTitle) {
        this.wxFriendTitle = wxFriendTitle;
    }

    public String getWxFriendText() {
        return wxFriendText;
    }

    public void setWxFriendText(String wxFriendText) {
        this.wxFriendText = wxFriendText;
    }

    public String getWbTitle() {
        return wbTitle;
    }

    public void setWbTitle(String wbTitle) {
        this.wbTitle = wbTitle;
    }

    public String getAliText() {
        return aliText;
    }

    public void setAliText(String aliText) {
        this.aliText = aliText;
    }

    public String getAliTitle() {
        return aliTitle;
    }

    public void setAliTitle(String aliTitle) {
        this.aliTitle = aliTitle;
    }

    public String getZoneText() {
        return zoneText;
    }

    public void setZoneText(String zoneText) {
        this.zoneText = zoneText;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public void setZoneTitle(String zoneTitle) {
        this.zoneTitle = zoneTitle;
    }

    public String getQqText() {
        return qqText;
    }

    public void setQqText(String qqText) {
        this.qqText = qqText;
    }

    public String getQqTitle() {
        return qqTitle;
    }

    public void setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
    }

    /**
     * Works on the downloadName field.
     */
    public String getDn() {
        return downloadName;
    }

    public void setDn(String downloadName) {
        this.downloadName = downloadName;
    }

    public boolean isShowPaopao() {
        return isShowPaopao;
    }

    public void setShowPaopao(boolean showPaopao) {
        isShowPaopao = showPaopao;
    }

    public boolean isFromPlayerVideo() {
        return isFromPlayerVideo;
    }

    public void setFromPlayerVideo(boolean fromPlayerVideo) {
        isFromPlayerVideo = fromPlayerVideo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getNewsWithPosition() {
        return newsWithPosition;
    }

    public void setNewsWithPosition(int newsWithPosition) {
        this.newsWithPosition = newsWithPosition;
    }

    /**
     * Returns the stored array itself; editing it changes what this bean later parcels, and the
     * setter stores the caller's array without copying it.
     */
    public byte[] getThumbDatas() {
        return thumbDatas;
    }

    public void setThumbDatas(byte[] thumbDatas) {
        this.thumbDatas = thumbDatas;
    }

    public byte[] getImageDatas() {
        return imageDatas;
    }

    public void setImageDatas(byte[] imageDatas) {
        this.imageDatas = imageDatas;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogInnerImgUrl() {
        return dialogInnerImgUrl;
    }

    public void setDialogInnerImgUrl(String dialogInnerImgUrl) {
        this.dialogInnerImgUrl = dialogInnerImgUrl;
    }

    /**
     * Named get rather than is; the flag is parcelled as 1 or 0 like the other booleans.
     */
    public boolean getDisableAutoAddUrlParams() {
        return disableAutoAddUrlParams;
    }

    public void setDisableAutoAddUrlParams(boolean disableAutoAddUrlParams) {
        this.disableAutoAddUrlParams = disableAutoAddUrlParams;
    }


    public boolean isShowSuccessResultToast() {
        return isShowSuccessResultToast;
    }

    public void setShowSuccessResultToast(boolean showSuccessResultToast) {
        isShowSuccessResultToast = showSuccessResultToast;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelDes() {
        return channelDes;
    }

    public void setChannelDes(String channelDes) {
        this.channelDes = channelDes;
    }

    public String getResultExJson() {
        return resultExJson;
    }

    public void setResultExJson(String resultExJson) {
        this.resultExJson = resultExJson;
    }

    /**
     * Reports no special contents such as file descriptors for this Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getRpage() {
        return rpage;
    }

    public void setRpage(String rpage) {
        this.rpage = rpage;
    }

    public String getBstp() {
        return bstp;
    }

    public void setBstp(String bstp) {
        this.bstp = bstp;
    }

    public Bundle getDialogBundle() {
        return dialogBundle;
    }

    public void setDialogBundle(Bundle dialogBundle) {
        this.dialogBundle = dialogBundle;
    }

    public Bundle getShortcutBundle() {
        return shortcutBundle;
    }

    public void setShortcutBundle(Bundle shortcutBundle) {
        this.shortcutBundle = shortcutBundle;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public Bundle getStatisticsBundle() {
        return statisticsBundle;
    }

    public void setStatisticsBundle(Bundle statisticsBundle) {
        this.statisticsBundle = statisticsBundle;
    }

    /**
     * Parcelled with readBundle and writeBundle like the other Bundles, so a null Bundle
     * round-trips as null.
     */
    public Bundle getMiniAppBundle() {
        return miniAppBundle;
    }

    public void setMiniAppBundle(Bundle miniAppBundle) {
        this.miniAppBundle = miniAppBundle;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Shows only url, title, des and bitmapUrl, so log lines leave out the byte arrays, Bundles,
     * listeners and statistics fields; a null field prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ShareBean{");
        sb.append("url='").append(url).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", des='").append(des).append('\'');
        sb.append(", bitmapUrl='").append(bitmapUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
