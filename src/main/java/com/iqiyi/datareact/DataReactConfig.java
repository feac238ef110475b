package com.iqiyi.datareact;

import org.teldetix.datareact.subscriber.SubscriberInfoIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings handed to DataEventBus.init: the subscriber indexes that are asked before the
 * subscriber class is searched by reflection for @DataSubscribe methods.
 */
public class DataReactConfig {
    private final List<SubscriberInfoIndex> indexes = new ArrayList<>();

    public DataReactConfig addIndex(SubscriberInfoIndex index) {
        indexes.add(index);
        return this;
    }

    public List<SubscriberInfoIndex> getIndexes() {
        return indexes;
    }
}
