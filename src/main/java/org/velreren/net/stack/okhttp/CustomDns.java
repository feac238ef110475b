/*
 * Okhttp DNS that asks an optional HostResolver first and falls back to the system resolver when
 * none is set or it returns null or empty.
 */
package org.velreren.net.stack.okhttp;

import android.text.TextUtils;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.velreren.net.stack.HostResolver;

/**
 * A DNS resolver that will use application defined HostResolver to lookup the host.
 */
public class CustomDns implements Dns {
    private HostResolver hostResolver;

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<InetAddress>();
        if (hostResolver != null) {
            String ip = hostResolver.lookup(host);
            if (!TextUtils.isEmpty(ip)) {
                // Only the single resolved address is returned; getByName on an IP literal does no
                // network lookup, and an unresolvable name throws UnknownHostException.
                result.add(InetAddress.getByName(ip));
                return result;
            }
        }
        result = Dns.SYSTEM.lookup(host);
        return result;
    }

    public void setHostResolver(HostResolver hostResolver) {
        this.hostResolver = hostResolver;
    }
}
