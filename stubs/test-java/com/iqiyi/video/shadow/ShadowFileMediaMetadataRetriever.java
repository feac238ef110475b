package com.iqiyi.video.shadow;

// Stand-in for the device's media metadata reader: like the device, it refuses a local path with
// no file behind it (IllegalArgumentException), and answers from Robolectric's registered
// metadata and frames otherwise.

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Override
    @Implementation
    protected void setDataSource(String path) {
        if (!path.contains("://") && !new File(path).isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        super.setDataSource(path);
    }
}
