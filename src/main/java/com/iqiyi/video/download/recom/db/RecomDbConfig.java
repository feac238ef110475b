package com.iqiyi.video.download.recom.db;

/**
 * Schema of the "recom" table: one row per recommendation key with its data and when it was
 * stored. The first column is the key that an insert replaces by.
 */
public class RecomDbConfig {
    public static final String[] columns = {"recom_key", "recom_data", "update_time"};

    public static final String createSql = "create table if not exists recom("
            + columns[0] + " text primary key, "
            + columns[1] + " text, "
            + columns[2] + " integer)";
}
