/*
 * One response page of topics, with a separate list of recommended topics, a number and a flag
 * saying whether more remain. Unlike ResponseListEntity, neither list has a default, so both stay
 * null until set and callers must check them.
 */
package com.velreren.papaqi.http.entity;

import java.util.List;

public class TopicListEntity {

    private boolean remaining;
    private int number;
    private List<TopicSimpleEntity> topics;
    private List<TopicSimpleEntity> recommendTopics;

    public boolean isRemaining() {
        return remaining;
    }

    public void setRemaining(boolean remaining) {
        this.remaining = remaining;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<TopicSimpleEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicSimpleEntity> topics) {
        this.topics = topics;
    }

    public List<TopicSimpleEntity> getRecommendTopics() {
        return recommendTopics;
    }

    public void setRecommendTopics(List<TopicSimpleEntity> recommendTopics) {
        this.recommendTopics = recommendTopics;
    }
}
