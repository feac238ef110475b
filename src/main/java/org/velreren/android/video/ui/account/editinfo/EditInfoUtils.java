/*
 * Static helpers for the account edit pages. newImageSavePath and clearTempImages resolve tempDir
 * the same way: under the external Pictures storage directory when external storage is mounted,
 * else under the app cache directory, so files one creates are the ones the other removes. The
 * other helpers resolve picker URIs to file paths, decode downsampled bitmaps, reset EXIF
 * orientation, and convert dates, timestamps, gender codes and birthdays to display values. The
 * only state is a constant projection.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.FileUtils;

public class EditInfoUtils {

    /**
     * 校验是否处于正常登录状态
     *
     * @return 是否正常登录状态
     */
    public static boolean isNormalLoginStatus() {
        // True unless the LoginManager status is 7, 17 or 30; each comparison reads the status
        // anew.
        return LoginManager.getInstance().getLoginStatus() != 7
                && LoginManager.getInstance().getLoginStatus() != 17
                && LoginManager.getInstance().getLoginStatus() != 30;
    }

    /**
     * Always returns true.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * 通过日期获取星座
     *
     * @param context {@link Context}
     * @param month   月
     * @param day     日
     * @return 星座名称
     */
    public static String getAstroSign(Context context, int month, int day) {
        // month arrives zero-based (0 to 11) and becomes 1 to 12 here.
        month += 1;
        String[] astroArr = context.getResources().getStringArray(R.array.psdk_astro);
        // The day each month's second sign starts; a day before it keeps the previous sign. Month
        // 0, day 10 gives index 0, and day 25 gives index 1. Month 11, day 25 gives index 12,
        // wrapped to 0, so psdk_astro must list 12 signs. A month outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException.
        int[] daysInMonth = new int[]{20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        int index = day < daysInMonth[month - 1] ? month - 1 : month;
        index = index > 11 ? 0 : index;
        return astroArr[index];
    }

    public static boolean isNotBlank(String str) {
        // Null input throws NullPointerException; whitespace-only text counts as blank.
        return str.trim().length() > 0;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies fis into filePath in 1 KB chunks, creating or truncating the file, and closes both
     * streams, including the caller's. An IOException is only printed, leaving a partial file.
     */
    public static void copyStreamToFile(String filePath, FileInputStream fis) {

        File imgFile = new File(filePath);
        byte[] reads = new byte[1024];
        int len;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);

            while ((len = fis.read(reads)) != -1) {
                fos.write(reads, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single column, so cursor.getString(0) in getPathFromUri reads it.
     */
    public static final String[] DATA_PROJECTION = new String[]{
            MediaStore.Images.Media.DATA
    };

    public static String getPathFromUri(ContentResolver resolver, Uri fileUri) {
        String imageFilePath = null;
        // file: URIs give their path directly, and content: URIs are queried for the data column.
        // Any other scheme, or a query that throws, yields null; a query with no row yields an
        // empty string. A URI with no scheme throws NullPointerException here.
        if (fileUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            imageFilePath = fileUri.getPath();

        } else if (fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(fileUri, DATA_PROJECTION, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    imageFilePath = cursor.getString(0);

                } else {
                    imageFilePath = "";
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return imageFilePath;
    }

    public static String getDocumentImagePath(ContentResolver resolver, Uri uri) {
        String documentId = "";
        try {
            // DocumentsContract is looked up by reflection; getDocumentId is static, so invoke
            // ignores the receiver. Any failure, including a URI that is not a document, leaves
            // documentId empty and the method returns null.
            Class<?> clazz = Class.forName("android.provider.DocumentsContract");
            documentId = (String) clazz.getDeclaredMethod("getDocumentId", Uri.class).invoke(clazz, uri);
        } catch (Exception e) {
            e.printStackTrace();
            documentId = "";
        }
        if (!PassportUtils.isEmpty(documentId) && documentId.contains(":")) {
            // A document id such as "image:42" gives "42", which is matched against the MediaStore
            // _ID of external images.
            String id = documentId.split(":")[1];
            String[] projections = {MediaStore.Images.Media.DATA};
            String whereClause = MediaStore.Images.Media._ID + "=?";
            String[] whereArgs = new String[]{id};
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, whereClause, whereArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Returns null below when no row matches.
                    return cursor.getString(cursor.getColumnIndex(projections[0]));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        float ow = options.outWidth;
        float oh = options.outHeight;
        int inSampleSize = 1;

        // Landscape images are scaled toward 120 px wide and portrait toward 200 px tall, so
        // 1000x600 gives 1000/120 = 8 and 600x1000 gives 1000/200 = 5. Square images, and files
        // whose bounds could not be read, keep 1.
        if (ow > oh && ow > 120) {
            inSampleSize = (int) (options.outWidth / 120f);

        } else if (ow < oh && oh > 200) {
            inSampleSize = (int) (options.outHeight / 200f);
        }

        options.inSampleSize = (inSampleSize <= 0 ? 1 : inSampleSize);
        // May return null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * 生成图片保存地址
     *
     * @param context 当前上下文
     * @param tempDir 文件夹名称
     * @return 拍照保存路径
     */
    @NonNull
    public static String newImageSavePath(Context context, String tempDir) {
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two calls within the same second return the same
        // path. The file itself is not created.
        SimpleDateFormat simDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String imgName = simDateFormat.format(date) + ".jpg";
        File tempRootFile;
        if (EditInfoUtils.isExternalStorageMounted()) {
            tempRootFile = new File(
                    StorageUtils.getStorageDir(context,
                            Environment.DIRECTORY_PICTURES),
                    tempDir);
        } else {
            tempRootFile = new File(context.getCacheDir(), tempDir);
        }
        if (!tempRootFile.exists()) {
            if (!tempRootFile.mkdirs()) {
                PassportLog.log("obtainImageSavePath", "create tempRootFile fail");
                // If the directory cannot be created, the image goes straight into the cache
                // directory, outside the folder clearTempImages empties.
                tempRootFile = context.getCacheDir();
            }
        }
        return new File(tempRootFile, imgName).getPath();
    }

    public static boolean hasPictureFile(Uri imageUri) {
        File file = new File(imageUri.getPath());
        // An empty file counts as missing; a null URI throws NullPointerException.
        return file.exists() && (FileUtils.getFileSize(imageUri.getPath()) != 0);
    }

    /**
     * Attempt to reset the photo direction
     */
    public static void resetOrientation(String tempFilePath) {
        // Attempt to reset the photo direction
        ExifInterface ei;
        try {
            ei = new ExifInterface(tempFilePath);
            int orientation = ei.getAttributeInt("Orientation",
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the EXIF tag is rewritten and the pixels are not rotated, so the image then
            // shows in its stored orientation. Read or write failures are printed and ignored.
            if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                // The attribute is changed in memory and then written to the file by
                // saveAttributes().
                ei.setAttribute("Orientation",
                        String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                ei.saveAttributes();
                PassportLog.log("checkPicture", "reset orientation normal");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static long dateToSeconds(String time) {
        // Parses in the default time zone. On a parse failure the current time is used instead, so
        // no error value is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime() / 1000;
    }

    public static String formatTimestampSeconds(String timestamp) {
        String result = null;
        if (!TextUtils.isEmpty(timestamp)) {
            // Appending "000" turns a seconds string into milliseconds. Null or empty input
            // returns null, while a non-numeric string returns "" from formatTimestamp.
            String millis = timestamp + "000";
            result = EditInfoUtils.formatTimestamp(millis);
        }
        return result;
    }

    public static String formatTimestamp(String timestamp) {
        String result = "";
        try {
            long time = Long.parseLong(timestamp);
            result = formatDate(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in the default time zone.
        return sdf.format(date);
    }

    /** A nickname has 4 to 30 characters, the rule the edit pages check before saving. */
    public static boolean isNicknameValid(String nickname) {
        // Counts UTF-16 chars, unlike the byte count in AvatarEditHelper's watcher; null is
        // invalid.
        return nickname != null && nickname.length() >= 4 && nickname.length() <= 30;
    }

    public static String genderCodeToText(String gender) {

        String result = "";
        if (!TextUtils.isEmpty(gender)) {
            // Only "0" and "1" map; anything else gives "".
            if (gender.equals("0")) {
                result = "女"; // 女
            } else if (gender.equals("1")) {
                result = "男"; // 男
            }
        }
        return result;
    }

    public static String genderTextToCode(String gender) {
        // Any value other than "女", including null or empty, maps to "1".
        String result = "1";

        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("男")) {
                result = "1";
            } else if (gender.equals("女")) {
                result = "0";
            }
        }
        return result;
    }


    public static void clearTempImages(Context mContext, String photoDir) {
        File tempRootFile;
        if (EditInfoUtils.isExternalStorageMounted()) {
            tempRootFile = new File(StorageUtils.getStorageDir(mContext, Environment.DIRECTORY_PICTURES), photoDir);
        } else {
            tempRootFile = new File(mContext.getCacheDir(), photoDir);
        }
        if (tempRootFile.exists()) {
            // Only direct children are deleted. delete fails on non-empty subdirectories, and the
            // log line is written whether or not delete succeeded.
            File[] files = tempRootFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                        PassportLog.log("clearTempFile", "delete file %s", file.getName());
                    }
                }
            }
        }
    }
}
