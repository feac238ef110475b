package com.velreren.papaqi.utils;

import com.velreren.papaqi.http.entity.HashTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Ids of new films, and tag ids/names joined with commas as the server and the old tables keep them. */
public class IdUtils {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String joinTagIds(List<HashTag> tags) {
        StringBuilder joined = new StringBuilder();
        if (tags != null) {
            for (HashTag tag : tags) {
                joined.append(joined.length() > 0 ? "," : "").append(tag.getId());
            }
        }
        return joined.toString();
    }

    public static String joinTagNames(List<HashTag> tags) {
        StringBuilder joined = new StringBuilder();
        if (tags != null) {
            for (HashTag tag : tags) {
                joined.append(joined.length() > 0 ? "," : "").append(tag.getName());
            }
        }
        return joined.toString();
    }

    /** Comma-separated numbers; parts that are not numbers are skipped. */
    public static List<Long> parseLongList(String joined) {
        List<Long> values = new ArrayList<>();
        for (String part : parseStringList(joined)) {
            try {
                values.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return values;
    }

    public static List<String> parseStringList(String joined) {
        List<String> values = new ArrayList<>();
        if (joined != null && joined.length() > 0) {
            for (String part : joined.split(",")) {
                values.add(part);
            }
        }
        return values;
    }
}
