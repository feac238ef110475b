/*
 * Carries the settings for showing a web page as public fields: address and POST data, title bar
 * colors, texts and drawables, and feature flags. It is a Parcelable, so it can be passed between
 * components. Builder collects a few values and hands all of them to the long constructor.
 * writeToParcel and the Parcel constructor write and read every field in one fixed order: fourteen
 * flags as ints, twelve strings, nine ints, then the Bundle. A new field must go into the
 * constructor, build(), writeToParcel, the Parcel constructor and toString at matching positions.
 */
package org.velreren.basecore.widget.commonwebview;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

public class WebViewConfiguration implements Parcelable {
    /**
     * Parcelable needs this static CREATOR. createFromParcel rebuilds an instance through the
     * Parcel constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<WebViewConfiguration> CREATOR = new Creator<WebViewConfiguration>() {
        public WebViewConfiguration createFromParcel(Parcel source) {
            return new WebViewConfiguration(source);
        }

        public WebViewConfiguration[] newArray(int size) {
            return new WebViewConfiguration[size];
        }
    };
    /**
     * These initializers are the defaults. The Builder and the Parcel constructor repeat the same
     * values, so a changed default must be changed in all three places.
     */
    public boolean allowFileAccess = false;
    public String backTVText = "undefined";
    public int backTVTextColor = -5197648;
    public int backTVDrawableLeft = -1;
    public String screenOrientation;
    public int titleBarColor = -15132391;
    public String title;
    public int titleTextColor = -1;
    public int titleBarVisibility = 0;
    public int closeTVDrawableLeft = -1;
    public int closeTVTextColor = -5197648;
    public String loadUrl;
    public boolean finishToMainActivity = false;
    /**
     * Of the fourteen flags, only haveMoreOperationView, useOldJavaScriptOrScheme, showOrigin,
     * textSelectable and filterToNativePlayer start true; the rest start false.
     */
    public boolean haveMoreOperationView = true;
    public boolean shouldLoadPageInBg = false;
    public boolean supportZoom = false;
    public boolean disableHardwareAcceleration = false;
    public boolean useOldJavaScriptOrScheme = true;
    public boolean disableAutoAddParams = false;
    public String postData;
    public String playSource;
    public boolean showOrigin = true;
    public String tipsTitle;
    public String titleBarRightText;
    public String titleBarRightAction;
    public boolean textSelectable = true;
    public boolean shouldAddJs = false;
    public boolean immersion = false;
    public String adMonitorExtra;
    public String serverId;
    public String adAppName;
    public boolean filterToNativePlayer = true;
    public boolean onlyInvokeVideo = false;
    public int titleBarBackgroundDrawable = -1;
    public int shareButtonDrawable = -1;
    /**
     * Extra parameters. It may be null, and writeBundle with readBundle carry a null through a
     * parcel round trip.
     */
    public Bundle actionParameters;

    /**
     * Takes every field in a fixed order: fourteen booleans, twelve strings, nine ints, then the
     * Bundle. Each argument is stored as given, with no checks. Many neighbouring parameters share
     * a type, so two swapped arguments still compile and silently swap values. build() is the
     * caller shown here.
     */
    public WebViewConfiguration(boolean haveMoreOperationView, boolean shouldLoadPageInBg, boolean finishToMainActivity, boolean supportZoom, boolean disableHardwareAcceleration, boolean useOldJavaScriptOrScheme, boolean disableAutoAddParams, boolean allowFileAccess, boolean filterToNativePlayer, boolean showOrigin, boolean textSelectable, boolean immersion, boolean shouldAddJs, boolean onlyInvokeVideo, String title, String tipsTitle, String screenOrientation, String loadUrl, String postData, String backTVText, String titleBarRightText, String titleBarRightAction, String playSource, String adMonitorExtra, String serverId, String adAppName, int titleBarColor, int backTVTextColor, int titleTextColor, int closeTVTextColor, int backTVDrawableLeft, int titleBarBackgroundDrawable, int closeTVDrawableLeft, int shareButtonDrawable, int titleBarVisibility, Bundle actionParameters) {
        this.haveMoreOperationView = haveMoreOperationView;
        this.shouldLoadPageInBg = shouldLoadPageInBg;
        this.finishToMainActivity = finishToMainActivity;
        this.supportZoom = supportZoom;
        this.disableHardwareAcceleration = disableHardwareAcceleration;
        this.useOldJavaScriptOrScheme = useOldJavaScriptOrScheme;
        this.disableAutoAddParams = disableAutoAddParams;
        this.allowFileAccess = allowFileAccess;
        this.titleBarVisibility = titleBarVisibility;
        this.filterToNativePlayer = filterToNativePlayer;
        this.showOrigin = showOrigin;
        this.textSelectable = textSelectable;
        this.immersion = immersion;
        this.shouldAddJs = shouldAddJs;
        this.onlyInvokeVideo = onlyInvokeVideo;
        this.title = title;
        this.tipsTitle = tipsTitle;
        this.screenOrientation = screenOrientation;
        this.loadUrl = loadUrl;
        this.postData = postData;
        this.backTVText = backTVText;
        this.titleBarRightText = titleBarRightText;
        this.titleBarRightAction = titleBarRightAction;
        this.playSource = playSource;
        this.adMonitorExtra = adMonitorExtra;
        this.serverId = serverId;
        this.adAppName = adAppName;
        this.titleBarColor = titleBarColor;
        this.backTVTextColor = backTVTextColor;
        this.titleTextColor = titleTextColor;
        this.closeTVTextColor = closeTVTextColor;
        this.backTVDrawableLeft = backTVDrawableLeft;
        this.titleBarBackgroundDrawable = titleBarBackgroundDrawable;
        this.closeTVDrawableLeft = closeTVDrawableLeft;
        this.shareButtonDrawable = shareButtonDrawable;
        // The Bundle is kept by reference, so later changes to the caller's Bundle show up here.
        this.actionParameters = actionParameters;
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Reads must follow the write
     * order exactly, because a Parcel holds no field names and one misplaced read shifts every
     * later value.
     */
    protected WebViewConfiguration(Parcel in) {
        boolean onlyVideo = true;
        // Defaults are set first, then every one is replaced by a value read below, so the parcel
        // alone decides the result.
        this.allowFileAccess = false;
        this.backTVText = "undefined";
        this.backTVTextColor = -5197648;
        this.backTVDrawableLeft = -1;
        this.titleBarColor = -15132391;
        this.titleTextColor = -1;
        this.titleBarVisibility = 0;
        this.closeTVDrawableLeft = -1;
        this.closeTVTextColor = -5197648;
        this.finishToMainActivity = false;
        this.haveMoreOperationView = true;
        this.shouldLoadPageInBg = false;
        this.supportZoom = false;
        this.disableHardwareAcceleration = false;
        this.useOldJavaScriptOrScheme = true;
        this.disableAutoAddParams = false;
        this.showOrigin = true;
        this.textSelectable = true;
        this.shouldAddJs = false;
        this.immersion = false;
        this.filterToNativePlayer = true;
        this.onlyInvokeVideo = false;
        this.titleBarBackgroundDrawable = -1;
        this.shareButtonDrawable = -1;
        // A flag comes back true only for the int 1. writeToParcel writes 1 or 0, so any other int
        // would read as false.
        this.haveMoreOperationView = in.readInt() == 1;
        this.shouldLoadPageInBg = in.readInt() == 1;
        this.finishToMainActivity = in.readInt() == 1;
        this.supportZoom = in.readInt() == 1;
        this.disableHardwareAcceleration = in.readInt() == 1;
        this.useOldJavaScriptOrScheme = in.readInt() == 1;
        this.disableAutoAddParams = in.readInt() == 1;
        this.allowFileAccess = in.readInt() == 1;
        this.filterToNativePlayer = in.readInt() == 1;
        this.showOrigin = in.readInt() == 1;
        this.textSelectable = in.readInt() == 1;
        this.immersion = in.readInt() == 1;
        this.shouldAddJs = in.readInt() == 1;
        // onlyInvokeVideo uses a local that starts true and turns false unless the int read is 1,
        // the same rule as the flags above.
        if (in.readInt() != 1) {
            onlyVideo = false;
        }
        this.onlyInvokeVideo = onlyVideo;
        // readString returns null where writeString wrote null, so unset strings stay null.
        this.title = in.readString();
        this.tipsTitle = in.readString();
        this.screenOrientation = in.readString();
        this.loadUrl = in.readString();
        this.postData = in.readString();
        this.backTVText = in.readString();
        this.titleBarRightText = in.readString();
        this.titleBarRightAction = in.readString();
        this.playSource = in.readString();
        this.adMonitorExtra = in.readString();
        this.serverId = in.readString();
        this.adAppName = in.readString();
        // The nine ints follow in write order: four colors, then backTVDrawableLeft,
        // titleBarBackgroundDrawable, closeTVDrawableLeft, shareButtonDrawable and
        // titleBarVisibility.
        this.titleBarColor = in.readInt();
        this.backTVTextColor = in.readInt();
        this.titleTextColor = in.readInt();
        this.closeTVTextColor = in.readInt();
        this.backTVDrawableLeft = in.readInt();
        this.titleBarBackgroundDrawable = in.readInt();
        this.closeTVDrawableLeft = in.readInt();
        this.shareButtonDrawable = in.readInt();
        this.titleBarVisibility = in.readInt();
        // The Bundle is read last because it is written last.
        this.actionParameters = in.readBundle();
    }

    /**
     * 0 means the parcel holds no file descriptors that need special handling.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, with each flag as 1 for true
     * and 0 for false. The flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        int i = 1;
        dest.writeInt(this.haveMoreOperationView ? 1 : 0);
        dest.writeInt(this.shouldLoadPageInBg ? 1 : 0);
        dest.writeInt(this.finishToMainActivity ? 1 : 0);
        dest.writeInt(this.supportZoom ? 1 : 0);
        dest.writeInt(this.disableHardwareAcceleration ? 1 : 0);
        dest.writeInt(this.useOldJavaScriptOrScheme ? 1 : 0);
        dest.writeInt(this.disableAutoAddParams ? 1 : 0);
        dest.writeInt(this.allowFileAccess ? 1 : 0);
        dest.writeInt(this.filterToNativePlayer ? 1 : 0);
        dest.writeInt(this.showOrigin ? 1 : 0);
        dest.writeInt(this.textSelectable ? 1 : 0);
        dest.writeInt(this.immersion ? 1 : 0);
        dest.writeInt(this.shouldAddJs ? 1 : 0);
        // i starts at 1 and drops to 0 when onlyInvokeVideo is false, giving the same 1 or 0
        // encoding as the flags above.
        if (!this.onlyInvokeVideo) {
            i = 0;
        }
        dest.writeInt(i);
        dest.writeString(this.title);
        dest.writeString(this.tipsTitle);
        dest.writeString(this.screenOrientation);
        dest.writeString(this.loadUrl);
        dest.writeString(this.postData);
        dest.writeString(this.backTVText);
        dest.writeString(this.titleBarRightText);
        dest.writeString(this.titleBarRightAction);
        dest.writeString(this.playSource);
        dest.writeString(this.adMonitorExtra);
        dest.writeString(this.serverId);
        dest.writeString(this.adAppName);
        dest.writeInt(this.titleBarColor);
        dest.writeInt(this.backTVTextColor);
        dest.writeInt(this.titleTextColor);
        dest.writeInt(this.closeTVTextColor);
        dest.writeInt(this.backTVDrawableLeft);
        dest.writeInt(this.titleBarBackgroundDrawable);
        dest.writeInt(this.closeTVDrawableLeft);
        dest.writeInt(this.shareButtonDrawable);
        dest.writeInt(this.titleBarVisibility);
        dest.writeBundle(this.actionParameters);
    }

    /**
     * Lists every field as label:value, separated by semicolons, for logging. The labels carry an
     * m prefix that differs from the field names, so search logs by these labels. Null strings
     * print as null, and loadUrl and postData appear in full.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mHaveMoreOperationView:").append(this.haveMoreOperationView).append(";");
        sb.append("mShouldLoadPageInBg:").append(this.shouldLoadPageInBg).append(";");
        sb.append("mFinishToMainActivity:").append(this.finishToMainActivity).append(";");
        sb.append("mSupportZoom:").append(this.supportZoom).append(";");
        sb.append("mDisableHardwareAcceleration:").append(this.disableHardwareAcceleration).append(";");
        sb.append("mUseOldJavaScriptOrScheme:").append(this.useOldJavaScriptOrScheme).append(";");
        sb.append("mDisableAutoAddParams:").append(this.disableAutoAddParams).append(";");
        sb.append("mAllowFileAccess:").append(this.allowFileAccess).append(";");
        sb.append("mFilterToNativePlayer:").append(this.filterToNativePlayer).append(";");
        sb.append("mShowOrigin:").append(this.showOrigin).append(";");
        sb.append("mTextSelectable:").append(this.textSelectable).append(";");
        sb.append("mIsImmersion:").append(this.immersion).append(";");
        sb.append("mIsShouldAddJs:").append(this.shouldAddJs).append(";");
        sb.append("mIsOnlyInvokeVideo:").append(this.onlyInvokeVideo).append(";");
        sb.append("mTitle:").append(this.title).append(";");
        sb.append("mTipsTitle:").append(this.tipsTitle).append(";");
        sb.append("mScreenOrientation:").append(this.screenOrientation).append(";");
        sb.append("mLoadUrl:").append(this.loadUrl).append(";");
        sb.append("mPostData:").append(this.postData).append(";");
        sb.append("mBackTVText:").append(this.backTVText).append(";");
        sb.append("mTitleBarRightText:").append(this.titleBarRightText).append(";");
        sb.append("mTitleBarRightAction:").append(this.titleBarRightAction).append(";");
        sb.append("mPlaySource:").append(this.playSource).append(";");
        sb.append("mADMonitorExtra:").append(this.adMonitorExtra).append(";");
        sb.append("mServerId:").append(this.serverId).append(";");
        sb.append("mADAppName:").append(this.adAppName).append(";");
        sb.append("mTitleBarColor:").append(this.titleBarColor).append(";");
        sb.append("mBackTVTextColor:").append(this.backTVTextColor).append(";");
        sb.append("mTitleTextColor:").append(this.titleTextColor).append(";");
        sb.append("mCloseTVTextColor:").append(this.closeTVTextColor).append(";");
        sb.append("mBackTVDrawableLeft:").append(this.backTVDrawableLeft).append(";");
        sb.append("mTitleBarBackgroundDrawable:").append(this.titleBarBackgroundDrawable).append(";");
        sb.append("mCloseTVDrawableLeft:").append(this.closeTVDrawableLeft).append(";");
        sb.append("mShareButtonDrawable:").append(this.shareButtonDrawable).append(";");
        sb.append("mTitleBarVisibility:").append(this.titleBarVisibility).append(";");
        sb.append("mActionParaMeters").append(this.actionParameters).append(";");
        return sb.toString();
    }

    /**
     * Starts from the same defaults as the outer class and lets callers change eight of the
     * values; every other field reaches build() with its default. Each setter returns this so
     * calls can be chained, as in new Builder().setLoadUrl(url).setTitleBarColor(color).build().
     */
    public static class Builder {
        private String adAppName;
        private String adMonitorExtra;
        private int backTVDrawableLeft = -1;
        private int backTVTextColor = -5197648;
        private String backTVText = "undefined";
        private boolean allowFileAccess = false;
        private int closeTVDrawableLeft = -1;
        private int closeTVTextColor = -5197648;
        private boolean finishToMainActivity = false;
        private boolean haveMoreOperationView = true;
        private boolean shouldLoadPageInBg = false;
        private boolean supportZoom = false;
        private boolean disableHardwareAcceleration = false;
        private boolean useOldJavaScriptOrScheme = true;
        private boolean disableAutoAddParams = false;
        private String loadUrl;
        private String postData;
        private String serverId;
        private String screenOrientation = null;
        private boolean showOrigin = true;
        private boolean textSelectable = true;
        private int titleBarColor = -15132391;
        private String title = null;
        private String tipsTitle = null;
        private int titleTextColor = -1;
        private boolean immersion = false;
        private int titleBarVisibility = 0;
        private String titleBarRightText = null;
        private String titleBarRightAction = null;
        private String playSource = null;
        private boolean filterToNativePlayer = true;
        private boolean onlyInvokeVideo = false;
        private int titleBarBackgroundDrawable = -1;
        private int shareButtonDrawable = -1;
        private boolean shouldAddJs = false;
        private Bundle actionParameters = null;

        public Builder setHaveMoreOperationView(boolean haveMoreOperationView) {
            this.haveMoreOperationView = haveMoreOperationView;
            return this;
        }

        public Builder setFinishToMainActivity(boolean finishToMainActivity) {
            this.finishToMainActivity = finishToMainActivity;
            return this;
        }

        public Builder setUseOldJavaScriptOrScheme(boolean use) {
            this.useOldJavaScriptOrScheme = use;
            return this;
        }

        public Builder setDisableAutoAddParams(boolean disable) {
            this.disableAutoAddParams = disable;
            return this;
        }

        public Builder setLoadUrl(@NonNull String loadUrl) {
            this.loadUrl = loadUrl;
            return this;
        }

        public Builder setTitleBarColor(@ColorInt int color) {
            this.titleBarColor = color;
            return this;
        }

        public Builder setBackTVTextColor(@ColorInt int color) {
            this.backTVTextColor = color;
            return this;
        }

        /**
         * Takes a drawable resource id; the value stays -1 until this is called.
         */
        public Builder setBackTVDrawableLeft(@DrawableRes int drawableLeft) {
            this.backTVDrawableLeft = drawableLeft;
            return this;
        }

        /**
         * Passes all 36 values in the constructor's parameter order. The Builder can be reused,
         * and each call makes a new configuration from its current values, all sharing the same
         * Bundle reference.
         */
        public WebViewConfiguration build() {
            return new WebViewConfiguration(this.haveMoreOperationView, this.shouldLoadPageInBg, this.finishToMainActivity, this.supportZoom, this.disableHardwareAcceleration, this.useOldJavaScriptOrScheme, this.disableAutoAddParams, this.allowFileAccess, this.filterToNativePlayer, this.showOrigin, this.textSelectable, this.immersion, this.shouldAddJs, this.onlyInvokeVideo, this.title, this.tipsTitle, this.screenOrientation, this.loadUrl, this.postData, this.backTVText, this.titleBarRightText, this.titleBarRightAction, this.playSource, this.adMonitorExtra, this.serverId, this.adAppName, this.titleBarColor, this.backTVTextColor, this.titleTextColor, this.closeTVTextColor, this.backTVDrawableLeft, this.titleBarBackgroundDrawable, this.closeTVDrawableLeft, this.shareButtonDrawable, this.titleBarVisibility, this.actionParameters);
        }
    }
}
