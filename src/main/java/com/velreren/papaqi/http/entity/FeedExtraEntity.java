/*
 * Holds a feed id with paging state: a cursor string, a page index and an extra JSON object, each
 * set by the caller. The feed id reads 0 until setFeedId is called.
 */
package com.velreren.papaqi.http.entity;

import org.json.JSONObject;

public class FeedExtraEntity {

    private long feedId;
    private String cursor;
    private int pageIndex;
    private JSONObject extra;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
