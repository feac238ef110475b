package com.velreren.papaqi.search.http.entity;

import java.util.List;

/**
 * A page of feed search results. The server's "remaining" says whether more pages follow (1) and
 * its "type" is the state of the result.
 */
public class SearchFeedResultEntity {
    private int page;
    private int num;
    private int remaining;
    private int type;
    private List<SearchFeedItemEntity> items;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /** 1 while more pages follow. */
    public int getHasMore() {
        return remaining;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return type;
    }

    public List<SearchFeedItemEntity> getItems() {
        return items;
    }

    public void setItems(List<SearchFeedItemEntity> items) {
        this.items = items;
    }
}
