/*
 * Converts feed detail records to and from rows of a content-provider feed table, and reads,
 * writes and deletes those rows through the capture engine inherited from EditorEngineAccessor.
 * toContentValues builds the row that saveFeed hands to the engine's replace call, and
 * cursorToEntity rebuilds an entity from each row that getFeedsByUid reads. Hash tags are stored
 * as one JSON array string in the tag_names column; hashTagsToJson writes it and parseHashTags
 * reads it back, both using the tagId and tagName keys. Each engine call catches and logs its own
 * exceptions, so callers get an empty list or no effect rather than a throw.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velreren.papaqi.engine.access.EditorEngineAccessor;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.http.entity.MaterialRes;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDao extends EditorEngineAccessor {
	private static final String logTag = FeedDao.class.getSimpleName();
	private static final Uri feedUri = FeedTableUris.fakeFeedUri;
	
	/**
	 * Single shared instance, created by getInstance on its first call; the private constructor
	 * keeps other code from making more.
	 */
	private static FeedDao instance = null;
	private FeedDao(){}
	
	public static FeedDao getInstance() {
		if (instance == null) {
			instance = new FeedDao();
		}
		return instance;
	}
	
	/**
	 * Reads the row at the cursor's current position, so the caller moves the cursor first. Each
	 * column is looked up by name, and getColumnIndex gives -1 for a name the projection lacks, so
	 * the cursor must carry every column read here.
	 */
	public FeedDetailEntity cursorToEntity(Cursor cursor) {
		FeedDetailEntity entity = new FeedDetailEntity();
		entity.setFeedId(cursor.getLong(cursor.getColumnIndex("feed_id")));
		entity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		// The stored JSON string becomes a list again; a null or empty column gives an empty list,
		// not null.
		entity.setHashTags(parseHashTags(cursor.getString(cursor.getColumnIndex("tag_names"))));
		entity.setMaterialId(cursor.getInt(cursor.getColumnIndex("material_id")));
		entity.setMaterialName(cursor.getString(cursor.getColumnIndex("material_name")));
		
		MaterialRes materialRes = new MaterialRes();
		materialRes.setResourceId(""+cursor.getInt(cursor.getColumnIndex("material_id")));
		materialRes.setResourceUrl(cursor.getString(cursor.getColumnIndex("material_name")));
		materialRes.setResourceText(cursor.getString(cursor.getColumnIndex("material_url")));
		entity.setMaterialRes(materialRes);
		
		entity.setLikeCount(cursor.getLong(cursor.getColumnIndex("like_count")));
		// Only a stored 1 reads as liked; 0, 2 or any other value reads as not liked, and
		// toContentValues writes only 1 or 0.
		entity.setLike(cursor.getInt(cursor.getColumnIndex("is_liked"))==1);
		entity.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
		entity.setUserIcon(cursor.getString(cursor.getColumnIndex("user_icon")));
		entity.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
		// The single thumbnail column fills both the first-frame thumbnail and the thumbnail, so
		// the two are equal after a read.
		entity.setFirstFrameThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		entity.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		entity.setLocalFilmPath(cursor.getString(cursor.getColumnIndex("local_film_path")));
		entity.setPublishTime(cursor.getString(cursor.getColumnIndex("publish_time")));
		entity.setSubmittedTime(cursor.getString(cursor.getColumnIndex("submitted_time")));
		entity.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
		entity.setVideoWidth(cursor.getInt(cursor.getColumnIndex("video_width")));
		entity.setVideoHeight(cursor.getInt(cursor.getColumnIndex("video_height")));
		return entity;
	}
	
	/**
	 * Takes Object, but only a FeedDetailEntity yields values; null or any other type returns
	 * null. The column names match the ones cursorToEntity reads.
	 */
	public ContentValues toContentValues(Object object) {
		ContentValues values = null;
		
		if (object != null && object instanceof FeedDetailEntity) {
			FeedDetailEntity feed = (FeedDetailEntity)object;
			values = new ContentValues();
			values.put("feed_id", feed.getFeedId());
			values.put("description", feed.getDescription());
			// Null when the feed has no tags, so the column holds null rather than an empty JSON
			// array.
			values.put("tag_names", hashTagsToJson(feed));
			values.put("material_id", feed.getMaterialId());
			values.put("material_name", feed.getMaterialName());
			values.put("material_url", feed.getMaterialResValue());
			values.put("like_count", feed.getLikeCount());
			values.put("is_liked", feed.isLike()?1:0);
			values.put("uid", feed.getUid());
			values.put("user_icon", feed.getUserIcon());
			values.put("user_name", feed.getUserName());
			values.put("thumbnail",feed.getThumbnail());
			values.put("local_film_path", feed.getLocalFilmPath());
			values.put("publish_time", feed.getPublishTime());
			values.put("submitted_time", feed.getSubmittedTime());
			values.put("share_url", feed.getShareUrl());
			values.put("video_width", feed.getVideoWidth());
			values.put("video_height", feed.getVideoHeight());
		}
		
		return values;
	}
	
	/**
	 * Example: '[{"tagId":"7","tagName":"cat"},5]' gives one tag, because the number element is
	 * not an object and optJSONObject returns null for it. Text that is not a JSON array makes the
	 * constructor throw, so the exception is printed and an empty list is returned.
	 */
	private List<HashTag> parseHashTags(String tagsJson) {
    	List<HashTag> hashTagList = new ArrayList<HashTag>();
    	
    	if (!TextUtils.isEmpty(tagsJson)) {
    		try {
    			JSONArray tagsJsonArray = new JSONArray(tagsJson);
    			if (tagsJsonArray != null && tagsJsonArray.length() > 0) {
    				for (int i=0;i<tagsJsonArray.length();i++) {
    					JSONObject tagJson = tagsJsonArray.optJSONObject(i);
                        if (tagJson != null) {
                        	HashTag tag = new HashTag();
	                        tag.setId(JsonUtils.getString(tagJson,"tagId"));
	                        tag.setName(JsonUtils.getString(tagJson,"tagName"));
	                        hashTagList.add(tag);
                        }
    				}
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return hashTagList;
	}
	
	/**
	 * Builds the string for the tag_names column, one JSON object per tag. Returns null for a null
	 * feed, for a null or empty tag list, or when the array ends up with no elements.
	 */
	private String hashTagsToJson(FeedDetailEntity feed) {
		if (feed != null) {
			List<HashTag> hashTags = feed.getHashTags();
    		if (hashTags != null && hashTags.size()>0) {
    			JSONArray tagsJsonArray = new JSONArray();
    			for (int i=0;i<hashTags.size();i++) {
    				JSONObject tagObject = new JSONObject();
    				HashTag tag = hashTags.get(i);
    				try {
    					// JSONObject.put with a null value removes the key, so a tag with a null
    					// id or name is written without that key.
    					tagObject.put("tagId", tag.getId());
    					tagObject.put("tagName", tag.getName());
    					tagsJsonArray.put(i, tagObject);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    			
    			if (tagsJsonArray.length()>0) {
    				return tagsJsonArray.toString();
    			}
    		}
		}
		
		return null;
	}
	
	/**
	 * Removes the row whose feed_id matches, with the id bound as a selection argument. Any
	 * exception is logged and swallowed, so the caller is not told when a delete fails.
	 */
	public void deleteFeed(long feedId,boolean needNotifyChange) {
		try {
			String[] whereArgs = {String.valueOf(feedId)};
			getCaptureEngine().delete(feedUri, "feed_id=?", whereArgs, needNotifyChange);
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Writes the full row built by toContentValues through the engine's replace call; failures are
	 * logged, not thrown.
	 */
	public void saveFeed(FeedDetailEntity feed,boolean needNotifyChange) {
		try {
			getCaptureEngine().replace(feedUri, toContentValues(feed), needNotifyChange);
		}catch (Exception e) {
			AppLogger.logException(logTag, e);
		}
	}
	
	/**
	 * Returns the user's feeds with the latest submitted_time first, or an empty list when none
	 * match or the query fails. The cursor is closed in finally even if mapping a row throws, and
	 * rows mapped before that throw stay in the list.
	 */
	public List<FeedDetailEntity> getFeedsByUid(long uid) {
		List<FeedDetailEntity> feedsOfGetByUid = new ArrayList<FeedDetailEntity>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = {String.valueOf(uid)};
			String selection = "uid =?";
			String sortOrder = "submitted_time DESC";
			
			cursor = getCaptureEngine().query(feedUri, null, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					feedsOfGetByUid.add(cursorToEntity(cursor));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(logTag, e);
		}finally {
			if (cursor!=null) cursor.close();
		}
		
		return feedsOfGetByUid;
	}
}
