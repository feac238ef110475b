/*
 * Holds the settings for one share: four delegate objects and five strings (title, description,
 * link, image link and type). Values are collected on the nested Builder through chained setters
 * and copied once into a ShareConfig by build(). The config itself only has getters, so a field
 * left unset on the builder stays null.
 */
package com.velreren.share;

import com.velreren.share.delegate.ImageLoader;
import com.velreren.share.delegate.ItemClickListener;
import com.velreren.share.delegate.ShareHandler;
import com.velreren.share.listener.ShareResultListener;

public class ShareConfig {

    private ShareHandler logger;
    private ImageLoader source;
    private ItemClickListener target;
    private ShareResultListener extras;
    private String title;
    private String description;
    private String url;
    private String imgUrl;
    private String shareType;


    /**
     * Copies each builder field by reference at construction. Later changes to the builder do not
     * affect this instance, while the delegate objects passed in are shared with it.
     */
    public ShareConfig(Builder builder) {
        source = builder.source;
        logger = builder.logger;
        target = builder.target;
        extras = builder.extras;
        title = builder.title;
        description = builder.description;
        url = builder.url;
        imgUrl = builder.imgUrl;
        shareType = builder.shareType;
    }

    public ShareHandler getLogger() {
        return logger;
    }

    public ImageLoader getSource() {
        return source;
    }

    public ItemClickListener getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getShareType() {
        return shareType;
    }

    public ShareResultListener getExtras() {
        return extras;
    }

    /**
     * Mutable collector for ShareConfig values. Each setter stores its argument without checks,
     * null included, and returns the same builder so calls chain, e.g. new
     * Builder().setTitle(t).setUrl(u).build().
     */
    public static class Builder {
        private ShareHandler logger;
        private ImageLoader source;
        private ItemClickListener target;
        private ShareResultListener extras;
        private String title;
        private String description;
        private String url;
        private String imgUrl;
        private String shareType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public Builder setShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setSource(ImageLoader source) {
            this.source = source;
            return this;
        }

        public Builder setTarget(ItemClickListener target) {
            this.target = target;
            return this;
        }

        public Builder setLogger(ShareHandler logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Each call creates a new ShareConfig from the builder's current values, so one builder
         * can produce several configs that differ by the setters called in between.
         */
        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
