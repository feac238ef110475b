/*
 * Static helpers for Bitmaps that keep no state: one re-encodes a bitmap as JPEG at falling
 * quality until it fits about 100 KB and decodes the result, one writes a bitmap to a path as a
 * quality-100 JPEG, and one recolors a bitmap in place while keeping its transparency.
 */
package org.velreren.basecore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 系统的压缩方法：Bitmap.compress(CompressFormat format, int quality, OutputStream stream)，参数quality表示质量，并不表示压缩大小。
 * 虽然说通常情况下压缩后的Bitmap大小会根据quality比例来变化，但这不是必然，其中有几个变量会影响最后的文件大小。
 */
public class BitmapUtils
{
    /**
     * 质量压缩，直到数据不超过100KB
     */
    public static Bitmap compressToLimit(Bitmap bitmap)
    {
        Bitmap resultBitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        try
        {
            //循环判断压缩后图片是否超过限制大小
            while (baos.toByteArray().length / 1024 > 100)
            {
                //清空baos
                baos.reset();
                //这里压缩quality，把压缩后的数据存放到baos中
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Integer division keeps the loop going until the output is under 101 KB. For
                // example, 103423 bytes gives 100 and ends the loop, while 103424 gives 101 and
                // continues. Once quality drops below 0, compress throws and the catch below runs.
                quality -= 10;
            }
            //把压缩后的数据baos存放到ByteArrayInputStream中
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            //把ByteArrayInputStream数据生成图片
            resultBitmap = BitmapFactory.decodeStream(isBm, null, null);
        } catch (Exception e)
        {
            // The caller's bitmap is recycled on failure and null is returned, so the input must
            // not be drawn or reused afterwards.
            bitmap.recycle();
            try
            {
                baos.close();
            } catch (IOException e1)
            {
                ExceptionUtils.printStackTrace(e1);
            }
        }
        return resultBitmap;
    }

    public static void saveBitmap(String filePath, Bitmap bitmap)
    {
        File file = new File(filePath);
        if (file.exists())
            file.delete();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(filePath);

            //把位图输出到指定的文件中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e)
        {
            // Open or write failures are only logged, so the caller gets no signal. The finally
            // block still closes the stream.
            ExceptionUtils.printStackTrace(e);
            return;
        } finally
        {
            if (fos != null)
            {
                StreamUtils.closeSafely(fos);
            }
        }
    }

    /**
     * 将图片染成指定颜色
     *
     * @param bitmap 原始图片
     * @param color  颜色
     */
    public static void tintBitmap(Bitmap bitmap, int color)
    {
        if (bitmap != null)
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // A Canvas can only wrap a mutable bitmap, and it throws IllegalStateException for an
            // immutable one.
            Canvas canvas = new Canvas(bitmap);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // SRC_IN keeps each pixel's alpha and replaces its color, so transparent areas stay
            // transparent and shapes become solid color.
            canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
