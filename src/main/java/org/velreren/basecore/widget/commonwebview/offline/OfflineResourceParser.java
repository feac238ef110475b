package org.velreren.basecore.widget.commonwebview.offline;

import java.io.File;
import java.util.HashMap;

/**
 * 离线资源目录：目录中每个文件以其地址（Uri.encode 后）或资源名命名，解析为 名称 -> 文件路径
 */
public class OfflineResourceParser {
    private final HashMap<String, String> resourceMap = new HashMap<>();

    private OfflineResourceParser() {
    }

    public static OfflineResourceParser parse(String dirPath) {
        OfflineResourceParser parser = new OfflineResourceParser();
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                parser.resourceMap.put(file.getName(), file.getAbsolutePath());
            }
        }
        return parser;
    }

    public HashMap<String, String> getResourceMap() {
        return resourceMap;
    }
}
