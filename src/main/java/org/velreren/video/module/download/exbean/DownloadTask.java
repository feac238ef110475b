/*
 * Serializable flat record of a task's name, path, key, size, progress, status, delete flag and
 * error text. Tasks sort by their key.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class DownloadTask implements Serializable, Comparable<DownloadTask> {
    public String    f_name;//title
    public String    f_path;
    public String    f_key;//唯一标识
    public long      f_size;
    public float     f_prog;
    public int       f_sta;//下载状态
    /**
     * Zero by default, meaning not deleted.
     */
    public int       f_needdel = 0;//是否被删除，默认0
    public String    f_err;
    
    @Override
    public String toString() {
        return "FeedbackObject{" +
                "f_name='" + f_name + '\'' +
                ", f_path='" + f_path + '\'' +
                ", f_key='" + f_key + '\'' +
                ", f_size=" + f_size +
                ", f_prog=" + f_prog +
                ", f_sta=" + f_sta +
                ", f_needdel=" + f_needdel +
                ", f_err='" + f_err + '\'' +
                '}';
    }
    
    /**
     * Lexicographic String order on f_key, so "a10" sorts before "a9". Both keys must be non-null,
     * or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(DownloadTask another) {
        //按照 f_key 升序排序
        return this.f_key.compareTo(another.f_key);
    }
}
