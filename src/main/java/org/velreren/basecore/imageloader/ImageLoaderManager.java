package org.velreren.basecore.imageloader;

/** Keeps the image-loading settings that the Application starts with (Fresco does the loading). */
public class ImageLoaderManager {

    private static ImageConfig config;

    public static void init(ImageConfig imageConfig) {
        config = imageConfig;
    }
}
