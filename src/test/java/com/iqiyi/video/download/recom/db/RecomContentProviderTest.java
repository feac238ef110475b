package com.iqiyi.video.download.recom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecomContentProviderTest {

    private static ContentValues row(String key, String data) {
        ContentValues values = new ContentValues();
        values.put(RecomDbConfig.columns[0], key);
        values.put(RecomDbConfig.columns[1], data);
        values.put(RecomDbConfig.columns[2], System.currentTimeMillis());
        return values;
    }

    @Test
    public void insertOfAKnownKeyUpdatesItsRow() {
        Robolectric.setupContentProvider(RecomContentProvider.class, "com.velreren.video.recom");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = RecomContentProvider.buildUri("recom");

        resolver.insert(uri, row("feed", "first"));
        resolver.insert(uri, row("feed", "second"));
        resolver.insert(uri, row("topic", "other"));

        try (Cursor cursor = resolver.query(uri, null, RecomDbConfig.columns[0] + " = ?", new String[]{"feed"}, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("second", cursor.getString(cursor.getColumnIndex(RecomDbConfig.columns[1])));
        }
        assertEquals(1, resolver.delete(uri, RecomDbConfig.columns[0] + " = ?", new String[]{"topic"}));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
