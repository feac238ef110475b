/*
 * Turns a recorded or imported clip into a VideoSection record of a film and deletes a film's
 * files and records. createVideoSection checks that the file exists, fills the section with
 * derived paths, metadata and the next order number, and saves it through
 * EditorEngines.editorEngine. It then writes the thumbnail on a background thread and posts a
 * "load_video_info" event. All paths derive from the film id and the clip's file name through
 * FileUtils.
 */
package com.velreren.papaqi.videoeditor;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.basecore.thread.ThreadUtils;

public class VideoSectionManager {

	/**
	 * Uses the order of the last entry in the list returned for the film, or 0 for an empty or
	 * null list; new sections take this value plus 1.
	 */
	private static int getLastOrder(String filmId) {
		ArrayList<VideoSection> list = EditorEngines.editorEngine.findByFilmId(filmId);
		int order = 0;
		if (!CollectionUtils.isEmpty(list)) {
			order = list.get(list.size() - 1).getOrder();
		}
		return order;
	}

	/**
	 * The current time in milliseconds names the clip, inside the film's draft directory.
	 */
	public static String createVideoPath(String filmId) {
		return FileUtils.getDraftDir(filmId) + System.currentTimeMillis() + ".mp4";
	}

	private static String toThumbnailPath(String path) {
		// Replaces only the extension of the file name with "png".
		int dot = path.lastIndexOf('.');
		// The comparison ignores dots in directory names: "/a/b.c/clip.mp4" becomes
		// "/a/b.c/clip.png", while "/a/b.c/clip" has its dot before the last separator and becomes
		// "/a/b.c/clip.png".
		if (dot > path.lastIndexOf(File.separatorChar)) {
			return path.substring(0, dot) + ".png";
		}
		return path + ".png";
	}

	private static String getFileBaseName(String path) {
		String name = new File(path).getName();
		// Keeps only the text before the first dot, so "a.b.mp4" gives "a".
		String baseName = name.split("\\.")[0];
		return baseName;
	}

	private static String getFramesPath(String filmId, String path) {
		return FileUtils.getFramesDir(filmId, getFileBaseName(path));
	}

	private static String getReversedVideoPath(String filmId, String path) {
		String baseName = getFileBaseName(path);
		return FileUtils.getReverseVideoPath(filmId, baseName);
	}

	/**
	 * A null section is ignored. The frames path is removed as a file or directory, while the
	 * other three paths are single files.
	 */
	public static void deleteSectionFiles(VideoSection section) {
		if (section != null) {
			FileUtils.deleteFile(section.getVideoSectionPath());
			FileUtils.deleteFile(section.getThumbnailPath());
			FileUtils.deleteFile(section.getReversedVideoSectionPath());
			FileUtils.deleteFileOrDir(section.getFramesPath());
		}
	}

    /**
     * Returns null when the file is missing. Otherwise the section covers the whole clip at speed
     * 1.0 with no cut and no reversal, and the values at indexes 0, 1 and 3 of the video
     * parameters give the width, height and angle.
     */
    public static VideoSection createVideoSection(String filmId, String path, long lastPts,
                                                  int filterIndex,
                                                  int cameraIndex, boolean isImported, boolean hasFaceSmooth, boolean isFrame) {

        if (!FileUtils.fileExists(path)) {
			return null;
		}

		VideoSection videoSection = new VideoSection();
		final long id = System.currentTimeMillis();
		videoSection.setVideoSectionId(id);
		videoSection.setFilmId(filmId);
		videoSection.setUid(LoginManager.isLoggedIn() ? PassportAccountInfo.getUserId() : "");
		videoSection.setVideoSectionPath(path);
		videoSection.setThumbnailPath(toThumbnailPath(path));

		final int[] videoParams = MvModelBuilder.getVideoParameters(path);
		final long duration = MvModelBuilder.getVideoDuration(path);
		if (videoParams != null) {
			videoSection.setVideoWidth(videoParams[0]);
			videoSection.setVideoHeight(videoParams[1]);
            videoSection.setVideoAngle(videoParams[3]);
		}
		videoSection.setPlaySpeed(1.0f);
		videoSection.setOriginStartTime(0);
		videoSection.setOriginEndTime(duration);
		videoSection.setOriginDuration(duration);
		videoSection.setCutStartTime(0);
		videoSection.setCutEndTime(duration);
		videoSection.setFinalDuration(duration);
		videoSection.setCut(false);
		videoSection.setOrder(getLastOrder(filmId) + 1);
		videoSection.setReversed(false);
		videoSection.setReversedVideoSectionPath(getReversedVideoPath(filmId, path));
		videoSection.setFramesPath(getFramesPath(filmId, path));
		videoSection.setMaterialLastPts(lastPts);

		videoSection.setFaceTune(hasFaceSmooth);
		videoSection.setImportedVideo(isImported);
		videoSection.setCameraIndex(cameraIndex);
		videoSection.setFilterIndex(filterIndex);
        videoSection.setNeedMaterialAudio(isFrame);


		// Saved before the thumbnail exists, so the returned section's thumbnail file may not be
		// on disk yet. The event is posted once the background write has finished or failed.
		EditorEngines.editorEngine.save(videoSection, false);

		ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                prepareVideoThumbnail(videoSection);
                DataEventBus.post(new DataReactEvent("load_video_info"));
            }
        });

        return videoSection;
	}

	/**
	 * Output cache paths are keyed only by film id, so each film has one cached video and one
	 * cached thumbnail.
	 */
	public static String getVideoCachePath(String filmId) {
		return FileUtils.getOutputDir() + filmId + ".mp4";
	}

	public static String getThumbnailCachePath(String filmId) {
		return FileUtils.getOutputDir() + filmId + ".png";
	}

	private static void deleteFilmCache(String filmId) {
		FileUtils.deleteFileOrDir(FileUtils.getDraftDir(filmId));
		EditorEngines.editorEngine.deleteByFilmId(filmId, true);
	}

	/**
	 * Removes the draft directory with its clips, the section records, the cached output video and
	 * the capture record for the film.
	 */
	public static void deleteFilm(String filmId) {
		deleteFilmCache(filmId);
		FileUtils.deleteFileOrDir(getVideoCachePath(filmId));
		EditorEngines.captureEngine.deleteFilmById(filmId, false);
	}

	/**
	 * Writes a MINI_KIND frame as PNG, where the quality argument has no effect because PNG is
	 * lossless. A null bitmap throws inside the try and is logged like any write failure. The
	 * stream is closed in finally.
	 */
	private static void prepareVideoThumbnail(VideoSection videoSection) {
		AppLogger.logDebug("VideoSectionManager", "prepareVideoThumbnail begin");
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoSection.getVideoSectionPath(),MediaStore.Images.Thumbnails.MINI_KIND);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(videoSection.getThumbnailPath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			FileLogger.logCapture("VideoSectionManager", "get frame exception ",videoSection.getFilmId());
			AppLogger.logException("VideoSectionManager", e);
		} finally {
			AppLogger.logDebug("VideoSectionManager", "prepareVideoThumbnail done");
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					AppLogger.logException("VideoSectionManager", e);
				}
			}
		}
	}
}
