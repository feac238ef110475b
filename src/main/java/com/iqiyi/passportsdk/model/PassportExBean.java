package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Message to the passport module ("passport" in ModuleManager): the action code and what it
 * carries. Beans are pooled: obtain one, send it, and the module releases it.
 */
public class PassportExBean extends ModuleBean {
    /** Module bits of every passport action. */
    public static final int MODULE_PASSPORT = 8388608;

    private static final Pools.SynchronizedPool<PassportExBean> pool = new Pools.SynchronizedPool<>(5);

    public String authcookie;
    public Context context;
    public Bundle extras;
    public Object obj;
    public UserInfo userInfo;

    private PassportExBean() {
    }

    private PassportExBean(int action) {
        mAction = action | MODULE_PASSPORT;
    }

    protected PassportExBean(Parcel in) {
        super(in);
        authcookie = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(authcookie);
        dest.writeBundle(extras);
    }

    public static PassportExBean obtain() {
        PassportExBean bean = pool.acquire();
        return bean != null ? bean : new PassportExBean();
    }

    public static PassportExBean obtain(int action) {
        PassportExBean bean = obtain();
        bean.mAction = action | MODULE_PASSPORT;
        return bean;
    }

    /** A bean outside the pool, for a single direct call. */
    public static PassportExBean create(int action) {
        return new PassportExBean(action);
    }

    public static void release(PassportExBean bean) {
        if (bean == null) {
            return;
        }
        bean.mAction = 0;
        bean.authcookie = null;
        bean.context = null;
        bean.extras = null;
        bean.obj = null;
        bean.userInfo = null;
        try {
            pool.release(bean);
        } catch (IllegalStateException alreadyInPool) {
            // released twice: it is in the pool once already
        }
    }

    public static final Creator<PassportExBean> CREATOR = new Creator<PassportExBean>() {
        @Override
        public PassportExBean createFromParcel(Parcel source) {
            return new PassportExBean(source);
        }

        @Override
        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };
}
