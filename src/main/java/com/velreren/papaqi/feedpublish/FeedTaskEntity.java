/*
 * Pairs a feed detail with a task name and a retry count. All three are filled through setters
 * after the no-argument constructor.
 */
package com.velreren.papaqi.feedpublish;

import com.velreren.papaqi.http.entity.FeedDetailEntity;

public class FeedTaskEntity {

    private String name;
    private int retryCount;

    /**
     * Null until setFeed is called, so getFeed returns null on a fresh entity.
     */
    private FeedDetailEntity feed = null;

    public FeedTaskEntity() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public FeedDetailEntity getFeed() {
        return feed;
    }

    public void setFeed(FeedDetailEntity feed) {
        this.feed = feed;
    }

}
