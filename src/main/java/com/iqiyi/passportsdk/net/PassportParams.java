/*
 * Assembles the common parameters every passport API call carries, taken from PassportManager's
 * config, LoginManager's values and device details. GET urls get them as an encoded query string
 * through buildSignedQuery or appendCommonParams. POST bodies get them as raw values in a TreeMap
 * through putCommonParams, or as a string through buildPostParams; each of these four paths ends
 * in ParamsProcessor. The fixed hfvc value 95 appears in every set. The class also wraps callback
 * urls of the listed domains in a tauthcookie request and checks urls against those domains.
 */
package com.iqiyi.passportsdk.net;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.internal.ParamsProcessor;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

import okhttp3.HttpUrl;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 所有Api参数装填工具类
 */
public class PassportParams {
	public static String buildSignedQuery(String url) {
	    // processUrl runs last, so it sees the url with the common params and app_version already
	    // in place.
	    url = PassportUtils.appendParams(url, buildCommonParams());
	    url = appendAppVersion(url);
		url = ParamsProcessor.processUrl(url);
	    return url;
	}
	
	/**
	 * 根据参数打包成参数，形如:p1=aaa&p2=bbb&...
	 */
	private static String buildCommonParams() {
		String agentType = PassportUtils.encode(PassportManager.getConfig().getAgentType());
		String osLang = PassportUtils.encode(PassportManager.getConfig().getLang());
		String appMode = PassportUtils.encode(PassportManager.getConfig().getAppLm());
		String deviceId = PassportUtils.encode(PassportManager.getConfig().getDeviceId());
		// Unlike the POST map, every value here goes through PassportUtils.encode before joining;
		// app_version is not part of this string and is added separately.
		String hfv = PassportUtils.encode("95");
		String deviceName = PassportUtils.encode(PassportUtils.getDeviceName());
		String deviceType = PassportUtils.encode(PassportUtils.getDeviceType());
		String rdsdk = PassportUtils.encode(PassportManager.getConfig().getQyidV2());
		String ptid = PassportUtils.encode(PassportManager.getConfig().getPtid());
		String s2 = PassportUtils.encode(LoginManager.getInstance().getS2());
		String s3 = PassportUtils.encode(LoginManager.getInstance().getS3());
		String s4 = PassportUtils.encode(LoginManager.getInstance().getS4());
		String dfp = PassportUtils.encode(PassportManager.getConfig().getDfp());

		// getLocation must return a non-null Pair; first goes out as lat and second as lon.
		Pair<String, String> locPair = PassportManager.getConfig().getLocation();
		String lat = PassportUtils.encode(locPair.first);
		String lon = PassportUtils.encode(locPair.second);
		String fromSdk = PassportUtils.encode(PassportUtils.getFromSdk());

		return "agenttype=" + agentType
				+ "&lang=" + osLang
				+ "&app_lm=" + appMode
				+ "&device_id=" + deviceId
				+ "&hfvc=" + hfv
				+ "&device_name=" + deviceName
				+ "&device_type=" + deviceType
				+ "&qyidv2=" + rdsdk
				+ "&ptid=" + ptid
				+ "&s2=" + s2
				+ "&s3=" +s3
				+ "&s4=" + s4
				+ "&dfp=" + dfp
				+ "&lat=" + lat
				+ "&lon=" + lon
				+ "&fromSDK=" + fromSdk;
	}
	
	/**
	 * 所有API调用的公共参数
	 */
	public static void putCommonParams(TreeMap<String, String> params) {
		// Raw values overwrite any same-named keys the caller put in, with app_version the only
		// exception.
		params.put("agenttype", PassportManager.getConfig().getAgentType());
		params.put("device_id", PassportManager.getConfig().getDeviceId());
		params.put("hfvc", "95");
		params.put("device_name", PassportUtils.getDeviceName());
		params.put("device_type", PassportUtils.getDeviceType());
		params.put("lang", PassportManager.getConfig().getLang());
		params.put("app_lm", PassportManager.getConfig().getAppLm());
		params.put("qyidv2", PassportManager.getConfig().getQyidV2());
		params.put("ptid", PassportManager.getConfig().getPtid());
		params.put("s2",  LoginManager.getInstance().getS2());
		params.put("s3",  LoginManager.getInstance().getS3());
		params.put("s4",  LoginManager.getInstance().getS4());
		params.put("dfp", PassportManager.getConfig().getDfp());

		Pair<String, String> locPair = PassportManager.getConfig().getLocation();
		params.put("lat", locPair.first);
		params.put("lon", locPair.second);

		// Kept when the caller already set it, e.g. through the defaults ApiProxyFactory copies in
		// first.
		if (!params.containsKey("app_version")) {
			params.put("app_version", PassportUtils.getAppVersion(PassportManager.getContext()));
		}

		params.put("fromSDK", PassportUtils.getFromSdk());

		// Runs on the finished map, after fromSDK, so nothing is added after processing.
		ParamsProcessor.processParams(params);
	}

	/**
	 * @param url url
	 * @return appended url
	 */
	public static String appendCommonParams(String url) {
		String cp = buildCommonParams();
		// Adds the separator only when it is missing: a url ending in ?x=1 becomes
		// ?x=1&agenttype=... before processing, and one already ending in & gets no second &. No
		// app_version is added here.
		if (!url.endsWith("&")) {
			url += "&";
		}
		return ParamsProcessor.processUrl(url + cp);
	}

    /**
     * Build tvid_auth_cookieurl
     *
     * @param cb_url 一般是验证完成后页面跳转的url
     */
    public static String buildTauthCookieUrl(String cb_url) {
        if (!TextUtils.isEmpty(cb_url)) {
            Uri uri = Uri.parse(cb_url);
            String hostString = uri.getHost();
            // The suffixes include the leading dot, so a bare video-site.example host does not
            // match; any failed check, including an empty auth cookie or dfp, returns cb_url
            // unchanged.
            if (!TextUtils.isEmpty(hostString)
                    && (hostString.endsWith(".video-site.example")
                            || hostString.endsWith(".stream-site.example")
                            || hostString.endsWith(".tv-partner.example"))) {
                String cookie = PassportAccountInfo.getAuthCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    String dfp = PassportManager.getConfig().getDfp();
                    if (!TextUtils.isEmpty(dfp)) {
                        StringBuilder builder = new StringBuilder("https://passport.video-site.example:443/apis/reglogin/generate_tauthcookie.action");
                        // Only cb_url is encoded here; the cookie and the config values go in as
                        // they are.
                        builder.append("?authcookie=").append(cookie)
                                .append("&agenttype=").append(PassportManager.getConfig().getAgentType())
                                .append("&device_id=").append(PassportManager.getConfig().getDeviceId())
                                .append("&hfvc=").append("95")
                                .append("&ptid=").append(PassportManager.getConfig().getPtid())
                                .append("&dfp=").append(dfp)
                                .append("&app_version=").append(PassportUtils.getAppVersion(PassportManager.getContext()))
                                .append("&cb_url=").append(PassportUtils.encode(cb_url));
                        cb_url = builder.toString();
                    }
                }
            }
        }
        return cb_url;
    }

    /**
     * Whether url is an http(s) page in the listed domains of buildTauthCookieUrl, the passport's
     * own; a link from outside the app may open only these.
     */
    public static boolean isOwnDomainUrl(String url) {
        // HttpUrl.parse returns null for anything that is not an http or https url, so such input,
        // like an empty string, gives false.
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        return httpUrl != null && (httpUrl.host().endsWith(".video-site.example")
                || httpUrl.host().endsWith(".stream-site.example") || httpUrl.host().endsWith(".tv-partner.example"));
    }

	/** A post body (p1=aaa&p2=bbb) with the common params and the signature added. */
	public static String buildPostParams(String params) {
		// The ? prefix makes the body look like a query to processUrl, and substring(1) strips
		// that first character again.
		return ParamsProcessor.processUrl("?" + params + "&" + buildCommonParams()).substring(1);
	}

	public static String appendAppVersion(String url) {
		// Skips empty urls and any url already containing app_version=, so calling it twice adds
		// the version only once.
		if (!TextUtils.isEmpty(url) && !url.contains("app_version=")) {
			url = PassportUtils.appendParams(url, "app_version=" + PassportUtils.getAppVersion(PassportManager.getContext()));
		}

		return url;
	}

	public static void putAllValid(TreeMap<String, String> dt, Map<String, String> su) {
		Set<Map.Entry<String, String>> es = su.entrySet();
		Iterator<Map.Entry<String, String>> it = es.iterator();
		while(it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			// Entries with null keys are skipped because a TreeMap with natural ordering rejects
			// them; null values are copied, and existing keys in dt are overwritten.
			if(key != null) {
				dt.put(key, entry.getValue());
			}
		}
	}
}
