/*
 * Holds the content URI of the feed table that FeedDao reads and writes.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.net.Uri;

import com.velreren.papaqi.database.ProviderUtils;

public class FeedTableUris {
	public static final Uri fakeFeedUri = ProviderUtils.getContentUri("fake_write_feed_table");
}
