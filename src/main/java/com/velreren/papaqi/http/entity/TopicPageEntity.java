/*
 * A named group of topics with a count set by the caller; the topic list stays null until
 * setTopics is called.
 */
package com.velreren.papaqi.http.entity;

import java.util.List;

public class TopicPageEntity {

    private String name;
    private int count;
    private List<TopicSimpleEntity> topics;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<TopicSimpleEntity> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicSimpleEntity> topics) {
        this.topics = topics;
    }
}
