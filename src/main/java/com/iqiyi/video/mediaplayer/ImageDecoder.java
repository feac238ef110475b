/*
 * Decodes an image file into a packed ARGB_8888 int array, shrinking it when either side exceeds
 * 640 pixels. get_image_para must run first: it reads only the file's bounds into width and
 * height, which get_image_data then uses to choose the sample size. After a successful decode,
 * width and height hold the decoded size, so get_width and get_height describe the returned
 * array's layout.
 */
package com.iqiyi.video.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class ImageDecoder {

    private static final String TAG = "ImageDecoder";

    private int width ;
    private int height;


    private int inSampleSize;

    public int get_width(){
        return this.width;
    }

    public int get_height(){
        return this.height;
    }

    public void get_image_para(String path){
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Bounds-only decode: no bitmap is allocated, only outWidth and outHeight are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        this.width=options.outWidth;
        this.height=options.outHeight; 

        Log.i(TAG, "width "+width+"height "+ height);
    }

    public int[] get_image_data(String path){
        
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        

        // downsample images larger than 640 on their longer side
        if (width>640 || height>640){
            // Integer division on the longer side: 1920x1080 gives 1920/640 = 3, while 700x500
            // gives 1.
            if (width>height)
                 options.inSampleSize = width/640;
            else
                 options.inSampleSize = height/640;
        }
        
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;

        Log.i(TAG, "jjf "+options.inSampleSize);

        Bitmap bitmap=BitmapFactory.decodeFile(path,options);
        if (bitmap == null) {
            Log.w(TAG, "decode failed " + path);
            return null;
        }
        width=bitmap.getWidth();
        height=bitmap.getHeight();
        Log.i(TAG, "width1 "+width+"height1 "+ height);
        int[] data=new int[width*height]; 

        // The stride equals the decoded width, so rows sit back to back in the array.
        bitmap.getPixels (data, 0, width, 0, 0, width, height);        

        return data;
    }
}
