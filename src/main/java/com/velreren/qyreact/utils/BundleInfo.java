package com.velreren.qyreact.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class BundleInfo implements Parcelable {
    static final String TAG = "BundleInfo";

    /**
     * Path prefixes shared with the other utilities; whatever follows them is the asset name or
     * the file path.
     */
    final static String ASSETS_PREFIX = "assets://";
    final static String FILE_PREFIX = "file://";

    final static String BUNDLE_SPLITED = "__BUNDLE_SPLITED__"; // 是否分包
    final static String BUNDLE_VERSION = "__BUNDLE_VERSION__"; // bundle版本

    /**
     * Both stay 0 when the header has no split key, so a plain bundle reports version 0.
     */
    int version = 0;
    int splited = 0;

    public BundleInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, version first, so the two
     * methods must change together.
     */
    private BundleInfo(Parcel in) {
        version = in.readInt();
        splited = in.readInt();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSplited() {
        return splited;
    }

    public void setSplited(int splited) {
        this.splited = splited;
    }

    /**
     * Only the value 2 marks a base bundle; a plain bundle gets 0, and any other value is kept as
     * read.
     */
    public boolean isBaseBundle() {
        return splited == 2;
    }

    /**
     * Only a header that begins with the split key is parsed. Splitting on ';' and '=' gives
     * alternating keys and values, so "__BUNDLE_SPLITED__=2;__BUNDLE_VERSION__=15;" yields splited
     * 2 and version 15. Unknown keys are skipped, and a key with no value after it leaves its
     * field unchanged.
     */
    private static BundleInfo parseContent(String content) {
        BundleInfo info = new BundleInfo();

        // 解析content
        if (content.startsWith(BUNDLE_SPLITED)) {
            String[] params = content.split(";|=");
            for (int i = 0; i < params.length; i += 2) {
                String key = params[i];
                switch (key) {
                    case BUNDLE_SPLITED:
                        //分包
                        if (i + 1 < params.length) {
                            info.setSplited(parseLeadingInt(params[i + 1]));
                        }
                        break;
                    case BUNDLE_VERSION:
                        //版本
                        if (i + 1 < params.length) {
                            info.setVersion(parseLeadingInt(params[i + 1]));
                        }
                        break;
                }
            }
        } else {
            //普通包
            info.setSplited(0);
        }
        return info;
    }

    private static int parseLeadingInt(String value) {
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return Integer.parseInt(value.substring(0, end));
    }

    /**
     * Returns null when there is no AssetManager or when reading fails. Otherwise it returns a
     * BundleInfo, which falls back to unsplit with version 0 if the header is not recognised.
     */
    public static BundleInfo parseBundle(@NonNull Context context, @NonNull String packagePath) {
        BundleInfo map = null;

        QYReactLog.d(TAG, "parseBundle:", packagePath);

        if (packagePath.startsWith(ASSETS_PREFIX)) {
            try {
                String fileName = packagePath.substring(ASSETS_PREFIX.length());

                AssetManager manager = context.getAssets();
                if (manager == null) {
                    return map;
                }
                InputStream in = manager.open(fileName);
                // Only the first 50 bytes are read, so the header keys and values must fit within
                // them; unread slots stay zero and parseLeadingInt drops them.
                byte[] buffer = new byte[50];
                in.read(buffer, 0, 50);
                // Decodes with the platform default charset, while the file branch reads
                // characters through FileReader.
                String content = new String(buffer);
                map = parseContent(content);
                in.close();
            } catch (IOException e) {
                QYReactLog.e("parseBundle error", e.getMessage());
            }
        } else {
            // A path without either prefix is used unchanged as a file path.
            if (packagePath.startsWith(FILE_PREFIX)) {
                packagePath = packagePath.substring(FILE_PREFIX.length());
            }

            File file = new File(packagePath);
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                char[] buffer = new char[50];
                fileReader.read(buffer);
                String content = new String(buffer);
                map = parseContent(content);
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        // The null check keeps the debug log from dereferencing a failed parse.
        if (map != null) {
            QYReactLog.d(TAG, "parse end, splited:", map.getSplited(), ",version:", map.getVersion());
        }

        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(splited);
    }

    public static final Parcelable.Creator<BundleInfo> CREATOR = new Creator<BundleInfo>() {
        @Override
        public BundleInfo createFromParcel(Parcel source) {
            return new BundleInfo(source);
        }

        @Override
        public BundleInfo[] newArray(int size) {
            return new BundleInfo[size];
        }
    };
}
