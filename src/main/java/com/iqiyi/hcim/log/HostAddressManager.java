/*
 * Resolves a host name to an IP address for the hot-chat domain. It checks each resolved address
 * against lists of known addresses and otherwise falls back to a persisted cache or a random known
 * address. getIpAddress drives a ResolveContext through the ResolveState machine, where each state
 * calls one static helper and picks the next state until DONE. Known lists live in the static
 * domainIps map keyed by ChatType and are mirrored in AccountStore as a JSON array, and a second
 * stored array keeps addresses that finished resolution. init must run first to set mContext and
 * mDomain; before that getKnownIps falls back to defaultIps, because the map holds no null key.
 */
package com.iqiyi.hcim.log;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.entity.HostConfig;
import com.iqiyi.hcim.type.ChatType;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public enum HostAddressManager {
    INSTANCE;
    // Fallback addresses, used when no list is known for the current domain
    private static List<String> defaultIps = new ArrayList<String>() {{
        add("203.0.113.1");
        add("203.0.113.2");
        add("203.0.113.3");
        add("203.0.113.4");
        add("203.0.113.5");
        add("203.0.113.6");
        add("203.0.113.7");
        add("203.0.113.8");
    }};
    /**
     * Per-domain known lists. SNS shares the defaultIps list object itself. A domain's entry is
     * replaced wholesale, never edited, by updateMemoryList or by a successful server
     * verification.
     */
    private static Map<ChatType, List<String>> domainIps = new HashMap<ChatType, List<String>>() {{
        put(ChatType.SNS, defaultIps);
        put(ChatType.HOTCHAT, new ArrayList<String>() {{
            add("203.0.113.9");
            add("203.0.113.10");
            add("203.0.113.11");
            add("203.0.113.12");
            add("203.0.113.13");
            add("203.0.113.14");
            add("203.0.113.15");
            add("203.0.113.16");
            add("203.0.113.17");
            add("203.0.113.18");
        }});
    }};

    private Context mContext;
    private ChatType mDomain;

    /**
     * Loads the persisted known list for the current domain into memory, or seeds the store with
     * the built-in list when nothing is stored yet. The domain is read only here, so a later
     * domain change is not seen until init runs again.
     */
    public void init(Context context) {
        INSTANCE.mContext = context;
        INSTANCE.mDomain = DomainManager.getInstance().getChatType();
        String cachedArray = AccountStore.getKnownIpList(context);
        if (TextUtils.isEmpty(cachedArray)) {
            AccountStore.saveKnownIpList(context, new JSONArray(domainIps.get(mDomain)).toString());
        } else {
            updateMemoryList(mDomain, cachedArray);
        }
    }

    /**
     * Returns the input unchanged outside hot chat, and also when any state throws, because host
     * is reassigned only after the loop completes. Typical traces: a resolved, known address goes
     * PARSE, KNOWN, FINAL, DONE; a failed lookup goes PARSE, CACHE, FINAL, DONE.
     */
    public String getIpAddress(String host) {
        try {
            if (DomainManager.getInstance().isHotChat()) {
                ResolveContext context = new ResolveContext();
                context.host = host;
                // Step through the resolve states until DONE is reached
                while (context.state != ResolveState.DONE) {
                    context = context.state.handle(context);
                }
                host = context.ip;
            }
        } catch (Exception e) {
            Logger.logException("HostAddressManager getIpAddress", e);
        }
        return host;
    }

    /**
     * Replaces the domain's in-memory list with the parsed array. optString turns non-string
     * entries into text, and a malformed array only logs, leaving the previous list in place.
     */
    private static void updateMemoryList(ChatType domain, String ipArray) {
        try {
            JSONArray array = new JSONArray(ipArray);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String ip = array.optString(i);
                list.add(ip);
            }
            domainIps.put(domain, list);
        } catch (JSONException e) {
            Logger.logException("HostAddressManager updateMemoryList", e);
        }
    }

    /**
     * Uses the platform resolver, which can block on the network. A lookup failure returns null,
     * and PARSE treats that as a miss and moves to CACHE.
     */
    private static String parseIp(String host) {
        String ip = null;
        try {
            ip = InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            Logger.logException("HostAddressManager parseIp", e);
        }
        return ip;
    }

    /**
     * Tests membership in the current domain's list from getKnownIps; a null candidate simply does
     * not match.
     */
    private static boolean isKnownIp(ResolveContext context) {
        boolean result = false;
        try {
            result = getKnownIps().contains(context.ip);
        } catch (Exception e) {
            Logger.logException("HostAddressManager isKnownIp", e);
        }
        return result;
    }

    /**
     * A fixed set of extra accepted addresses. A match ends resolution at DONE directly, so FINAL
     * is skipped and the cache is not updated for it.
     */
    private static boolean isQaKnownIp(ResolveContext context) {
        boolean result = false;
        try {
            result = new ArrayList<String>() {{
                add("203.0.113.19");
                add("203.0.113.20");
                add("10.153.194.138");
                add("10.15.211.163");
            }}.contains(context.ip);
        } catch (Exception e) {
            Logger.logException("HostAddressManager isQaKnownIp", e);
        }
        return result;
    }

    /**
     * Asks the server whether ip is valid for host. A non-empty host list in the reply replaces
     * the known list both in storage and in memory, and clears the stored cache, so the next CACHE
     * step finds nothing until FINAL records a new address. Any exception, including a null reply,
     * yields false and sends resolution to CACHE.
     */
    private static boolean isVerifiedIp(ResolveContext context) {
        boolean valid = false;
        try {
            HostConfig hostObj = HttpActions.verifyIp(context.host, context.ip);
            List<String> hosts = hostObj.getHosts();
            if (hosts != null && !hosts.isEmpty()) {
                AccountStore.saveKnownIpList(INSTANCE.mContext, new JSONArray(hosts).toString());
                AccountStore.saveCachedIpList(INSTANCE.mContext, "");
                domainIps.put(INSTANCE.mDomain, hosts);
            }
            valid = hostObj.isValid();
        } catch (Exception e) {
            Logger.logException("HostAddressManager isVerifiedIp", e);
        }
        return valid;
    }

    /**
     * Returns the first element of the stored cache array, or null when it is absent, empty or
     * unreadable. Because mergeIp builds that array from a HashSet, "first" is set iteration
     * order, not the order addresses were added.
     */
    private static String getCachedIpArray() {
        try {
            String ipArray = AccountStore.getCachedIpList(INSTANCE.mContext);
            if (!TextUtils.isEmpty(ipArray)) {
                JSONArray array = new JSONArray(ipArray);
                if (array.length() != 0) {
                    return array.getString(0);
                }
            }
        } catch (Throwable e) {
            Logger.logException("HostAddressManager getCachedIpArray", e);
        }
        return null;
    }

    /**
     * Adds the final address to the stored cache and keeps earlier entries. This reads the context
     * from ImSdk rather than from mContext.
     */
    private static void updateCachedIp(String currentIp) {
        try {
            Context context = ImSdk.INSTANCE.getSDKContext();
            AccountStore.saveCachedIpList(context, mergeIp(AccountStore.getCachedIpList(context), currentIp));
        } catch (Throwable e) {
            Logger.logException("HostAddressManager updateCachedIp", e);
        }
    }

    /**
     * Picks uniformly from the known list. An empty list makes nextInt(0) throw, and the catch
     * then returns the first default address.
     */
    private static String randomKnownIp() {
        String randomKnownIp;
        try {
            List<String> ips = getKnownIps();
            randomKnownIp = ips.get(new Random().nextInt(ips.size()));
        } catch (Throwable e) {
            Logger.logException("HostAddressManager randomKnownIp", e);
            randomKnownIp = defaultIps.get(0);
        }
        return randomKnownIp;
    }

    private static List<String> getKnownIps() {
        return domainIps.containsKey(INSTANCE.mDomain) ? domainIps.get(INSTANCE.mDomain) : defaultIps;
    }

    /**
     * Duplicates collapse, and the result follows HashSet order rather than the order of either
     * input.
     */
    private static List<String> unionIps(JSONArray cachedIps, Collection<String> currentIps) {
        Set<String> union = new HashSet<>();

        for (int i = 0; i < cachedIps.length(); i++) {
            union.add(cachedIps.optString(i));
        }

        if (currentIps != null) {
            union.addAll(currentIps);
        }

        return new ArrayList<>(union);
    }

    /**
     * Example: stored ["a","b"] merged with "b" gives a two-element array in set order. A blank
     * stored string starts from an empty array. Unreadable stored JSON yields "[]", so after
     * saving, all previous entries are gone.
     */
    private static String mergeIp(String cachedIps, String... currentIps) {
        try {
            JSONArray array = TextUtils.isEmpty(cachedIps) ? new JSONArray() : new JSONArray(cachedIps);
            return new JSONArray(unionIps(array, Arrays.asList(currentIps))).toString();
        } catch (JSONException e) {
            Logger.logException("HostAddressManager mergeIp", e);
            return new JSONArray().toString();
        }
    }

    private static void logDebug(String msg) {
        Logger.debug("HostAddressManager " + msg);
    }

    /**
     * Mutable state passed between the states: host is the input, ip is the current candidate, and
     * state starts at PARSE.
     */
    private class ResolveContext {
        String host;
        String ip;
        ResolveState state = ResolveState.PARSE;
    }

    /**
     * Each constant's handle updates context.ip and/or context.state and returns the same context
     * object. DONE returns it untouched, which is what ends the loop in getIpAddress.
     */
    private enum ResolveState {
        PARSE {
            @Override
            ResolveContext handle(ResolveContext context) {
                context.ip = parseIp(context.host);
                boolean res = !TextUtils.isEmpty(context.ip);
                logDebug("parse, res: " + res + " ip: " + context.ip);
                // A failed lookup skips KNOWN and VERIFY and goes straight to the cached fallback.
                context.state = res ? KNOWN : CACHE;
                return context;
            }
        },
        KNOWN {
            @Override
            ResolveContext handle(ResolveContext context) {
                boolean res = isKnownIp(context);
                logDebug("known, res: " + res + " ip: " + context.ip);
                // An address not on the known list is checked against the QA list first and only
                // then verified with the server.
                context.state = res ? FINAL : QA_ENV;
                return context;
            }
        },
        QA_ENV {
            @Override
            ResolveContext handle(ResolveContext context) {
                boolean res = isQaKnownIp(context);
                logDebug("qaenv, res: " + res + " ip: " + context.ip);
                context.state = res ? DONE : VERIFY;
                return context;
            }
        },
        VERIFY {
            @Override
            ResolveContext handle(ResolveContext context) {
                boolean res = isVerifiedIp(context);
                logDebug("valid, res: " + res + " ip: " + context.ip);
                // An address the server rejects is dropped in favour of the cache.
                context.state = res ? FINAL : CACHE;
                return context;
            }
        },
        CACHE {
            @Override
            ResolveContext handle(ResolveContext context) {
                // Prefers an address that finished an earlier resolution. When none is stored, a
                // random known address is used instead.
                context.ip = getCachedIpArray();
                boolean res = !TextUtils.isEmpty(context.ip);
                if (!res) {
                    context.ip = randomKnownIp();
                }
                logDebug("cache, res: " + res + " ip: " + context.ip);
                context.state = FINAL;
                return context;
            }
        },
        FINAL {
            @Override
            ResolveContext handle(ResolveContext context) {
                // Every path except a QA match passes through here, so each address returned from
                // the machine is added to the stored cache.
                updateCachedIp(context.ip);
                context.state = DONE;
                logDebug("final, ip: " + context.ip);
                return context;
            }
        },
        DONE {
            @Override
            ResolveContext handle(ResolveContext context) {
                return context;
            }
        };

        abstract ResolveContext handle(ResolveContext context);
    }

}
