/*
 * Serializable scheduling settings: a priority within a group, a group priority, and whether
 * mobile-network downloads are allowed.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class ScheduleBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable as long as this value stays
     * unchanged.
     */
    private static final long serialVersionUID = 6878404336225862966L;
    
    public int        prority;          //在组内的权重
    public int        groupPriority;    //组的权重
    public boolean    allowDownloadInMobile;  //是否允许在移动网络下载
    /**
     * Prints only the two priority fields.
     */
    @Override
    public String toString() {
        return "ScheduleBean{" +
                "prority=" + prority +
                ", groupPriority=" + groupPriority +
                '}';
    }
}
