package com.iqiyi.SWTranscode;

// Stand-in for the native software transcoder (ffmpeg, JNI) behind SWTranscode: joins the parts
// by appending their bytes in order, which is how fragmented mp4 (DASH) parts make one file.

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@Implements(SWTranscode.class)
public class ShadowSWTranscode {
    @Implementation
    protected static int swTrancode(ArrayList<String> partPaths, int count, String outputPath) {
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(outputPath)) {
            for (int i = 0; i < count && i < partPaths.size(); i++) {
                try (InputStream in = new FileInputStream(partPaths.get(i))) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
