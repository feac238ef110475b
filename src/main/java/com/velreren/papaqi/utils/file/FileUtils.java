package com.velreren.papaqi.utils.file;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.userpage.UserInfoHolder;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileUtils {
	// PPQ总目录
	private static final String rootDir = SdcardFiles.getStorageFilesDir(PPQApplication.getInstance(), "").getAbsolutePath() + File.separator;
	// 电影制作草稿箱和合成视频保存总目录
	public static final String filmDir = rootDir + "film" + File.separator;
	// 电影制作草稿箱目录
	public static final String draftDir = filmDir + "draft" + File.separator;
	// 电影制作合成视频保存目录
	public static final String outputDir = filmDir + "output" + File.separator;
	// 元素包保存总目录
	public static final String materialDir = rootDir + "material" + File.separator;
	// 动态保存总目录
	public static final String feedDir = rootDir + "feed" + File.separator;
	// 分享的动态保存总目录
	public static final String feedPictureShareDir = rootDir + "feed_picture_share" + File.separator;
	// 本地图片和视频保存目录
	public static final String localDir = rootDir + "local";

	public interface CopyProgressListener {
		void onProgress(int progress /* 0 to 100 */);
		void onFinished(boolean success);
	}

	public static String getDraftDir(String draftGUID) {
		String dir = draftDir + draftGUID + File.separator;
		// ensureDir returns null if creation fails, and the concatenation then yields a path
		// starting with "null".
		dir = ensureDir(dir) + File.separator;
		return dir;
	}

	public static String getOutputDir() {
		return ensureDir(outputDir) + File.separator;
	}

	public static String getFramesDir(String draftGUID, String materialGUID) {
		String temp = getDraftDir(draftGUID) + "framesOf" + materialGUID;
		return ensureDir(temp) + File.separator;
	}

	public static String getReverseVideoPath(String draftGUID, String materialGUID) {
		String temp = getDraftDir(draftGUID) + "reverse";
		return ensureDir(temp) + File.separator + materialGUID + ".mp4";
	}

	/**
	 * get absolute path of the dir used to store material files of specified
	 * tag, ending with a separator
	 * 
	 * @param materialTag
	 * @return absolute path of the dir
	 */
	public static String getMaterialDir(long materialTag) {
		String temp = materialDir + materialTag;
		return ensureDir(temp) + File.separator;
	}
	
	public static String getTvMaterialDir(long materialTag) {
		String temp = materialDir + "tv_" + materialTag;
		return ensureDir(temp) + File.separator;
	}

	/**
	 * A downloaded feed video, saved in the app's album folder so the gallery shows it.
	 */
	public static String getFeedVideoPath(long feedId) {
		return getPapaqiAlbumDir() + File.separator + "feed_" + feedId + ".mp4";
	}

	public static String getChijingVideoPath(long tagId){
		// getCameraDir may return null, giving a path that starts with "null".
		return getCameraDir() + File.separator + "chijing_" + tagId + ".mp4";
	}

	public static String newImagePath() {
		// Millisecond timestamps mean two calls in the same millisecond return the same path.
		return ensureDir(localDir) + File.separator + "image_" + System.currentTimeMillis() + ".jpg";
	}

	public static String newVideoPath() {
		// The name ends with a bare dot. The caller must append the extension.
		return ensureDir(localDir) + File.separator + "video_" + System.currentTimeMillis() + ".";
	}
	
    /**
     * ensure the dir of the specified material exists.<br>
     * if not, will create it. if can't , will return null.
     * @param  materialTag
     * @return absolute path of the dir, without a trailing separator
     * 
     */
	public static String ensureMaterialDir(long materialTag) {
		String temp = materialDir + materialTag;
		File f = new File(temp);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Returns the path with no trailing separator, unlike getMaterialDir. cleanMaterialCache
		// relies on this form.
		return f.exists() ? f.getAbsolutePath() : null;
	}
	
	public static String ensureTvMaterialDir(long materialTag) {
		String temp = materialDir + "tv_" + materialTag;
		File f = new File(temp);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.exists() ? f.getAbsolutePath() : null;
	}

	/**
	 * get absolute path of the target material's video file.
	 * 
	 * @param materialTag
	 * @return
	 */
	public static String getMaterialVideoPath(long materialTag) {
		String temp = getMaterialDir(materialTag);
		return temp + materialTag + ".mp4";
	}
	
	public static String getTvVideoPath(long materialTag) {
		String temp = getTvMaterialDir(materialTag);
		return temp + materialTag + ".mp4";
	}

	public static String getTvImagePath(long materialTag) {
		String temp = getTvMaterialDir(materialTag);
		return temp + materialTag + ".jpg";
	}
	
	public static String getFrameFilePath(long materialTag,int frameIndex){
		String temp = getMaterialDir(materialTag);
		return temp + materialTag + "_" + frameIndex + ".f4v";
	}
	
	public static String getMaterialImagePath(long materialTag){
		String temp = getMaterialDir(materialTag);
		return temp + materialTag + ".jpg";
	}

	public static String getFeedPictureShareDir(long tagId) {
		String dir = feedPictureShareDir + tagId;
		dir = ensureDir(dir) + File.separator;
		return dir;
	}

	public static String getFeedPictureShareImagePath(long tagId) {
		String dir = getFeedPictureShareDir(tagId);
		return dir + tagId + ".jpg";
	}

	public static String getComposeLogPath(String desName) {
		String dir = draftDir + desName + File.separator;
		dir = ensureDir(dir) + File.separator;
		return dir + desName + "_compose_log.txt";
	}

	/**
	 * ensure a dir exist.<br>
	 * if not, will create it. if can't , will return null.
	 * 
	 * @param dir
	 * @return absolute path of the dir
	 */
	public static String ensureDir(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.exists() ? f.getAbsolutePath() : null;
	}

	/**
	 * List all files matched the suffix filter, sorted by the numeric part of
	 * the file name.<br>
	 * if the dir does not exist or is not a dir ,will returned a empty List
	 * object;If there are no files matched, also returned a empty List object.
	 * 
	 * @param dirPath
	 * @param filter
	 *            file filter for suffix, if empty, will return all files in the
	 *            dir;
	 * @return List<absoluteFilePath> ,include abosolute file path for matched
	 *         file, if no files matched, returned a empty List object
	 */
	public static List<String> listFilesWithSuffix(String dirPath, String filter) {
		List<String> fileList = new ArrayList<String>();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File baseDir = new File(dirPath);
		// listFiles is called here and again below. The directory may change between the two
		// calls.
		if (!baseDir.exists() || !baseDir.isDirectory() || baseDir.listFiles() == null) {
			return fileList;
		}
		// Arrays.asList wraps the array, so sorting in place works even though the list cannot be
		// resized.
		List<File> filesSet = Arrays.asList(baseDir.listFiles());
		if (filesSet.size() > 0) {
			Collections.sort(filesSet, new Comparator<File>() {
				public int compare(File f1, File f2) {
                    String[] nameArray1 = f1.getName().split("\\.");
                    String[] nameArray2 = f2.getName().split("\\.");
                    // Sorts by the integer before the first dot, so "10.jpg" comes after "2.jpg".
                    // The result of NumberUtils.parseInt on a non-numeric name decides where such
                    // files go. Subtracting the two values can overflow for very large numbers.
                    return NumberUtils.parseInt(nameArray1[0]) - NumberUtils.parseInt(nameArray2[0]);
				}
			});

	
		} else
			return fileList;
		for (int i = 0; i < filesSet.size(); i++) {
			if (!filesSet.get(i).isFile())
				continue;
			String filePath = filesSet.get(i).getAbsolutePath();
			if (!TextUtils.isEmpty(filter)) {
				// The filter is compared with a dot in front, so pass "jpg", not ".jpg".
				if (filePath.endsWith("." + filter)) {
					fileList.add(filePath);
				}
			} else {
				fileList.add(filePath);
			}
		}
		return fileList;
	}
	
    // Sub directories, newest first; null if the directory cannot be listed
    private static List<String> listDirsSortedByModified( String dirPath) {
        List<String> fileList = new ArrayList<String>();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File baseDir = new File(dirPath);
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            return fileList;
        }
        // Returns null only when the directory exists but cannot be listed. A missing directory or
        // a non-directory gives an empty list instead.
        if (baseDir.listFiles() == null) {
            return null;
        }
        List<File> filesSet = Arrays.asList(baseDir.listFiles());
        if (filesSet.size() > 0) {
            Collections.sort(filesSet, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return compareByModified(f1,f2);
                }
                
                
                public int compareByModified(File f1, File f2){
                    // Newest first: a larger lastModified sorts earlier.
                    return f1.lastModified() < f2.lastModified()?1:(f1.lastModified() == f2.lastModified()?0:-1);
                }
            });


        } else
            return fileList;

        for (int i = 0; i < filesSet.size(); i++) {
            if (filesSet.get(i).isDirectory()) {
                String filePath = filesSet.get(i).getAbsolutePath();
                fileList.add(filePath );
            }
        }
        return fileList;
    }

	/**
	 * delete file
	 * 
	 * @param filePath
	 * @return true if the specified filePath was an existing file (the result
	 *         of the delete itself is not checked)
	 */
	public static boolean deleteFile(String filePath){
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// Only regular files are deleted. Directories return false.
			if (file.isFile() && file.exists()) {
				file.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * delete a file, or a directory with all its contents
	 * @param path
	 * @return true if deleted
	 */
	public static boolean deleteFileOrDir(String path){
		if ( null != path) {
			File file = new File(path);
			if ( !file.exists()) {
				return false;
			}
			if( file.isFile() ) {
			    // deleteFile reports true without checking whether the delete succeeded.
			    return deleteFile( path);
			} else {
			    return deleteDirectory(path);
			}
		}
		return false;
	}
	
    /**
     * determine whether a local file exists and is not empty
     * 
     * @param filePath
     *            local file path
     * @return true if the path is an existing file whose size is greater
     *         than zero
     * 
     */
	public static boolean isNonEmptyFile(String filePath) {
		if( !TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if (file.isFile() && file.exists() && file.length()>0) {
				return true;
			}
		}		
		return false;
	}

	private static boolean deleteDirectory(String dirPath) {
		boolean flag = true;
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

		File dirFile = new File(dirPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}

		File[] files = dirFile.listFiles();
		// An unlistable directory counts as success, but the directory itself is left in place.
		if (files == null) {
			return true;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// deleteFile returns true even when the delete fails, so only a non-file entry can
				// stop the loop. A failing child directory returns false, and the whole walk stops
				// there, leaving later entries in place.
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// Delete the directory only after its contents, since a non-empty directory cannot be
		// removed.
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void copyFile(String sourcePathName, String destPathName, CopyProgressListener listener) {
        AppLogger.logDebug("PPQFileUtils", "copyFile" + " source: " + sourcePathName + " dest: " + destPathName);
		File source = null;
		FileInputStream input = null;
		FileOutputStream output = null;

		try {
			source = new File(sourcePathName);

			input = new FileInputStream(sourcePathName);
			output = new FileOutputStream(destPathName);
			long size = source.length();
			long copySize = 0;
			byte[] buffer = new byte[512];
			int temp = -1;
			while ((temp = input.read(buffer)) != -1) {
				copySize += temp;
				if (listener != null) {
					// Divides by the length taken before copying. For an empty source no bytes are
					// read, so this never runs. If the file grows during the copy, progress can go
					// past 100.
					listener.onProgress((int)(copySize * 100 / size));
				}
				// Progress is reported before the chunk is written. A failed write still shows
				// that chunk's progress first and then onFinished(false).
				output.write(buffer, 0, temp);
			}
			if (listener != null) {
				listener.onFinished(true);
			}

		} catch (Exception e) {
			if (listener != null) {
				listener.onFinished(false);
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * copy file to specified dir, if the dir does not exist, will create the
	 * dir.<br>
	 * 
	 * @param filePath
	 * @param dirPath 目标路径
	 * @return target file path if copy success, otherwise return source file path
	 */
	public static String copyFileToDir(String filePath, String dirPath) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(dirPath)) {
			return filePath;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return filePath;
		}
		FileInputStream input = null;
		FileOutputStream output = null;
		// Stays null on IOException, so the method returns the source path. Callers cannot tell a
		// failed copy from an invalid input except by comparing the returned path with the one
		// they passed in.
		String targetPath = null;
		try {
			input = new FileInputStream(file);
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				// If mkdirs fails, opening the output throws, and the source path is returned.
				dirFile.mkdirs();
			}
			// Keeps the source file name, so an existing file with the same name in dirPath is
			// overwritten.
			targetPath = dirFile.getAbsolutePath() + File.separator + file.getName();
			output = new FileOutputStream(targetPath);
			byte[] buffer = new byte[5 * 1024];
			int readLen = 0;
			while ((readLen = input.read(buffer)) != -1) {
				output.write(buffer, 0, readLen);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			targetPath = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (targetPath == null) {
			targetPath = filePath;
		}
		return targetPath;
	}

	/**
	 * determine if this file path is a valid file path, that means file exist
	 * or if this file path is a file path
	 * 
	 * @param filePath
	 * @return true if this file exist and is a file
	 */
	public static boolean fileExists(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			return file.exists() && file.isFile();
		}
		return false;
	}

	/**
	 * get File extension
	 * 
	 * @param filePath
	 * @return file extension, no dot; empty string when there is no suffix in
	 *         the filePath; the filePath itself when it is null or empty
	 */
	public static String getFileExtension(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			int index = filePath.lastIndexOf(".");
			int dirIndex = filePath.lastIndexOf(File.separator);
			if (index == -1) {
				return "";
			}
			// A dot that comes before the last separator belongs to a directory name, so
			// "a.b/file" has no extension.
			return (dirIndex < index) ? filePath.substring(index + 1) : "";
		}
		return filePath;
	}

	/**
	 * get file length
	 * 
	 * @param filePath
	 * @return -1 if this filePath is not valid file path
	 */
	public static long getFileLength(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				return file.length();
			}
		}
		// 如果文件不是正常文件
		return -1;
	}

	/**
	 * 获取单个文件的大小，文件不存在时会创建空文件
	 * 
	 * @param f
	 * @return
	 * @throws IOException
	 */
	private static long getSingleFileSize(File f) throws IOException {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			// available() is used as the size.
			size = fis.available();
			fis.close();
		} else {
			// Asking for the size of a missing path creates an empty file there, and the method
			// returns 0.
			f.createNewFile();
			AppLogger.logError("PPQFileUtils", "获取文件大小不存在!");
		}
		return size;
	}

	/**
	 * 获取目录的大小
	 * 
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	private static long getDirSize(File dir) throws IOException {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles can return null for an unreadable directory. The resulting exception is caught
		// in getPathSize, which then returns 0 for the whole tree.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size = size + getDirSize(files[i]);
			} else {
				size = size + getSingleFileSize(files[i]);
			}
		}

		return size;
	}

	/**
	 * 获取文件或文件夹的大小（long），失败时返回0
	 * 
	 * @param filePath
	 * @return
	 */
	public static long getPathSize(String filePath) {
		long size = 0;
		File file = new File(filePath);
		try {
			if (file.isDirectory()) {
				size = getDirSize(file);
			} else {
				size = getSingleFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logError("PPQFileUtils", "获取文件大小失败!");
		}
		
		return size;
	}
	
	public static String getPapaqiAlbumDir(){
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "PAPAQI";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public static String getCameraDir(){
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public static void copyAssetFile(String assetParentDirName, String fileName, String destination_dir) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// assets子目录下的指定文件
			String fileNameString = assetParentDirName + File.separator + fileName;
			input = PPQApplication.getInstance().getAssets().open(fileNameString);

			File dir = new File(destination_dir);
			AppLogger.logDebug("PPQFileUtils", "destination_dir="+destination_dir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File destDatFile = new File(destination_dir, fileName);
			AppLogger.logDebug("PPQFileUtils", "destination_dir="+destination_dir+",asset_file_name="+fileName);
			if (destDatFile.exists()) {
				if(destDatFile.delete()) {
					AppLogger.logDebug("PPQFileUtils", "delete old dat file:" + fileName + " success~");
				}else{
					AppLogger.logDebug("PPQFileUtils", "delete old dat file:" + fileName + " fail!!!");
				}
			}

			// The old file was deleted above so that the asset fully replaces it. If the delete
			// fails, FileOutputStream still truncates the file.
			destDatFile.createNewFile();

			output = new FileOutputStream(destDatFile);
			int byteRead = 0;
			byte[] buffer = new byte[1024];
			// Stops at a read of 0 or less, not only at -1.
			while ((byteRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, byteRead);
			}
			output.flush();
		} catch (Exception e) {
			AppLogger.logDebug("PPQFileUtils", "Copying " + fileName + " file encouters an exception msg = " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * Conversion long length to megabytes length (format to the x.xx).
	 * 	 * 1 KB = 1024 byte
	 * * 1 MB = 1024 KB = 1048576 byte
	 * * 1 GB = 1024 MB = 1048576 KB = 1073741824 byte
	 * @param source The original long length value.
	 * @param maxFractionDigits The maximum number of digits allowed in the fraction part of a number
	 * @return The converted megabytes value.
	 */
	public static double formatMegabytes(long source, int maxFractionDigits) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(maxFractionDigits);
		// Setting minimum and maximum fraction digits to the same value fixes the digits. Example:
		// 1572864 bytes is exactly 1.5 MB, which formats as "1.50" and parses back to 1.5.
		nf.setMinimumFractionDigits(maxFractionDigits);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		// Grouping is turned off so that values of 1000 MB or more do not get separators, which
		// Double.valueOf cannot parse.
		nf.setGroupingUsed(false);
		double originMegabytes = source/(double)1048576;
		// The US locale writes a point as the decimal separator, which Double.valueOf parses
		// whatever the device's locale.
		double formatMegabytes = Double.valueOf(nf.format(originMegabytes));
		return formatMegabytes;
	}

	/**
	 * Conversion long length to megabytes length (format to the x.xx).
	 * 1 KB = 1024 byte
	 * 1 MB = 1024 KB = 1048576 byte
	 * 1 GB = 1024 MB = 1048576 KB = 1073741824 byte
	 * @param source The original long length value.
	 * @return The converted megabytes value.
	 */
	public static double toMegabytes(long source) {
		return formatMegabytes(source, 2);
	}

	/**
	 * Recursion find the size of the file or directory
	 * @param file The file or directory
	 * @return size size = size of the all files under it, size = 0 if the file is not exist
	 */
	private static long getRecursiveSize(File file) {
		long size = 0;
		if (file.isFile()) {
			size = file.length();
		} else {
			// listFiles is null for missing paths, so those count as 0.
			File lists[] = file.listFiles();
			if (lists != null) {
				for (File f : lists) {
					size =  size + getRecursiveSize(f);
				}
			}
		}
		return size;
	}

	/**
	 * Recursion find the size of the file or directory
	 * @param fileName The file or directory fullName
	 * @return size size = size of the all files under it, size = 0 if the file is not exist
	 */
	public static long getRecursiveSize(String fileName) {
		File file = new File(fileName);
		return getRecursiveSize(file);
	}

	/** get md5 of a file, the md5 is the Hexadecimal
	 * @param filePath
	 * @return null if it is not a file or reading fails
	 */
	public static String getMd5(String filePath) {
		return getMd5(new File(filePath));
	}


	/** get md5 of a file, the md5 is the Hexadecimal
	 * @param file
	 * @return null if it is not a file or reading fails
	 */
	public static String getMd5(File file) {
		String md5 = null;
		FileInputStream fis = null;

		try {
			if (file.isFile()) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(file);
				byte[] byteArray = new byte[1024];
				int byteSize = 0;
				while ((byteSize = fis.read(byteArray, 0, byteArray.length)) != -1) {
					md.update(byteArray, 0, byteSize);
				}
				// The stream is closed only on the success path. If a read throws, it stays open.
				fis.close();
				//将byte数组转换为hex字符串
				byte[] md5Bytes = md.digest();
				md5 = bytesToHex(md5Bytes);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return  md5;
	}

	private static String bytesToHex(byte[] bytes){
		StringBuilder md5Str = new StringBuilder("") ;
		String result = null ;
		if(null != bytes && bytes.length > 0 ){
			int digital ;
			for(int i = 0 ;i < bytes.length ;i++){
				digital = bytes[i] ;
				// Turns a signed byte into 0 to 255, for example -1 becomes 255, which becomes
				// "ff".
				if(digital < 0) {
					digital += 256 ;
				}
				// Adds the leading zero, so each byte is always two hex digits, for example 10
				// becomes "0a".
				if(digital < 16) {
					md5Str.append(0) ;
				}
				md5Str.append(Integer.toHexString(digital)) ;
			}
			result = md5Str.toString() ;
		}
		return result ;
	}

	public static long getAvailableSpaceMb(){
		File path = new File(rootDir);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		// Multiplies before dividing, then floors to whole MB. Example: 1000 blocks of 4096 bytes
		// is 4,096,000 bytes, which gives 3.
		return availableBlocks * blockSize / 1024 / 1024;
	}

	public static String getCacheSizeText() {
		StringBuffer materialSize;
		float cacheSize = getMaterialCacheSizeMb();
		// Above 1 MB the value is truncated to whole megabytes, for example 5.9 becomes "5M". From
		// 0.1 to 1 it shows one decimal, for example 0.46 becomes "0.5M". Anything smaller,
		// including a negative result, shows "0M".
		if (cacheSize > 1) {
			materialSize = new StringBuffer(String.valueOf((int)cacheSize));
		} else if (cacheSize > 0.1) {
			DecimalFormat df = new DecimalFormat("0.0");
			materialSize = new StringBuffer(df.format(cacheSize));
		} else {
			materialSize = new StringBuffer("0");
		}
		materialSize.append("M");
		return materialSize.toString();
	}

	public static float getMaterialCacheSizeMb() {
		// ensureDir creates the material root if absent, so an empty cache measures 0 rather than
		// failing on a missing path.
		long dirCacheSize = FileUtils.getPathSize(FileUtils.ensureDir(FileUtils.materialDir));
		long draftMaterialsCacheSize = 0;
		Set<Long> inuseMaterialDiectorySet = UserInfoHolder.getDraftAndLocalMaterialIds();//已存在的draft和local动态的ID

		Iterator inuseIterator = inuseMaterialDiectorySet.iterator();
		while(inuseIterator.hasNext()){
			long materialId  =  (Long)inuseIterator.next();
			// ensureMaterialDir creates an empty dir for an in-use id that has none. That adds 0
			// to the in-use total, and the dir then exists on disk.
			draftMaterialsCacheSize += getPathSize(ensureMaterialDir(materialId));
		}
		//电视电影素材包缓存
		Set<Long> inuseTvMaterialDiectorySet = UserInfoHolder.getDraftAndLocalTvIds();
		Iterator inuseIteratorTv = inuseTvMaterialDiectorySet.iterator();
		while(inuseIteratorTv.hasNext()){
			long materialId  =  (Long)inuseIteratorTv.next();
			draftMaterialsCacheSize += getPathSize(ensureTvMaterialDir(materialId));
		}
		AppLogger.logDebug("PPQFileUtils", "getMaterialAllCacheSize allsize = ", dirCacheSize, ",localSize = ", draftMaterialsCacheSize);
		// Subtracts the size of in-use material and tv_ dirs from the whole material dir, so the
		// result counts only removable cache. Example: 300 MB total with 120 MB in use gives
		// 180.0.
		return (dirCacheSize - draftMaterialsCacheSize) / (float)(1048576);
	}
	/** 清除素材缓存
	 */
	public static void cleanMaterialCache() {
	    FileLogger.logMaterialDownload("PPQFileUtils", "cleanMaterialCache");
        List<String> dirPaths = FileUtils.listDirsSortedByModified(FileUtils.materialDir);
        FileLogger.logMaterialDownload("PPQFileUtils", "paths", dirPaths.toArray().toString());
        Set<Long> inuseMaterialDiectorySet = UserInfoHolder.getDraftAndLocalMaterialIds();//已存在的draft和local动态的ID
        FileLogger.logMaterialDownload("PPQFileUtils", "draftAndLocalMaterialIds", inuseMaterialDiectorySet.toArray().toString());
        Set<String> inuseDirSet = new HashSet<String>();
        Iterator inuseIterator = inuseMaterialDiectorySet.iterator();
        while(inuseIterator.hasNext()){
            long materialId  =  (Long)inuseIterator.next();
            // A null entry (the dir could not be created) protects nothing. It only adds null to
            // the set.
            inuseDirSet.add(FileUtils.ensureMaterialDir(materialId));
        }
        //电视电影素材包部分
        Set<Long> inuseMaterialDiectorySettv = UserInfoHolder.getDraftAndLocalTvIds();//已存在的draft和local的电视素材ID
        FileLogger.logMaterialDownload("PPQFileUtils", "draftAndLocaltvIds", inuseMaterialDiectorySettv.toArray().toString());
        Iterator inuseIteratortvIterator = inuseMaterialDiectorySettv.iterator();
        while(inuseIteratortvIterator.hasNext()){
            long materialId  =  (Long)inuseIteratortvIterator.next();
            inuseDirSet.add(ensureTvMaterialDir(materialId));
        }

        // listDirsSortedByModified returns null when the material root cannot be listed. The
        // earlier toArray call in the log line would throw before this check is reached.
        if(dirPaths != null && dirPaths.size() > 0){
            for(String dirPath:dirPaths){
                // Paths match only because ensureMaterialDir and listDirsSortedByModified both
                // return getAbsolutePath with no trailing separator. Changing either format would
                // make every dir look unused, and all would be deleted.
                if(!inuseDirSet.contains(dirPath)){
                    FileLogger.logMaterialDownload("PPQFileUtils", "deleteFolderAndFile", dirPath);
                    FileUtils.deleteFileOrDir(dirPath);
                }
            }
        }

	}

}
