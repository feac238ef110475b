/*
 * Extends ModuleBean and keeps a private thread-safe pool that holds up to ten DanmakuExBean
 * instances for reuse.
 */
package org.velreren.video.module.danmaku.exbean;

import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class DanmakuExBean extends ModuleBean{
    private static final Pools.SynchronizedPool<DanmakuExBean> pool =
            new Pools.SynchronizedPool<DanmakuExBean>(10);
}
