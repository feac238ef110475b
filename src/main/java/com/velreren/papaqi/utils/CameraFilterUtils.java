/*
 * Supplies the camera filter list and the matching display names and resource paths, each cached
 * in static fields after the first call so later calls return the same content. Filters are filled
 * lazily with a fixed set, names come from one of three string arrays chosen once through
 * AppPrefs, and paths come from a single string array. Every getter returns a read-only view over
 * the cached data.
 */
package com.velreren.papaqi.utils;

import android.content.Context;

import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CameraFilterUtils {
    private static ArrayList<CameraFilter> filters = new ArrayList<>();
    private static String[] filterNames;
    private static String[] filterPaths;
    private static Random random = new Random();

    public static List<CameraFilter> getFilters() {
        // The shared list is filled only while empty, so repeated calls here do not add the
        // defaults twice; callers cannot change it because only an unmodifiable view is returned.
        if (filters.size() == 0) { // 如果为空则添加的是默认滤镜
            addDefaultFilters();
        }
        return Collections.unmodifiableList(filters);
    }

    // 定制滤镜
    static void addDefaultFilters() {
        filters.add(CameraFilter.FILTER_PORTRAIT_NORMAL);
        filters.add(CameraFilter.FILTER_PORTRAIT_NATURE);
        filters.add(CameraFilter.FILTER_PORTRAIT_HOPE_FOR_FLOWER);
        filters.add(CameraFilter.FILTER_PORTRAIT_DEFAULT_COLOR);
        filters.add(CameraFilter.FILTER_PORTRAIT_COOL);
        filters.add(CameraFilter.FILTER_PORTRAIT_FILM);
        filters.add(CameraFilter.FILTER_PORTRAIT_LIGHT);
        filters.add(CameraFilter.FILTER_PORTRAIT_BLACK_WHITE_71);
    }

    public static List<String> getFilterNames(Context context) {
        // A negative stored plan means none was assigned yet; a random plan 0, 1 or 2 is drawn and
        // saved so the same name set is picked again on later launches.
        int filterPlan = AppPrefs.getFilterNamePlan(); // 用户之前分配了滤镜文案
        if (filterPlan < 0) {
            filterPlan = new Random().nextInt(3);
            AppPrefs.setFilterNamePlan(filterPlan);
        }
        // Names are loaded once per process, so the plan only selects the array on this first
        // load.
        if (filterNames == null || filterNames.length == 0) {
            switch (filterPlan) {
                case 0:
                    filterNames = context.getResources().getStringArray(R.array.ppq_filters_a);
                    break;
                case 1:
                    filterNames = context.getResources().getStringArray(R.array.ppq_filters_b);
                    break;
                case 2:
                    filterNames = context.getResources().getStringArray(R.array.ppq_filters_c);
                    break;
            }
        }
        return Collections.unmodifiableList(Arrays.asList(filterNames));
    }

    public static List<String> getFilterPaths(Context context) {
        // Paths are read from resources on the first call and reused afterwards.
        if (filterPaths == null || filterPaths.length == 0) {
            filterPaths = context.getResources().getStringArray(R.array.ppq_filter_paths);
        }
        return Collections.unmodifiableList(Arrays.asList(filterPaths));
    }
}
