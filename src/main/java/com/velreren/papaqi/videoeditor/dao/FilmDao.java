/*
 * Stores film entities in a content-provider film table through the inherited capture engine and
 * reads them back. toContentValues and cursorToFilm are the two halves of one mapping: enums are
 * stored as ordinals with -1 for null (the gravity model uses 0 instead), flags as 1 or 0, and
 * hash tags as JSON through HashTag. saveFilm looks the film up by id to choose between an insert
 * and updateFilm, and stamps the last edit time first. Most list queries filter by status in SQL
 * and then by film type in Java. Exceptions in the queries, update and delete are logged and yield
 * null, an empty list or false.
 */
package com.velreren.papaqi.videoeditor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velreren.papaqi.engine.access.EditorEngineAccessor;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity.FilmStatus;
import com.velreren.papaqi.videoeditor.entity.FilmEntity.FilmType;
import com.velreren.papaqi.videoeditor.entity.FilmEntity.GravityModel;
import com.velreren.papaqi.videoeditor.entity.FilmEntity.MaterialUploadStatus;

import java.util.ArrayList;
import java.util.List;

public class FilmDao extends EditorEngineAccessor {
	private static final Uri filmUri = FilmTableUris.filmTableUri;
	/**
	 * Single instance, created by getInstance on its first call.
	 */
	private static FilmDao instance = null;
	private FilmDao(){}
	public static FilmDao getInstance() {
		if (instance == null) {
			instance = new FilmDao();
		}
		return instance;
	}
	
	/**
	 * Rebuilds a film from the cursor's current row; every column named here must be in the
	 * projection, since a missing name gives index -1.
	 */
	public FilmEntity cursorToFilm(Cursor cursor) {
		FilmEntity entity = new FilmEntity();
		entity.setFilmId(cursor.getString(cursor.getColumnIndex("film_id")));
		entity.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		entity.setFilmPath(cursor.getString(cursor.getColumnIndex("video_path")));
		entity.setMaterialId(cursor.getLong(cursor.getColumnIndex("material_id")));
		entity.setNeedArchive(cursor.getInt(cursor.getColumnIndex("need_archive")));
		entity.setVideoDescription(cursor.getString(cursor.getColumnIndex("video_description")));
		entity.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
		entity.setHashTags(HashTag.parseJsonArray(cursor.getString(cursor.getColumnIndex("hash_tags"))));
		entity.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
		int filmTypeInt = cursor.getInt(cursor.getColumnIndex("film_type"));
		// -1 means no type; any other value indexes FilmType.values() directly, so it must be a
		// valid ordinal, and reordering the enum changes what stored rows mean.
		entity.setFilmType(filmTypeInt==-1?null:FilmEntity.FilmType.values()[filmTypeInt]);
		entity.setSelectedVideoSection(cursor.getInt(cursor.getColumnIndex("selected_video_section")));
		entity.setMaterialDescription(cursor.getString(cursor.getColumnIndex("material_description")));
		entity.setMaterialDuration(cursor.getInt(cursor.getColumnIndex("material_duration")));
		entity.setMaterialUrl(cursor.getString(cursor.getColumnIndex("material_url")));
		entity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
		entity.setLastEditTime(cursor.getString(cursor.getColumnIndex("last_edit_time")));
		entity.setSubmittedTime(cursor.getString(cursor.getColumnIndex("submitted_time")));
		int statusInt = cursor.getInt(cursor.getColumnIndex("status"));
		// Same -1-for-null ordinal rule as film_type, applied to FilmStatus.
		entity.setStatus(statusInt == -1?null:FilmEntity.FilmStatus.values()[statusInt]);
		entity.setUserIcon(cursor.getString(cursor.getColumnIndex("user_icon")));
		entity.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
		entity.setFilmCoverPath(cursor.getString(cursor.getColumnIndex("film_cover_path")));
		int modelInt = cursor.getInt(cursor.getColumnIndex("gravity_model"));
		// out-of-range stored values fall back to the first model
		modelInt = (modelInt < 0 || modelInt > GravityModel.values().length - 1) ? 0 : modelInt;
		entity.setGravityModel(GravityModel.values()[modelInt]);
		entity.setHeadsetWithMicro(cursor.getInt(cursor.getColumnIndex("headset_with_micro"))==1);
		entity.setMaterialEnded(cursor.getInt(cursor.getColumnIndex("material_ended"))==1);
		entity.setMaterialCoverPath(cursor.getString(cursor.getColumnIndex("material_cover_path")));
		entity.setMaterialVideoPath(cursor.getString(cursor.getColumnIndex("material_video_path")));
		int materialUploadStatusInt = cursor.getInt(cursor.getColumnIndex("material_upload_status"));
		// Upload status follows the same -1-for-null ordinal rule.
		entity.setMaterialUploadStatus((materialUploadStatusInt==-1)?null:MaterialUploadStatus.values()[materialUploadStatusInt]);
		entity.setMaterialVideoShareUrl(cursor.getString(cursor.getColumnIndex("material_video_share_url")));
		entity.setMaterialCoverShareUrl(cursor.getString(cursor.getColumnIndex("material_cover_share_url")));
		entity.setMaterialVideoFileId(cursor.getString(cursor.getColumnIndex("material_video_file_id")));
		entity.setMaterialCoverFileId(cursor.getString(cursor.getColumnIndex("material_cover_file_id")));
		// Unlike the other flags, any nonzero value reads as true here: a stored 2 gives true for
		// this column but false for headset_with_micro.
		entity.setNeedMaterialArchive((cursor.getInt(cursor.getColumnIndex("need_material_archive"))!=0));
		entity.setAllVideoSectionWithHeadset((cursor.getInt(cursor.getColumnIndex("all_video_sections_with_headset"))==1));
		entity.setMaterialVolume(cursor.getInt(cursor.getColumnIndex("material_volume")));
		entity.setVoiceVolume(cursor.getInt(cursor.getColumnIndex("voice_volume")));
		entity.setMaterialVideoDownloadUrl(cursor.getString(cursor.getColumnIndex("material_video_download_url")));
		entity.setMaterialCoverDownloadUrl(cursor.getString(cursor.getColumnIndex("material_cover_download_url")));
		entity.setMaterialTvId(cursor.getLong(cursor.getColumnIndex("material_tv_id")));
		return entity;
	}
	
	/**
	 * Only a FilmEntity yields values; null or any other type returns null. The column set mirrors
	 * what cursorToFilm reads.
	 */
	public ContentValues toContentValues(Object object) {
		ContentValues values = null;
		
		if (object != null && object instanceof FilmEntity) {
			FilmEntity film = (FilmEntity)object;
			values = new ContentValues();
			values.put("uid", film.getUid());
			values.put("film_id", film.getFilmId());
			values.put("video_path", film.getFilmPath());
			values.put("file_id", film.getFileId());
			values.put("material_id", film.getMaterialId());
			values.put("material_url", film.getMaterialUrl());
			values.put("hash_tags", HashTag.toJson(film.getHashTags()));
			values.put("need_archive", film.getNeedArchive());
			values.put("video_description", film.getVideoDescription());
			values.put("video_url", film.getVideoUrl());
			values.put("film_type", film.getFilmType()==null?-1:film.getFilmType().ordinal());
			values.put("selected_video_section", film.getSelectedVideoSection());
			values.put("material_description", film.getMaterialDescription());
			values.put("material_duration", film.getMaterialDuration());
			values.put("session_id", film.getSessionId());
			values.put("last_edit_time", film.getLastEditTime());
			values.put("submitted_time", film.getSubmittedTime());
			// -1 stands for a null status; since -1 is below every ordinal, such rows match
			// getUnComposedFilms but not getSubmittedFilmsByUid.
			values.put("status", film.getStatus()==null?-1:film.getStatus().ordinal());
			values.put("user_icon", film.getUserIcon());
			values.put("user_name", film.getUserName());
			values.put("film_cover_path", film.getFilmCoverPath());
			// A null gravity model is stored as 0, not -1, so it reads back as the first model
			// rather than as null.
			values.put("gravity_model", film.getGravityModel()==null?0:film.getGravityModel().ordinal());
			values.put("headset_with_micro", film.isHeadsetWithMicro()?1:0);
			values.put("material_ended", film.isMaterialEnded()?1:0);
			values.put("material_cover_path", film.getMaterialCoverPath());
			values.put("material_video_path", film.getMaterialVideoPath());
			values.put("material_upload_status", film.getMaterialUploadStatus()==null?-1:film.getMaterialUploadStatus().ordinal());
			values.put("material_video_share_url", film.getMaterialVideoShareUrl());
			values.put("material_cover_share_url", film.getMaterialCoverShareUrl());
			values.put("material_video_file_id", film.getMaterialVideoFileId());
			values.put("material_cover_file_id", film.getMaterialCoverFileId());
			values.put("need_material_archive", film.isNeedMaterialArchive()?1:0);
			values.put("all_video_sections_with_headset", film.isAllVideoSectionWithHeadset()?1:0);
			values.put("material_volume", film.getMaterialVolume());
			values.put("voice_volume", film.getVoiceVolume());
			values.put("material_video_download_url", film.getMaterialVideoDownloadUrl());
			values.put("material_cover_download_url", film.getMaterialCoverDownloadUrl());
			values.put("material_tv_id", film.getMaterialTvId());
		}
		
		return values;
	}
	
	/**
	 * saveFilm: save film to the database. <br>
	 * Inserts the film, or updates it when a film with the same id is already stored.
	 *
	 * @param film: film to be saved.
	 * @param needNotifyChange: notify change or not.
	 */
	public void saveFilm(FilmEntity film, boolean needNotifyChange) {
		// The time is set on the caller's own entity, as milliseconds in string form, before the
		// write; on the update path updateFilm stamps it again.
		film.setLastEditTime(String.valueOf(System.currentTimeMillis()));
		// A null result, from either no match or a failed query, sends the film down the insert
		// path.
		if (getFilmById(film.getFilmId()) == null) {
			FileLogger.logCapture("FilmDao", "insertOrUpdateFilm insert ", getCaptureEngine().insert(filmUri, toContentValues(film), needNotifyChange));
		} else {
			FileLogger.logCapture("FilmDao", "insertOrUpdateFilm update ", updateFilm(film, needNotifyChange));
		}
	}
	
	/**
	 * getFilmById: get film by its id.<br>
	 * for get film by its id from db.
	 *
	 * @param filmId: id to query.
	 * @return: film, or null if none is found.
	 */
	public FilmEntity getFilmById(String filmId) {
		Cursor cursor = null;
		FilmEntity ret = null;
		try {
			String[] filmIds = { filmId };
			cursor = getCaptureEngine().query(filmUri, null, "film_id =?", filmIds, null);
			if (cursor != null) {
				// If several rows share the id, each one is mapped and the last one is returned.
				while (cursor.moveToNext()) {
					ret = cursorToFilm(cursor);
				}
			}
		} catch (Exception e) {
			AppLogger.logException("FilmDao", e);
			// The id also goes to the file log so the failed lookup can be traced.
			FileLogger.logCapture("FilmDao", "getFilmById ", filmId);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}
	
	public List<FilmEntity> getDraftFilms() {
		Cursor cursor = null;
		List<FilmEntity> drafts = new ArrayList<FilmEntity>();
		try {
			// The filter is built from the DRAFT ordinal, so it depends on the enum order matching
			// the ordinals already stored.
			String selection = "status = " + FilmEntity.FilmStatus.DRAFT.ordinal();
			String sortOrder = "last_edit_time DESC";
			cursor = getCaptureEngine().query(filmUri, null, selection, null, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					FilmEntity entity = cursorToFilm(cursor);
					// Drafts of other film types, such as local videos, are left out of this list.
					if (entity.getFilmType()==FilmType.REACTION_CAPTURE) {
						drafts.add(entity);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			if (cursor!=null) cursor.close();
		}
		
		return drafts;
	}
	
	public List<FilmEntity> getUnComposedFilms() {		
		Cursor cursor = null;
		List<FilmEntity> unComposedFilms = new ArrayList<FilmEntity>();
		try {
			// Every status declared before COMPOSED counts as uncomposed, and so do rows stored
			// with -1 for a null status.
			String selection = "status < " + FilmEntity.FilmStatus.COMPOSED.ordinal();
			String sortOrder = "last_edit_time DESC";
			cursor = getCaptureEngine().query(filmUri, null, selection, null, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					FilmEntity entity = cursorToFilm(cursor);
					if (entity.getFilmType()==FilmType.REACTION_CAPTURE) {
						unComposedFilms.add(entity);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			if (cursor!=null) cursor.close();
		}
		
		return unComposedFilms;
	}
	/**
	 * for update a film entity
	 * @param entity film to update, matched by its film id
	 * @param needNotifyChange notify change or not
	 * @return true if the update went through, false on error
	 */
	public boolean updateFilm(FilmEntity entity, boolean needNotifyChange) {
		// The edit time changes on the entity even if the update then fails.
		entity.setLastEditTime(String.valueOf(System.currentTimeMillis()));
		try {
			String[] selectionArgs = { entity.getFilmId() };
			String where = "film_id=?";
			// The update's return value is not read, so true tells only that the engine call did
			// not throw; a film id that matches no row also gives true.
			getCaptureEngine().update(filmUri, toContentValues(entity), where, selectionArgs, needNotifyChange);
		
			return true;
		} catch (Exception e) {
			AppLogger.logException("FilmDao", e);
			return false;
		}
	}
	
	public void deleteFilmById(String filmId, boolean needNotifyChange) {
		// The id is logged before the delete is tried, so the log records the attempt even if it
		// fails.
		FileLogger.logCapture("FilmDao", "deleteFilmById ", filmId);
		try {
			String[] selectionArgs = { String.valueOf(filmId) };
			String where = "film_id=?";
			 getCaptureEngine().delete(filmUri, where, selectionArgs, needNotifyChange);
		} catch (Exception e) {
			AppLogger.logException("FilmDao", e);
		}
	}
	
	public List<FilmEntity> getSubmittedFilmsByUid(String uid) {
		Cursor cursor = null;
		List<FilmEntity> filmEntities = new ArrayList<FilmEntity>();
		try {
			// Any status declared after DRAFT counts as submitted; null-status rows stored as -1
			// are excluded, and no film-type filter is applied here.
			String selection = "status > " + FilmEntity.FilmStatus.DRAFT.ordinal() + " AND uid=?";
			String[] selectionArgs = {uid};
			cursor = getCaptureEngine().query(filmUri, null, selection, selectionArgs, "submitted_time DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					filmEntities.add(cursorToFilm(cursor));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return filmEntities;
	}
	
	/**
	 * Collects every draft first and closes the cursor before deleting anything, so no delete runs
	 * while the query cursor is open. Only local-video drafts are removed, one at a time, with
	 * change notification off.
	 */
	public void deleteDraftLocalFilms() {
		Cursor cursor = null;
		List<FilmEntity> films = new ArrayList<FilmEntity>();
		try {
			String selection = "status = " + FilmEntity.FilmStatus.DRAFT.ordinal();
			cursor = getCaptureEngine().query(filmUri, null, selection, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					films.add(cursorToFilm(cursor));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			if (cursor!=null) cursor.close();
		}
		
		for (FilmEntity film : films) {
			if (film.getStatus()==FilmStatus.DRAFT && film.getFilmType()==FilmType.LOCAL_VIDEO) {
				deleteFilmById(film.getFilmId(),false);
			}
		}
	}

	// The callers name the calls above in these forms too.
	public FilmEntity getFilm(String filmId) { return getFilmById(filmId); }

	/**
	 * Same list as getDraftFilms: reaction-capture drafts, most recently edited first.
	 */
	public List<FilmEntity> getDrafts() { return getDraftFilms(); }

	/**
	 * Also returns getDraftFilms, the same list that getDrafts gives.
	 */
	public List<FilmEntity> getAllDrafts() { return getDraftFilms(); }

	/**
	 * Delegates to deleteFilmById, including its logging and swallowed errors.
	 */
	public void removeFilm(String filmId, boolean needNotifyChange) { deleteFilmById(filmId, needNotifyChange); }
}
