/*
 * Serializable bundle of video metadata: ids, title, year, image URL, type flags for 3D and
 * panorama, and album placement.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public String aid;
    public String tvid;
    public int    res_type;
    public String title;
    public String year;

    public String imgurl;
    public int    video_type;
    public boolean    is3DSource; //是否3D资源
    /**
     * Starts at 1, while the other int fields default to 0.
     */
    public int t_3d = 1;//3d下载
    public int t_pano;//全景视频下载
    public boolean supportStar;

    public boolean showDubi;

    public boolean isDubi;
    
    /**
     * Position of this video within its album download group.
     */
    public int order;//单个视频在专辑下载组内的序号
    
    public String plistId;//专辑ID
    public String clm;


    @Override
    public String toString() {
        // Prints only the ids, title, resource and video types, image URL and 3D flag. Year, album
        // and order fields are left out.
        return "_SD{" +
                "aid='" + aid + '\'' +
                ", tvid='" + tvid + '\'' +
                ", res_type=" + res_type +
                ", title='" + title + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", video_type=" + video_type +
                ", is3DSource=" + is3DSource +
                '}';
    }
}
