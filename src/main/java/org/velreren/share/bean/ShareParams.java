package org.velreren.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享参数：通用文案、各渠道文案、目标渠道，以及分享回调（回调不随 Parcel 传递，由 ShareResultTransfer 转交）
 */
public class ShareParams implements Parcelable {

    /**
     * shareResult: success/failed/cancel; channelName: qq/qqzone/wechat/wechat_pyq/sina/copylink
     */
    public interface IOnShareResultListener {
        void onShareResult(String shareResult, String channelName);
    }

    public interface IOnDismissListener {
        void onDismiss();
    }

    public interface IOnShareItemClickListener {
        void onShareItemClick(String channel);
    }

    private String title;
    private String description;
    private String imgUrl;
    private String url;
    private String shareType;
    private String platform;
    private String sinaDes;
    private String qqTitle;
    private String qqDes;
    private String qqZoneTitle;
    private String qqZoneDes;
    private String weChatTitle;
    private String weChatDes;
    private String weChatPYQTitle;
    private String channelTitle;
    private String channelDes;
    private String channelUrl;
    private boolean showPaopao;
    private ArrayList<String> orderPlatforms = new ArrayList<>();

    private transient IOnShareResultListener shareResultListener;
    private transient IOnDismissListener dismissListener;
    private transient IOnShareItemClickListener shareItemClickListener;

    private ShareParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * 目标渠道，由 setPlatfrom 设置
     */
    public String getChannel() {
        return platform;
    }

    public void setPlatfrom(String platform) {
        this.platform = platform;
    }

    public String getSinaDes() {
        return sinaDes;
    }

    public String getQqTitle() {
        return qqTitle;
    }

    public String getQqDes() {
        return qqDes;
    }

    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    public String getQqZoneDes() {
        return qqZoneDes;
    }

    public String getWeChatTitle() {
        return weChatTitle;
    }

    public String getWeChatDes() {
        return weChatDes;
    }

    public String getWeChatPYQTitle() {
        return weChatPYQTitle;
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

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public boolean isShowPaopao() {
        return showPaopao;
    }

    public List<String> getOrderPlatfroms() {
        return orderPlatforms;
    }

    public IOnShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    public IOnDismissListener getDismissListener() {
        return dismissListener;
    }

    public IOnShareItemClickListener getShareItemClickListener() {
        return shareItemClickListener;
    }

    public static class Builder {
        private final ShareParams params = new ShareParams();

        public Builder title(String title) {
            params.title = title;
            return this;
        }

        public Builder description(String description) {
            params.description = description;
            return this;
        }

        public Builder imgUrl(String imgUrl) {
            params.imgUrl = imgUrl;
            return this;
        }

        public Builder url(String url) {
            params.url = url;
            return this;
        }

        public Builder shareType(String shareType) {
            params.shareType = shareType;
            return this;
        }

        public Builder sinaDes(String sinaDes) {
            params.sinaDes = sinaDes;
            return this;
        }

        public Builder qqTitle(String qqTitle) {
            params.qqTitle = qqTitle;
            return this;
        }

        public Builder qqDes(String qqDes) {
            params.qqDes = qqDes;
            return this;
        }

        public Builder qqZoneTitle(String qqZoneTitle) {
            params.qqZoneTitle = qqZoneTitle;
            return this;
        }

        public Builder qqZoneDes(String qqZoneDes) {
            params.qqZoneDes = qqZoneDes;
            return this;
        }

        public Builder weChatTitle(String weChatTitle) {
            params.weChatTitle = weChatTitle;
            return this;
        }

        public Builder weChatDes(String weChatDes) {
            params.weChatDes = weChatDes;
            return this;
        }

        public Builder weChatPYQTitle(String weChatPYQTitle) {
            params.weChatPYQTitle = weChatPYQTitle;
            return this;
        }

        public Builder shareResultListener(IOnShareResultListener listener) {
            params.shareResultListener = listener;
            return this;
        }

        public ShareParams build() {
            return params;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{title, description, imgUrl, url, shareType, platform, sinaDes,
                qqTitle, qqDes, qqZoneTitle, qqZoneDes, weChatTitle, weChatDes, weChatPYQTitle,
                channelTitle, channelDes, channelUrl});
        dest.writeInt(showPaopao ? 1 : 0);
        dest.writeStringList(orderPlatforms);
    }

    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            ShareParams p = new ShareParams();
            p.title = s[0];
            p.description = s[1];
            p.imgUrl = s[2];
            p.url = s[3];
            p.shareType = s[4];
            p.platform = s[5];
            p.sinaDes = s[6];
            p.qqTitle = s[7];
            p.qqDes = s[8];
            p.qqZoneTitle = s[9];
            p.qqZoneDes = s[10];
            p.weChatTitle = s[11];
            p.weChatDes = s[12];
            p.weChatPYQTitle = s[13];
            p.channelTitle = s[14];
            p.channelDes = s[15];
            p.channelUrl = s[16];
            p.showPaopao = in.readInt() == 1;
            in.readStringList(p.orderPlatforms);
            return p;
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
