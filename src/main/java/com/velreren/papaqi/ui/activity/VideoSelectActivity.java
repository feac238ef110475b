package com.velreren.papaqi.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velreren.papaqi.ui.StatEvent;
import com.velreren.papaqi.ui.adapter.VideoSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video of this device to upload as a material. The extra "from" says what for. Each
 * video is handed to VideoSelectAdapter as a StatEvent: its path in tag, its size in bytes in
 * startTime and its duration in milliseconds in endTime.
 */
public class VideoSelectActivity extends PPQBaseActivity {

    private VideoSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoSelectAdapter(this, getIntent().getStringExtra("from"));
        adapter.setVideoList(loadVideos());
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    private List<StatEvent> loadVideos() {
        List<StatEvent> videos = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new StatEvent(0, null, null, null, null, null,
                        cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    protected void onDestroy() {
        adapter.cancel();
        super.onDestroy();
    }
}
