package org.velreren.android.video.ui.account.areacode;

import java.util.Locale;

/**
 * Sort keys of region names for the letter index: a Latin name is its own key; the app has no
 * pinyin table, so other names are keyed by their first character's code.
 */
public final class RegionRepository {
    private static final RegionRepository INSTANCE = new RegionRepository();

    private RegionRepository() {
    }

    public static RegionRepository getInstance() {
        return INSTANCE;
    }

    public String getPinyin(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        if (first < 128) {
            return name.toLowerCase(Locale.US);
        }
        return "#" + name;
    }
}
