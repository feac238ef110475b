package com.iqiyi.video.shadow;

// Stand-in for the device's media metadata reader: like the device, it refuses a local path with
// no file behind it (IllegalArgumentException), and answers from Robolectric's registered
// metadata and frames otherwise. A file it has nothing registered for reads as the registered
// file with the same bytes (a copy reads as its original, as a device reads the content).

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Override
    @Implementation
    protected void setDataSource(String path) {
        if (!path.contains("://") && !new File(path).isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        super.setDataSource(path.contains("://") ? path : original(path));
    }

    /** The registered path whose file has the same bytes, when the path itself has nothing registered. */
    private static String original(String path) {
        try {
            Map<?, ?> metadata = (Map<?, ?>) field(ShadowMediaMetadataRetriever.class, "metadata").get(null);
            if (metadata.containsKey(DataSource.toDataSource(path))) {
                return path;
            }
            byte[] content = Files.readAllBytes(new File(path).toPath());
            Field name = field(DataSource.class, "dataSource");
            for (Object source : metadata.keySet()) {
                File file = new File((String) name.get(source));
                if (file.isFile() && file.length() == content.length
                        && Arrays.equals(content, Files.readAllBytes(file.toPath()))) {
                    return file.getPath();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return path;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
