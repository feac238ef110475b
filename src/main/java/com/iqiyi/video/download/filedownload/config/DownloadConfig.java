/*
 * Holds a download's type, speed limit and flags, which can be set only through the nested
 * Builder; any field left unset stays 0. The Builder changes one DownloadConfig instance in place
 * and build returns that same instance, so setter calls made after build still change the config
 * already handed out.
 */
package com.iqiyi.video.download.filedownload.config;

public class DownloadConfig {

    private int type;//下载类型
    private int limit;//速度限制
    private int flags;//下载标记

    public int getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }

    public int getFlags() {
        return flags;
    }

    public static final class Builder {

        private DownloadConfig config;

        public Builder() {
            config = new DownloadConfig();
        }

        /**
         * 设置下载类型
         *
         * @param type 下载类型
         * @return
         */
        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        /**
         * 速度限制
         *
         * @param limit 速度限制
         * @return
         */
        public Builder setLimit(int limit) {
            config.limit = limit;
            return this;
        }

        /**
         * 下载标记
         *
         * @param flags 下载标记
         * @return
         */
        public Builder setFlags(int flags) {
            config.flags = flags;
            return this;
        }

        /**
         * Returns the live instance, not a copy; calling build twice yields the same object.
         */
        public DownloadConfig build() {
            return config;
        }
    }
}
