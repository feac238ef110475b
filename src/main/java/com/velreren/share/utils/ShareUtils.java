package com.velreren.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享用的地址、安装检查与缩略图工具
 */
public class ShareUtils {

    public static boolean isNetworkUrl(String url) {
        return url != null && (url.trim().startsWith("http://") || url.trim().startsWith("https://"));
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A network url or a local file that exists.
     */
    public static boolean isValidUrl(String url) {
        return isNetworkUrl(url) || fileExists(url);
    }

    /**
     * An empty image url is allowed (the default logo is used); a given one must be valid.
     */
    public static boolean isValidImageUrl(String url) {
        return TextUtils.isEmpty(url) || isValidUrl(url);
    }

    /**
     * query starts with "&"; it becomes the first query parameter when the url has none.
     */
    public static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(query)) {
            return url;
        }
        if (url.contains("?")) {
            return url + query;
        }
        return url + "?" + (query.startsWith("&") ? query.substring(1) : query);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isSinaInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            return context != null && context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap to fit maxWidth x maxHeight and lowers the JPEG quality until the bytes
     * are at most maxKb kilobytes.
     */
    public static byte[] compressBitmap(Bitmap bitmap, double maxWidth, double maxHeight, double maxKb) {
        if (bitmap == null) {
            return null;
        }
        double scale = Math.min(1.0, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        do {
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxKb * 1024 && quality > 0);
        return out.toByteArray();
    }

    /**
     * Thumbnail bytes of bitmap, or of the drawable resId when bitmap is null.
     */
    public static byte[] buildThumb(Context context, int resId, Bitmap bitmap, double maxKb, boolean scaleDown) {
        Bitmap source = bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) {
            source = drawableToBitmap(context.getResources().getDrawable(resId));
        }
        double side = scaleDown ? 150d : Math.max(source.getWidth(), source.getHeight());
        return compressBitmap(source, side, side, maxKb);
    }

    /**
     * Decodes a local file or downloads a network image, sampled down towards maxWidth x maxHeight.
     */
    public static Bitmap loadBitmap(String url, float maxWidth, float maxHeight) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            byte[] data;
            if (isNetworkUrl(url)) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                } finally {
                    conn.disconnect();
                }
            } else {
                return decodeSampled(BitmapFactory.decodeFile(url), maxWidth, maxHeight);
            }
            return decodeSampled(BitmapFactory.decodeByteArray(data, 0, data.length), maxWidth, maxHeight);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decodeSampled(Bitmap bitmap, float maxWidth, float maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    public static byte[] loadThumbBytes(String url, float maxWidth, float maxHeight, double maxKb) {
        return compressBitmap(loadBitmap(url, maxWidth, maxHeight), maxWidth, maxHeight, maxKb);
    }
}
