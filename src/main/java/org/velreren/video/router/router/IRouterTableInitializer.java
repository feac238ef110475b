/*
 * Lets a caller fill the router's route table, mapping registered URL templates to Activity
 * classes; ActivityRouter then drops any keys that fail its rule check.
 */
package org.velreren.video.router.router;

import android.app.Activity;

import java.util.Map;

/**
 * 表初始化器，供调用者自行初始化路由表
 */
public interface IRouterTableInitializer {
    void initRouterTable(Map<String, Class<? extends Activity>> mRouteTable);
}
