/*
 * Carries the parameters for one React host (business id, bundle path, debug flag, component name,
 * launch options, bundle URL, version and bundle info) and can be written into a Parcel. Instances
 * come from the Builder, which can set all nine fields, or from the create factories, which set
 * the business id, path and debug flag plus at most one of jsString or bundleInfo. Fields a route
 * does not set stay null, false or 0, and the setters can change several of them after
 * construction.
 */
package com.velreren.qyreact.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velreren.qyreact.utils.BundleInfo;

public class HostParamsParcel implements Parcelable {

    private String bizId;
    /**
     * 文件目录
     */
    private String bundlePath;

    /**
     * Filled only by the String create overload or the Builder; other routes leave it null.
     */
    private String jsString;

    /**
     * bundle配置
     */
    private BundleInfo bundleInfo;

    // debug模式
    private boolean debugMode;

    // Rn页面的入口名
    private String componentName;

    /**
     * Set only through the Builder or setLaunchOptions; every create factory leaves it null.
     */
    private Bundle launchOptions;

    // bundle url
    private String bundleUrl;

    // bundle version
    private int bundleVersion;

    /**
     * Used by the create factories, which fill only the fields they name.
     */
    private HostParamsParcel() {
    }

    /**
     * Copies all nine Builder values; the setter calls just assign, so this matches direct field
     * writes.
     */
    private HostParamsParcel(Builder builder) {
        this.bizId = builder.bizId;
        this.bundlePath = builder.bundlePath;
        this.setDebugMode(builder.debugMode);
        this.jsString = builder.jsString;
        this.setLaunchOptions(builder.launchOptions);
        this.setComponentName(builder.componentName);
        this.setBundleInfo(builder.bundleInfo);
        this.bundleUrl = builder.bundleUrl;
        this.bundleVersion = builder.bundleVersion;
    }

    /**
     * Builds the three-field instance first and then adds bundleInfo; componentName, launchOptions
     * and bundleUrl remain null.
     */
    public static HostParamsParcel create(String bizId, String bundle, boolean debugMode, BundleInfo bundleInfo) {
        HostParamsParcel paramsParcel = create(bizId, bundle, debugMode);
        paramsParcel.bundleInfo = bundleInfo;
        return paramsParcel;
    }

    /**
     * Because the last parameter is a String here and a BundleInfo above, a call passing a bare
     * null as that argument is ambiguous and will not compile without a cast.
     */
    public static HostParamsParcel create(String bizId, String bundle, boolean debugMode, String jsString) {
        HostParamsParcel hostParamsParcel = create(bizId, bundle, debugMode);
        hostParamsParcel.jsString = jsString;
        return hostParamsParcel;
    }

    public static HostParamsParcel create(String bizId, String bundle, boolean debugMode) {
        HostParamsParcel paramsParcel = new HostParamsParcel();
        paramsParcel.bizId = bizId;
        paramsParcel.bundlePath = bundle;
        paramsParcel.debugMode = debugMode;
        return paramsParcel;
    }

    private HostParamsParcel(Parcel in) {

    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public void setBundleInfo(BundleInfo bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getBizId() {
        return bizId;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public String getJsString() {
        return jsString;
    }

    public BundleInfo getBundleInfo() {
        return bundleInfo;
    }

    /**
     * Returns the same field as getDebugMode.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public int getBundleVersion() {
        return bundleVersion;
    }

    @Override
    public int describeContents() {
        // No file descriptors are declared, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in a fixed order (bizId, bundlePath, debugMode, jsString, launchOptions,
        // componentName, bundleUrl, bundleVersion, bundleInfo); any reader must take them back in
        // exactly this order.
        dest.writeString(bizId);
        dest.writeString(bundlePath);
        // The boolean is stored as an int, 1 for true and 0 for false.
        dest.writeInt(debugMode ? 1 : 0);
        dest.writeString(jsString);
        dest.writeBundle(launchOptions);
        dest.writeString(componentName);
        dest.writeString(bundleUrl);
        dest.writeInt(bundleVersion);
        // BundleInfo must be Parcelable for this call to compile; writeParcelable records its
        // class name before its contents.
        dest.writeParcelable(bundleInfo, flags);
    }

    /**
     * Android locates this field by the name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Creator<HostParamsParcel> CREATOR = new Creator<HostParamsParcel>() {
        @Override
        public HostParamsParcel createFromParcel(Parcel in) {
            return new HostParamsParcel(in);
        }

        @Override
        public HostParamsParcel[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new HostParamsParcel[size];
        }
    };

    /**
     * Unset Builder fields keep Java defaults, so build() yields null, false or 0 for them.
     */
    public static final class Builder {

        private String bizId;
        private String bundlePath;
        private boolean debugMode;
        private String jsString;
        private Bundle launchOptions;
        private String componentName;
        private String bundleUrl;
        private int bundleVersion;
        private BundleInfo bundleInfo;

        public Builder() {
        }

        public Builder bizId(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public Builder bundlePath(String bundlePath) {
            this.bundlePath = bundlePath;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder jsString(String jsString) {
            this.jsString = jsString;
            return this;
        }

        public Builder launchOptions(Bundle bundle) {
            this.launchOptions = bundle;
            return this;
        }

        public Builder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder bundleInfo(BundleInfo bundleInfo) {
            this.bundleInfo = bundleInfo;
            return this;
        }

        public Builder bundleUrl(String bundleUrl) {
            this.bundleUrl = bundleUrl;
            return this;
        }

        public Builder bundleVersion(int bundleVersion) {
            this.bundleVersion = bundleVersion;
            return this;
        }

        /**
         * Values are copied at build time, so later Builder calls do not change an object already
         * built, though the Bundle and BundleInfo references are shared with it.
         */
        public HostParamsParcel build() {
            return new HostParamsParcel(this);
        }
    }
}
