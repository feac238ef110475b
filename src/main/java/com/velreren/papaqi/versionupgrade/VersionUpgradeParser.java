/*
 * Maps the "up_full" object of the upgrade response body into a VersionUpgradeEntity; BaseParser
 * calls parseBody, which delegates to parse.
 */
package com.velreren.papaqi.versionupgrade;

import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class VersionUpgradeParser extends BaseParser<VersionUpgradeEntity> {
    @Override
    public VersionUpgradeEntity parseBody(JSONObject jsonObj) {
        return parse(jsonObj);
    }

    /**
     * Returns null when the body is null or has no "up_full" object, which UpgradeChecker treats
     * as no upgrade. Missing "type" or "notify_times" default to 0, so a response without a type
     * also means no upgrade.
     */
    public VersionUpgradeEntity parse(JSONObject jsonObject) {
        VersionUpgradeEntity upgradeEntity = null;
        if (jsonObject != null) {
            AppLogger.logDebug("VersionUpgradeParser", jsonObject.toString());
            JSONObject upFullObject = JsonUtils.getJSONObject(jsonObject, "up_full");
            if (upFullObject != null) {
                upgradeEntity = new VersionUpgradeEntity();
                upgradeEntity.setType(JsonUtils.getInt(upFullObject, "type", 0));
                upgradeEntity.setMsg(JsonUtils.getString(upFullObject, "msg"));
                upgradeEntity.setTargetVersion(JsonUtils.getString(upFullObject, "target_version"));
                upgradeEntity.setUrl(JsonUtils.getString(upFullObject, "url"));
                upgradeEntity.setNotifyTimes(JsonUtils.getInt(upFullObject, "notify_times", 0));
                upgradeEntity.setMd5(JsonUtils.getString(upFullObject, "md5"));
                upgradeEntity.setTask(JsonUtils.getString(upFullObject, "task"));
            }
        }
        return upgradeEntity;
    }
}
