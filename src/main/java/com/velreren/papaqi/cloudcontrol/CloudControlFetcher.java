/*
 * Builds a signed GET request for the metadata control URL and sets a CloudControlParser to turn
 * the response into a CloudControlEntity. It hands the request and the caller's callback to
 * RequestHelper.send and returns the EntityHolder that call gives back.
 */
package com.velreren.papaqi.cloudcontrol;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.url.UrlBuilder;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;

public class CloudControlFetcher {

    public static EntityHolder fetchCloudControl(ResponseCallback<ResponseEntity<CloudControlEntity>> callback) {
        // No parameters of its own are put in the map before signing.
        HashMap<String, String> params = new HashMap<>();

        String url = UrlBuilder.buildSignedUrl(ApiUrls.getMetadataControlUrl(), params);
        CloudControlParser parser = new CloudControlParser();
        Request<ResponseEntity<CloudControlEntity>> request = new Request.Builder<ResponseEntity<CloudControlEntity>>()
                .url(url)
                .method(Request.Method.GET)
                .parser(parser)
                .applyDefaultSettings()
                .build(ResponseEntity.class);

        return RequestHelper.send(request, callback);
    }

}
