/*
 * Builds a paged feed list: the total from num, a remaining flag, and one FeedDetailEntity per
 * element of feeds. Each element is parsed by FeedDetailParser and paired with the entry at the
 * same index in the parallel ids array. A null payload is logged and returns an empty
 * ResponseListEntity with no data list.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListParser extends BaseParser {
    private static final String tag = FeedListParser.class.getSimpleName();

    @Override
    public Object parseBody(JSONObject object) {
        return parseList(object);
    }

    public ResponseListEntity<FeedDetailEntity> parseList(JSONObject object) {
        ResponseListEntity<FeedDetailEntity> entity = new ResponseListEntity<FeedDetailEntity>();
        if (object != null) {
            int total = JsonUtils.getInt(object, "num");
            entity.setNumber(total);
            int remaining = JsonUtils.getInt(object, "remaining");
            entity.setRemaining(remaining == 1);
            // When ids is absent, no feed gets its ids value set.
            JSONArray ids = JsonUtils.getJSONArray(object, "ids");
            List<FeedDetailEntity> feedEntities = new ArrayList<FeedDetailEntity>();
            JSONArray feeds = JsonUtils.getJSONArray(object, "feeds");
            if (feeds != null && feeds.length() > 0) {
                for (int i = 0; i < feeds.length(); i++) {
                    JSONObject feed = JsonUtils.getJSONObject(feeds, i);
                    // A new FeedDetailParser is created for each feed, and only its
                    // parseFeedDetail method is called.
                    FeedDetailEntity feedEntity = new FeedDetailParser().parseFeedDetail(feed);
                    // each feed gets the entry of "ids" at its own index
                    Object feedIds = ids != null ? JsonUtils.getObject(ids, i) : null;
                    // JSON numbers can arrive as Integer or Long depending on size, e.g. 42 as
                    // Integer and 5000000000 as Long. Both are widened to long, and any other
                    // type, such as a string, leaves ids unset.
                    if (feedIds instanceof Integer) {
                        feedEntity.setIds((long) ((Integer) feedIds).intValue());
                    } else if (feedIds instanceof Long) {
                        feedEntity.setIds(((Long) feedIds).longValue());
                    }
                    feedEntities.add(feedEntity);
                }
            }

            entity.setDataList(feedEntities);
        } else {
            AppLogger.logVerbose(tag, "content == null");
        }
        return entity;
    }

}
