/*
 * Maps the cloud-control JSON object to a new CloudControlEntity, reading the feed, comment and
 * video sub-objects key by key through JsonUtils and logging the raw payload at debug level.
 */
package com.velreren.papaqi.cloudcontrol;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class CloudControlParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseCloudControl(data);
    }

    public CloudControlEntity parseCloudControl(JSONObject data) {
        // A null payload yields null rather than an entity with defaults.
        if (data == null) {
            return null;
        }

        AppLogger.logDebug("CloudControlParser", data.toString());

        CloudControlEntity entity = new CloudControlEntity();

        // An absent sub-object skips its setters and leaves the constructor defaults, which can
        // differ from the fallbacks passed here. With no feed object, feed fake write stays false,
        // but a feed object without fakeWriteEnable sets it true.
        JSONObject feedJson = JsonUtils.getJSONObject(data, "feed");
        if (feedJson != null) {
            entity.setFeedAuditStrategyEnable(JsonUtils.getBoolean(feedJson, "auditStrategyEnable", false));
            entity.setFeedInputBoxEnable(JsonUtils.getBoolean(feedJson, "inputBoxEnable", true));
            entity.setFeedFakeWriteEnable(JsonUtils.getBoolean(feedJson, "fakeWriteEnable", true));
        }

        JSONObject commentJson = JsonUtils.getJSONObject(data, "comment");
        if (commentJson != null) {
            entity.setCommentAuditStrategyEnable(JsonUtils.getBoolean(commentJson, "auditStrategyEnable", false));
            entity.setCommentInputBoxEnable(JsonUtils.getBoolean(commentJson, "inputBoxEnable", true));
            entity.setCommentFakeWriteEnable(JsonUtils.getBoolean(commentJson, "fakeWriteEnable", true));
        }

        JSONObject videoJson = JsonUtils.getJSONObject(data, "video");
        if (videoJson != null) {
            entity.setVideoDownloadEnable(JsonUtils.getBoolean(videoJson, "downloadEnable", true));
        }

        return entity;
    }

}
