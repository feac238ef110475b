/*
 * Builds the plaza page: paging numbers from the payload and one PlazaItemEntity per squareInfo
 * element. Each item holds the feeds from its feedList, parsed by FeedDetailParser. Items and
 * feeds follow array order. A null payload gives a null body, and an item without a feedList adds
 * nothing to getFeeds.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.PlazaEntity;
import com.velreren.papaqi.http.entity.PlazaItemEntity;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlazaParser extends BaseParser {
    @Override
    public Object parseBody(JSONObject object) {
        return parsePlaza(object);
    }

    public PlazaEntity parsePlaza(JSONObject object) {
        PlazaEntity entity = null;
        if (object != null) {
            entity = new PlazaEntity();
            // The paging keys are stored by this pairing: totalCounts into pageNo, remaining into
            // totalCount, and currentPage into pageSize.
            entity.setPageNo(JsonUtils.getInt(object, "totalCounts"));
            entity.setTotalCount(JsonUtils.getInt(object, "remaining"));
            entity.setPageSize(JsonUtils.getInt(object, "currentPage"));
            JSONArray squareInfo = JsonUtils.getJSONArray(object, "squareInfo");
            if (squareInfo != null && squareInfo.length() > 0) {
                for (int i = 0; i < squareInfo.length(); i++) {
                    JSONObject item = JsonUtils.getJSONObject(squareInfo, i);
                    PlazaItemEntity itemEntity = new PlazaItemEntity();
                    itemEntity.setTitle(JsonUtils.getString(item, "name"));
                    itemEntity.setTime(JsonUtils.getLong(item, "feedNum"));
                    itemEntity.setType(JsonUtils.getInt(item, "id"));
                    itemEntity.setCover(JsonUtils.getString(item, "typeCode"));
                    itemEntity.setLink(JsonUtils.getString(item, "typeDesc"));
                    itemEntity.setSort(JsonUtils.getInt(item, "score"));
                    itemEntity.setSubtitle(JsonUtils.getString(item, "desc"));

                    // optJSONArray returns null when feedList is missing or is not an array, and
                    // the check below covers that case.
                    JSONArray feedList = item.optJSONArray("feedList");
                    if (feedList != null && feedList.length() > 0) {
                        for (int j = 0; j < feedList.length(); j++) {
                            JSONObject feedObject = feedList.optJSONObject(j);
                            // Elements that are not JSON objects are skipped, so [obj, null, obj]
                            // adds two feeds and the feed count can be below feedList.length().
                            if (feedObject != null) {
                                // The element is fetched again through JsonUtils for parsing; the
                                // optJSONObject result above serves only as the type check.
                                JSONObject feed = JsonUtils.getJSONObject(feedList, j);
                                FeedDetailEntity feedEntity = new FeedDetailParser().parseFeedDetail(feed);
                                itemEntity.getFeeds().add(feedEntity);
                            }
                        }
                    }
                    entity.getItems().add(itemEntity);
                }
            }
        }
        return entity;
    }
}
