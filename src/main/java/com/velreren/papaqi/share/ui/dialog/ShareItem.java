package com.velreren.papaqi.share.ui.dialog;

/**
 * 分享面板中的一项：渠道 key、显示名称和图标
 */
public class ShareItem {
    public String key;
    public String name;
    public int icon;

    public ShareItem(String key, String name, int icon) {
        this.key = key;
        this.name = name;
        this.icon = icon;
    }
}
