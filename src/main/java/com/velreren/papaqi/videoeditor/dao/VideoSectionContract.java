/*
 * Holds the content address that VideoSectionDao uses for every read and write of
 * video_section_table.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.net.Uri;

import com.velreren.papaqi.database.ProviderUtils;

public class VideoSectionContract {
    public static final Uri videoSectionUri = ProviderUtils.getContentUri("video_section_table");
}
