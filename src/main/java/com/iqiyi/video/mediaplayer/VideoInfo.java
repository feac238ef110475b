/*
 * Pairs a video file path with an integer tex id, both settable after construction. Static helpers
 * read one metadata field of a file through MediaMetadataRetriever and parse it as an int.
 */
package com.iqiyi.video.mediaplayer;

import android.media.MediaMetadataRetriever;

public class VideoInfo {
	private int mTexId;
	private String mPath;
	
	public VideoInfo (String path, int tex_id)
	{
		mPath = path;
		mTexId = tex_id;
		
	}
	
	public void setTexId (int tex_id)
	{
		mTexId = tex_id;
	}
	
	public void setPath (String path)
	{
		mPath = path;
	}
	
	public int getTexId ()
	{
		return mTexId;
	}
	
	public String getPath ()
	{
		return mPath;
	}
	
	/**
	 * Each call opens its own retriever and leaves it unreleased; a missing key, as in a file
	 * without a video track, gives 0.
	 */
	public static int getVideoMetaWidth (String path)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		return width == null ? 0 : Integer.valueOf(width);
	}
	
	/**
	 * Works like the width lookup: a new retriever per call, and 0 when the height key is absent.
	 * A value that is not numeric makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getVideoMetaHeight (String path)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		return height == null ? 0 : Integer.valueOf(height);	
	}
	
	/**
	 * The rotation string is parsed directly, so "90" gives 90 and an absent key gives 0.
	 */
	public static int getVideoMetaRotation (String path)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		return rotation == null ? 0 : Integer.valueOf(rotation);
	}
}
