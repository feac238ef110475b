package com.iqiyi.hcim.entity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One business command of a history sync: its raw JSON text, the business and the receiver.
 */
public class BusinessPayload {

    private final String body;
    private final String business;
    private final String receiver;

    private BusinessPayload(String body, String business, String receiver) {
        this.body = body;
        this.business = business;
        this.receiver = receiver;
    }

    public static List<BusinessPayload> parseList(JSONArray array, String business, String receiver) {
        List<BusinessPayload> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new BusinessPayload(array.optString(i), business, receiver));
            }
        }
        return list;
    }
}
