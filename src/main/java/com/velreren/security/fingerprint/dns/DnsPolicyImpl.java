package com.velreren.security.fingerprint.dns;

import com.velreren.security.fingerprint.utils.FingerprintState;
import com.velreren.security.fingerprint.utils.FingerprintUtils;

import org.velreren.net.stack.HostResolver;

import java.util.List;

/**
 * 重试请求的解析策略：允许时改用下载到的 IP，否则交给系统 DNS
 */
public class DnsPolicyImpl implements HostResolver {

    @Override
    public String lookup(String hostname) {
        List<String> ips = FingerprintUtils.getDnsIpList();
        if (FingerprintState.isEnabled() && !ips.isEmpty()) {
            return ips.get(0);
        }
        return null;
    }
}
