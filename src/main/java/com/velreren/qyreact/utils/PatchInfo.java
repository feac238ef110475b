package com.velreren.qyreact.utils;

/**
 * One bundle patch offered by the patch server: its id, version, download url and signature.
 */
public class PatchInfo {
    public String id;
    public String version;
    public String download;
    public String sig;
}
