/*
 * Owns the app's SQLite database file ppq.db as a lazily created singleton and defines its schema
 * of three tables: video sections, films and locally written feed entries. getInstance builds the
 * one instance on first use and passes the application context, a single-thread executor and
 * schema version 8 to the DatabaseHelper base. createTables lays out the full current schema.
 * onUpgrade moves an older file forward by falling through one migration step per old version.
 * dropTables removes the same three tables, and getContentUri forms per-table content URIs under
 * one fixed authority.
 */
package com.velreren.papaqi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.IdUtils;
import com.velreren.papaqi.utils.file.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProviderUtils extends DatabaseHelper {

	/**
	 * volatile so that the unlocked read in getInstance sees a fully constructed instance when it
	 * was published by another thread.
	 */
	private static volatile ProviderUtils instance = null;
	/**
	 * Ends in a slash, so getContentUri only has to append the table name.
	 */
	private static final Uri CONTENT_URI = Uri
			.parse("content://com.velreren.papaqi/");
	
	/**
	 * Private so that getInstance is the only way to build one. The file path comes from
	 * resolveDatabasePath for "ppq.db", wrapped in DatabasePathContext. Version 8 is one past the
	 * last migration case in onUpgrade, which is 7, so every upgrade path ends at 8.
	 */
	private ProviderUtils(Context context, ExecutorService executorService) {
		super(new DatabasePathContext(context, DatabaseHelper
				.resolveDatabasePath(context, "ppq.db")), "", null,
				8, executorService);
	}
	
	public static ProviderUtils getInstance() {
		AppLogger.logDebug("PPQSQLiteHelper", "PPQSQLiteHelper getInstance ");
		// Double-checked locking. The outer check keeps later calls free of the lock. The inner
		// check stops two threads that both saw null from each creating an instance and an
		// executor.
		if (instance == null) {
			synchronized (ProviderUtils.class) {
				if (instance == null) {
					// Created only together with the instance, so at most one such executor comes
					// from here.
					ExecutorService executorService = Executors
							.newSingleThreadExecutor(Executors
									.defaultThreadFactory());
					AppLogger.logDebug("PPQSQLiteHelper", "create PPQSQLiteHelper ... ");
					instance = new ProviderUtils(PPQApplication.getInstance(),
							executorService);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Enters the switch at oldVersion and falls through every later case, so oldVersion 5 runs
	 * cases 5, 6 and 7 in that order. An oldVersion outside 1 to 7 matches no case and changes
	 * nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLogger.logInfo("PPQSQLiteHelper",
				"onUpgrade of PPQSQLiteHelper Database. db = ", db,
				", oldVersion = ", oldVersion, ", newVersion = ", newVersion);
		FileLogger.log("tag_db", "PPQSQLiteHelper",
				"onUpgrade of PPQSQLiteHelper Database. db = ", db,
				", oldVersion = ", oldVersion, ", newVersion = ", newVersion);

		// Each case falls through so that all later migrations run as well.
		switch (oldVersion) {
		// Version 1 kept tags as two parallel list columns. This step reads them all into a map
		// keyed by film_id and then stores each film's tags as JSON in one new column.
		case 1:
			String[] columns = new String[] { "material_tag_ids",
					"material_tag_names", "film_id" };
			Cursor cursor = db.query("film_table", columns, null, null, null,
					null, null);
			Map<String, List<HashTag>> hashTagMap = new HashMap<String, List<HashTag>>();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					AppLogger
							.logWarn("PPQSQLiteHelper",
									"count > 0");
					while (cursor.moveToNext()) {
						String hashTagIds = cursor.getString(cursor
								.getColumnIndex("material_tag_ids"));
						String hashTagNames = cursor.getString(cursor
								.getColumnIndex("material_tag_names"));
						String filmId = cursor.getString(cursor
								.getColumnIndex("film_id"));

						// ids and names are paired by position only when both lists are non-empty
						// and the same length. Two ids and two names give two HashTags. Two ids
						// and one name give an empty list, which is still stored for that film.
						List<HashTag> hashTags = new ArrayList<HashTag>();
						List<Long> ids = IdUtils.parseLongList(hashTagIds);
						List<String> names = IdUtils.parseStringList(hashTagNames);
						if (ids.size() > 0 && ids.size() == names.size()) {
							for (int i = 0; i < ids.size(); i++) {
								HashTag hashTag = new HashTag();
								hashTag.setId(String.valueOf(ids.get(i)));
								hashTag.setName(names.get(i));

								hashTags.add(hashTag);
							}
						}
						// film_id is the table's primary key, so each film is put into the map
						// once.
						hashTagMap.put(filmId, hashTags);
					}
				}
				cursor.close();
			}
			// The column has to exist before the UPDATE statements below can write to it.
			db.execSQL("ALTER TABLE film_table ADD hash_tags NTEXT DEFAULT '';");
			Set<Map.Entry<String, List<HashTag>>> set = hashTagMap.entrySet();
			for (Map.Entry<String, List<HashTag>> entry : set) {
				// The JSON and the id are passed as bound arguments, so tag text is not spliced
				// into the SQL string.
				db.execSQL("UPDATE film_table SET hash_tags = ? WHERE film_id = ?",
						new Object[] { HashTag.toJson(entry.getValue()), entry.getKey() });
			}

		case 2:
			db.execSQL("ALTER TABLE fake_write_feed_table ADD share_url NTEXT DEFAULT '';");
			// Version 2 empties the film and video section tables outright instead of converting
			// their rows.
			db.delete("film_table", null, null);
			db.delete("video_section_table", null, null);
			db.execSQL("ALTER TABLE video_section_table ADD need_material_audio INTEGER DEFAULT 0;");

		case 3:
			db.execSQL("ALTER TABLE fake_write_feed_table ADD video_width INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE fake_write_feed_table ADD video_height INTEGER DEFAULT 0;");
			// Existing films are dropped before the new columns are added.
			db.delete("film_table", null, null);
			db.execSQL("ALTER TABLE film_table ADD gravity_model INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE film_table ADD headset_with_micro INTEGER DEFAULT 0;");

		case 4:
			db.delete("video_section_table", null, null);
			db.execSQL("ALTER TABLE video_section_table ADD material_paused_section_list NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE video_section_table ADD material_start_pts INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE video_section_table ADD material_end_pts INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE video_section_table ADD stop_record_video_pts INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE video_section_table ADD material_end_video_pts INTEGER DEFAULT 0;");
			db.delete("film_table", null, null);
			db.execSQL("ALTER TABLE film_table ADD material_url NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE fake_write_feed_table ADD material_url NTEXT DEFAULT '';");

		case 5:
			// Removes only the films whose status is 0. SQLite treats column names
			// case-insensitively, so STATUS matches status.
			db.execSQL("DELETE FROM film_table WHERE STATUS = 0;");
			db.execSQL("ALTER TABLE film_table ADD material_ended INTEGER DEFAULT 0;");

		case 6:
			db.execSQL("ALTER TABLE film_table ADD material_cover_path NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_video_path NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_upload_status INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE film_table ADD material_video_share_url NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_cover_share_url NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_video_file_id NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_cover_file_id NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD need_material_archive INTEGER DEFAULT 0;");
			
			// Fills the new path columns for films that reference a material, deriving both paths
			// from material_id through FileUtils. Films with material_id 0 keep the empty
			// defaults.
			columns = new String[] {"film_id", "material_id"};
			cursor = db.query("film_table", columns, "material_id > 0", null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					AppLogger.logWarn("PPQSQLiteHelper",
							"update draft material path count > 0");
					while (cursor.moveToNext()) {
						long materialId = cursor.getInt(cursor.getColumnIndex("material_id"));
						String filmId = cursor.getString(cursor.getColumnIndex("film_id"));
						
						String videoPath = FileUtils.getMaterialVideoPath(materialId);
						String coverPath = FileUtils.getMaterialImagePath(materialId);
						// Has to run after the ALTERs above, because it writes to the columns they
						// add.
						db.execSQL("UPDATE film_table SET material_video_path = ? WHERE film_id = ?",
								new Object[] { videoPath, filmId });
						db.execSQL("UPDATE film_table SET material_cover_path = ? WHERE film_id = ?",
								new Object[] { coverPath, filmId });
					}
				}
				cursor.close();
			}
		// The last step needs no break because the switch ends here.
		case 7:
			db.execSQL("ALTER TABLE film_table ADD material_tv_id INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE film_table ADD material_cover_download_url NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD material_video_download_url NTEXT DEFAULT '';");
			db.execSQL("ALTER TABLE film_table ADD all_video_sections_with_headset INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE film_table ADD material_volume INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE film_table ADD voice_volume INTEGER DEFAULT 0;");
		}
	}

	/**
	 * Creates all three tables inside one transaction using IF NOT EXISTS, so a database that
	 * already has them is left as it is. Every column that onUpgrade adds is also listed here, so
	 * a new file and an upgraded file end up with the same column names.
	 */
	@Override
	protected void createTables(SQLiteDatabase db) {
		final String CREATE_TABLE_VIDEO_SECTION = "CREATE TABLE IF NOT EXISTS video_section_table "
				+ "(video_section_id INTEGER PRIMARY KEY,"
				+ " uid NTEXT NOT NULL DEFAULT '',"
				+ " film_id NTEXT NOT NULL DEFAULT '',"
				+ " video_section_path NTEXT NOT NULL DEFAULT '',"
				+ " thumbnail_path NTEXT NOT NULL DEFAULT '',"
				+ " frames_path NTEXT NOT NULL DEFAULT '',"
				+ " video_width INTEGER NOT NULL DEFAULT 0,"
				+ " video_height INTEGER NOT NULL DEFAULT 0,"
				+ " video_angle INTEGER NOT NULL DEFAULT 0,"
				+ " filter_type INTEGER NOT NULL DEFAULT 0,"
				+ " play_speed FLOAT NOT NULL DEFAULT 0.0,"
				+ " origin_start_time INTEGER NOT NULL DEFAULT 0,"
				+ " origin_end_time INTEGER NOT NULL DEFAULT 0,"
				+ " origin_video_duration INTEGER NOT NULL DEFAULT 0,"
				+ " cut_start_time INTEGER NOT NULL DEFAULT 0,"
				+ " cut_end_time INTEGER NOT NULL DEFAULT 0,"
				+ " final_video_duration INTEGER NOT NULL DEFAULT 0,"
				+ " video_order INTEGER NOT NULL DEFAULT 0,"
				+ " is_cut INTEGER NOT NULL DEFAULT 0,"
				+ " reversed_video_section_path NTEXT NOT NULL DEFAULT '',"
				+ " is_reversed INTEGER NOT NULL DEFAULT 0,"
				+ " material_last_pts INTEGER NOT NULL DEFAULT 0,"
				+ " filter_index INTEGER NOT NULL DEFAULT 0,"
				+ " camera_index INTEGER NOT NULL DEFAULT 0,"
				+ " face_tune INTEGER NOT NULL DEFAULT 0,"
				+ " imported_video INTEGER NOT NULL DEFAULT 0,"
				+ " material_paused_section_list NTEXT NOT NULL DEFAULT '',"
				+ " material_start_pts INTEGER NOT NULL DEFAULT 0,"
				+ " material_end_pts INTEGER NOT NULL DEFAULT 0,"
				+ " stop_record_video_pts INTEGER NOT NULL DEFAULT 0,"
				+ " material_end_video_pts INTEGER NOT NULL DEFAULT 0,"
				+ " need_material_audio INTEGER NOT NULL DEFAULT 0" + ");";

		final String CREATE_TABLE_FILM = "CREATE TABLE IF NOT EXISTS film_table "
				+ "(film_id NTEXT PRIMARY KEY,"
				+ " uid NTEXT DEFAULT '',"
				+ " video_path NTEXT DEFAULT '',"
				+ " file_id NTEXT DEFAULT '',"
				+ " video_url NTEXT DEFAULT '',"
				+ " video_description NTEXT DEFAULT '',"
				+ " material_id INTEGER DEFAULT 0 ,"
				+ " material_url NTEXT DEFAULT '',"
				+ " hash_tags NTEXT DEFAULT '',"
				+ " need_archive INTEGER DEFAULT 0 ,"
				+ " save_to_photo INTEGER DEFAULT 0 ,"
				+ " film_type INTEGER DEFAULT 0,"
				+ " selected_video_section INTEGER DEFAULT 0,"
				+ " material_description NTEXT DEFAULT '',"
				+ " material_duration INTEGER DEFAULT 0,"
				+ " session_id NTEXT DEFAULT '',"
				+ " last_edit_time NTEXT DEFAULT '',"
				+ " submitted_time NTEXT DEFAULT '',"
				+ " status INTEGER DEFAULT 0,"
				+ " user_icon NTEXT DEFAULT '',"
				+ " user_name NTEXT DEFAULT '',"
				+ " film_cover_path NTEXT DEFAULT '',"
				+ " material_cover_path NTEXT DEFAULT '',"
				+ " material_video_path NTEXT DEFAULT '',"
				+ " headset_with_micro INTEGER DEFAULT 0,"
				+ " material_ended INTEGER DEFAULT 0,"
				+ " material_upload_status INTEGER DEFAULT 0,"
				+ " gravity_model INTEGER DEFAULT 0,"
				+ " material_cover_share_url NTEXT DEFAULT '',"
				+ " material_video_share_url NTEXT DEFAULT '',"
				+ " material_cover_file_id NTEXT DEFAULT '',"
				+ " material_video_file_id NTEXT DEFAULT '',"
				+ " all_video_sections_with_headset INTEGER DEFAULT 0,"
				+ " material_volume INTEGER DEFAULT 0,"
				+ " voice_volume INTEGER DEFAULT 0,"
				+ " material_video_download_url NTEXT DEFAULT '',"
				+ " material_cover_download_url NTEXT DEFAULT '',"
				+ " material_tv_id INTEGER DEFAULT 0,"
				+ " need_material_archive INTEGER DEFAULT 0 );";

		final String CREATE_TABLE_FAKE_WRITE_FEED = "CREATE TABLE IF NOT EXISTS fake_write_feed_table "
				+ "(feed_id INTEGER PRIMARY KEY,"
				+ " description NTEXT DEFAULT '',"
				+ " tag_names NTEXT DEFAULT '',"
				+ " material_id INTEGER DEFAULT 0,"
				+ " material_name NTEXT DEFAULT '',"
				+ " material_url NTEXT DEFAULT '',"
				+ " like_count INTEGER DEFAULT 0,"
				+ " is_liked INTEGER DEFAULT 0,"
				+ " uid INTEGER DEFAULT 0,"
				+ " user_icon NTEXT DEFAULT '',"
				+ " user_name NTEXT DEFAULT '',"
				+ " thumbnail NTEXT DEFAULT '',"
				+ " local_film_path NTEXT DEFAULT '',"
				+ " publish_time NTEXT DEFAULT '',"
				+ " submitted_time NTEXT DEFAULT '',"
				+ " share_url NTEXT DEFAULT '',"
				+ " video_width INTEGER DEFAULT 0,"
				+ " video_height INTEGER DEFAULT 0 );";

		AppLogger.logWarn("PPQSQLiteHelper", "create PPQ tables begin ", db);

		// If any CREATE throws, the exception is logged and swallowed. setTransactionSuccessful is
		// then skipped, so endTransaction rolls back all three statements and the method returns
		// normally.
		db.beginTransaction();
		try {
			db.execSQL(CREATE_TABLE_VIDEO_SECTION);
			db.execSQL(CREATE_TABLE_FILM);
			db.execSQL(CREATE_TABLE_FAKE_WRITE_FEED);

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			AppLogger.logException("PPQSQLiteHelper", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Drops the three tables that createTables makes, using the base class's dropTable.
	 */
	@Override
	protected void dropTables(SQLiteDatabase db) {
		dropTable(db, "video_section_table");
		dropTable(db, "film_table");
		dropTable(db, "fake_write_feed_table");
	}

	public static Uri getContentUri(String tableName) {
		return Uri.parse(CONTENT_URI + tableName);
	}
	
}
