package com.iqiyi.passportsdk.account;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

/** The area codes the passport server supports; onRegionsLoaded/onLoadFailed are the SDK's names. */
public abstract class RegionListCallback {
    public abstract void onSuccess(List<Region> regions);

    public abstract void onFailed();

    public void onRegionsLoaded(List<Region> regions) {
        onSuccess(regions);
    }

    public void onLoadFailed() {
        onFailed();
    }
}
