package org.velreren.basecore.widget.commonwebview.dns;

import android.text.TextUtils;

import org.velreren.basecore.config.prefs.ConfigPreferences;
import org.velreren.context.ContextHolder;

/**
 * H5 页面域名到 IP 的映射，来自配置项 "H5_IP_" + 域名；没有映射时返回 null，照常走系统 DNS
 */
public class DomainIpResolver {
    private static final DomainIpResolver INSTANCE = new DomainIpResolver();

    public static DomainIpResolver getInstance() {
        return INSTANCE;
    }

    public String getIp(String host) {
        if (TextUtils.isEmpty(host) || ContextHolder.appContext == null) {
            return null;
        }
        String ip = ConfigPreferences.getString(ContextHolder.appContext, "H5_IP_" + host, null);
        return TextUtils.isEmpty(ip) ? null : ip;
    }
}
