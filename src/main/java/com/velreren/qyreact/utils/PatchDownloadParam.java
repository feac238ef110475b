package com.velreren.qyreact.utils;

/**
 * The ids sent with a bundle patch query.
 */
public class PatchDownloadParam {
    public String qyid;
    public String platformId;

    public PatchDownloadParam(String qyid, String platformId) {
        this.qyid = qyid;
        this.platformId = platformId;
    }
}
