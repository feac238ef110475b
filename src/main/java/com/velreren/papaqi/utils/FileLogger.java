/*
 * Writes timestamped log lines to text files in a cache directory, one file per category: general,
 * play, material download, feed download and capture. The general and capture files can also be
 * read back. Each public log method formats a line of time, tag and joined arguments, then passes
 * it to a private writer. The writer echoes the line to AppLogger, resolves the directory again if
 * it is missing, and hands the file write to a ThreadUtils background task. The Date and
 * SimpleDateFormat are static and shared by every log method. getCacheDirectory prefers external
 * storage and falls back to internal storage.
 */
package com.velreren.papaqi.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.velreren.papaqi.PPQApplication;
import org.velreren.basecore.thread.ThreadUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输出log信息到文件中
 * 
 */
public class FileLogger {

	/**
	 * Every log method sets this shared Date to the current time just before formatting it.
	 */
	private static DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static Date timestamp = new Date();
	private static File logDir;
	
	static {
		// Resolved once at class load with no folder name, giving the external cache dir or, if
		// that is not mounted, the internal cache dir.
		logDir = getCacheDirectory(PPQApplication.getInstance(), null);
	}
	
	private static void writeLog(final String message) {
		AppLogger.logDebug(message);
		// Resolves the directory again if it is null or was deleted since load. If it is still
		// unavailable, the message goes only to AppLogger and no file is written.
		if (logDir == null || !logDir.exists()) {
			logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		}
		if (logDir == null || !logDir.exists()) {
			return;
		}

		// The File is built on the caller's thread and captured by the task; the actual append
		// runs in a ThreadUtils task named "writeLog".
		final File logFile = new File(logDir, "papaqi_log.txt");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Each writer passes its own integer to LogFileWriter: 0 here, 1 for play, 2 for
				// material download, 3 for capture and 4 for feed download.
				LogFileWriter.writeToFile(logFile.getAbsolutePath(), message, 0);
			}
		}, "writeLog");
	}

	private static void writePlayLog(final String message) {
		AppLogger.logDebug(message);
		if (logDir == null || !logDir.exists()) {
			logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		}
		if (logDir == null || !logDir.exists()) {
			return;
		}

		final File logFile = new File(logDir, "papaqi_play_log.txt");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				LogFileWriter.writeToFile(logFile.getAbsolutePath(), message, 1);
			}
		}, "writePlayLog");
	}

	public static void logPlay(String tag, Object... messages) {
		timestamp.setTime(System.currentTimeMillis());
		StringBuilder line = new StringBuilder(timeFormat.format(timestamp));
		// Only play lines carry the process and thread ids. For example, tag "Player" with
		// messages ("start", 3) gives "<time> <pid>-<tid>  [Player] start 3 " plus a newline; the
		// two spaces come from this append followed by " [".
		line.append(" ").append(android.os.Process.myPid()).append("-").append(android.os.Process.myTid()).append(" ");
		line.append(" [").append(tag).append("] ").append(joinArgs(messages)).append("\n");
		writePlayLog(line.toString());
	}
	

	private static void writeMaterialDownloadLog(final String message) {
		AppLogger.logDebug(message);
		if (logDir == null || !logDir.exists()) {
			logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		}
		if (logDir == null || !logDir.exists()) {
			return;
		}

		final File logFile = new File(logDir, "papaqi_material_download_log.txt");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				LogFileWriter.writeToFile(logFile.getAbsolutePath(), message, 2);
			}
		}, "writeMaterialDownloadLog");
	}
	
	public static void logMaterialDownload(String tag, Object... messages) {
		timestamp.setTime(System.currentTimeMillis());
		StringBuilder line = new StringBuilder(timeFormat.format(timestamp));
		line.append(" [").append(tag).append("] ").append(joinArgs(messages)).append("\n");
		writeMaterialDownloadLog(line.toString());
	}
	
	private static void writeFeedDownloadLog(final String message) {
		AppLogger.logDebug(message);
		if (logDir == null || !logDir.exists()) {
			logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		}
		if (logDir == null || !logDir.exists()) {
			return;
		}

		final File logFile = new File(logDir, "papaqi_feed_download_log.txt");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				LogFileWriter.writeToFile(logFile.getAbsolutePath(), message, 4);
			}
		}, "writeFeedDownloadLog");
	}
	
	public static void logFeedDownload(String tag, Object... messages) {
		timestamp.setTime(System.currentTimeMillis());
		StringBuilder line = new StringBuilder(timeFormat.format(timestamp));
		line.append(" [").append(tag).append("] ").append(joinArgs(messages)).append("\n");
		writeFeedDownloadLog(line.toString());
	}
	
	private static void writeCaptureLog(final String message) {
		AppLogger.logDebug(message);
		if (logDir == null || !logDir.exists()) {
			logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		}
		if (logDir == null || !logDir.exists()) {
			return;
		}

		final File logFile = new File(logDir, "papaqi_capture_log.txt");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				LogFileWriter.writeToFile(logFile.getAbsolutePath(), message, 3);
			}
		}, "writeCaptureLog");
	}
	
	public static void logCapture(String tag, Object... messages) {
		timestamp.setTime(System.currentTimeMillis());
		StringBuilder line = new StringBuilder(timeFormat.format(timestamp));
		// Capture lines carry a fixed "[tag_capture]" marker ahead of the caller's tag.
		line.append(" [").append("tag_capture").append("] ");
		line.append(" [").append(tag).append("] ").append(joinArgs(messages)).append("\n");
		writeCaptureLog(line.toString());
	}
	

	public static void log(String tag, Object... messages) {
		timestamp.setTime(System.currentTimeMillis());
		StringBuilder line = new StringBuilder(timeFormat.format(timestamp));
		line.append(" [").append(tag).append("] ").append(joinArgs(messages)).append("\n");
		writeLog(line.toString());
	}

	/**
	 * Null arguments are skipped and each kept argument is followed by a space. For example, ("a",
	 * null, 5) gives "a 5 ", while a null or empty array gives "".
	 */
	public static String joinArgs(Object... args) {
		String message = "";
		if (args != null && args.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (Object a : args) {
				if (a != null) {
					sb.append(a.toString()).append(" ");
				}
			}
			message = sb.toString();
		}
		return message;
	}
	
	/**
	 * Returns the whole general log with each line prefixed by "\n", so a non-empty result starts
	 * with a newline and an empty file gives "". Returns null if the directory is unavailable or
	 * the file cannot be opened or read; a missing file raises FileNotFoundException, which is an
	 * IOException.
	 */
	public static String readLog() {
		String value = null;
		File logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		if (logDir != null && logDir.exists()) {
			File logFile = new File(logDir, "papaqi_log.txt");
			BufferedReader reader = null;
			StringBuffer sb = new StringBuffer();
			try {
				reader = new BufferedReader(new FileReader(logFile));
				for (String tempString = null; (tempString = reader.readLine()) != null;) {
					sb.append("\n").append(tempString);
				}
				value = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Same as readLog, but for the capture file.
	 */
	public static String readCaptureLog() {
		String value = null;
		File logDir = getCacheDirectory(PPQApplication.getInstance(), null);
		if (logDir != null && logDir.exists()) {
			File logFile = new File(logDir, "papaqi_capture_log.txt");
			BufferedReader reader = null;
			StringBuffer sb = new StringBuffer();
			try {
				reader = new BufferedReader(new FileReader(logFile));
				for (String tempString = null; (tempString = reader.readLine()) != null;) {
					sb.append("\n").append(tempString);
				}
				value = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		
		return value;
	}
	
	/**
	 * 获取可写缓存文件夹，优先使用外置存储，不可用时使用内置存储
	 * 
	 * @param context
	 * @param dirName 文件夹名称
	 * @return 缓存文件夹，目录创建失败时只记录错误
	 */
	public static File getCacheDirectory(Context context, String dirName) {

		// 检测外置sdcard是否正常，不正常直接选择内置缓存用，正常选择sdcard
		File root = getExternalDirectory(context, dirName);
		// 不正常，返回内置用
		if (root == null) {
			// An internal directory is used only when external storage is not mounted, which is
			// when getExternalDirectory returns null.
			root = getInternalDirectory(context, dirName);
		}

		// 仍为null或目录无法生成时只记录错误
		if (root == null) {
			Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
		} else {
			if (!root.exists()) {
				if (!root.mkdirs()) {
					Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
				}
			}
		}
		// May return a directory that does not exist when mkdirs failed, so callers still check
		// exists(), as the writers do.
		return root;
	}

	/**
	 * 获取外置缓存文件夹(Sdcard/Android/data/package/cache/dirName)
	 * 
	 * @param context
	 * @param dirName 文件夹名称
	 * @return sdcard未挂载时返回null；目录创建失败时仍返回该路径
	 */
	public static File getExternalDirectory(Context context, String dirName) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File root = null;
			// An empty name selects the app's external cache dir; any other name selects a
			// subfolder of the app's external files area.
			if (TextUtils.isEmpty(dirName)) {
				root = context.getExternalCacheDir();
			} else {
				root = context.getExternalFilesDir(dirName);
			}

			if (null == root) {
				// Used when the context returns null; the path is built by hand from the storage
				// root and the package name.
				root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()
						+ "/cache/" + dirName);
			}
			// 目录仍为null或无法生成时只记录错误
			if (null == root) {
				Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
			} else {
				if (!root.exists()) {
					if (!root.mkdirs()) {
						Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
					}
				}
			}
			return root;
		} else {
			// The null return is what makes getCacheDirectory fall back to internal storage.
			Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
			return null;
		}
	}

	/**
	 * 获取内置缓存文件夹(未指定名称时为cache目录，否则为files/dirName)
	 * 
	 * @param context
	 * @param dirName 文件夹名称
	 * @return 内置存储中的文件夹，目录创建失败时只记录错误
	 */
	public static File getInternalDirectory(Context context, String dirName) {
		File root = null;
		if (TextUtils.isEmpty(dirName)) {
			root = context.getCacheDir();
		} else {
			// A named folder goes under the internal files dir; only the unnamed case uses the
			// cache dir.
			root = new File(context.getFilesDir(), dirName);
		}
		if (!root.exists()) {
			if (!root.mkdirs()) {
				Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
			}
		}
		return root;
	}

};
