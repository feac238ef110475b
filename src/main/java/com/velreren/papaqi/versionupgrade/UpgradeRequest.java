/*
 * Builds and sends the signed GET request that returns upgrade info. The response is parsed by
 * VersionUpgradeParser and delivered to the caller's ResponseCallback through RequestHelper.
 */
package com.velreren.papaqi.versionupgrade;

import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.Md5Utils;

import org.velreren.context.product.ProductConfig;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

public class UpgradeRequest {

    /**
     * The signature is the MD5 of a string concatenation: the timestamp XORed with a fixed long
     * and written as decimal text, then the salt, ProductConfig.appKey and the app version. The
     * raw timestamp goes out as "T", so the receiver can rebuild the same string and compare it
     * with "SIGN".
     */
    public static EntityHolder sendRequest(ResponseCallback<ResponseEntity<VersionUpgradeEntity>> callback) {
        String url = UrlBuilder.buildFetchUpgradeInfoUrl();
        // One timestamp value feeds both the T parameter and the signature; reading the clock
        // twice would make them disagree.
        long t = System.currentTimeMillis();
        String keyPre = "SIGN_SALT_PLACEHOLDER";
        String sign = Md5Utils.md5((0x1264bef2dL ^ t) + keyPre + ProductConfig.appKey + DeviceInfo.getAppVersion());
        // A new parser per request turns the "up_full" object of the body into a
        // VersionUpgradeEntity.
        VersionUpgradeParser parser = new VersionUpgradeParser();
        Request builder = new Request.Builder<ResponseEntity>()
                .url(url).method(Request.Method.GET)
                .parser(parser).prepare()
                .addParam("T", String.valueOf(t)).addParam("SIGN", sign).build(ResponseEntity.class);
        AppLogger.logDebug("VersionUpgradeRequests", "url = ", builder.getUrl());
        return RequestHelper.send(builder, callback);
    }
}
