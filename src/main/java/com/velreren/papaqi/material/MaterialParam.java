/*
 * Holds a material id and a tv id, and derives local video and cover paths from them through
 * FileUtils.
 */
package com.velreren.papaqi.material;

import com.velreren.papaqi.utils.file.FileUtils;

public class MaterialParam {
    private long materialId; // 素材ID
    private long tvId;       // 影片ID

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getTvId() {
        return tvId;
    }

    public void setTvId(long tvId) {
        this.tvId = tvId;
    }

    /**
     * A positive materialId wins over tvId; with neither positive the path is an empty string.
     */
    public String getVideoPath() {
        if (hasMaterialId()) {
            return FileUtils.getMaterialVideoPath(materialId);
        } else if (hasTvId()) {
            return FileUtils.getTvVideoPath(tvId);
        }
        return "";
    }

    public String getCoverPath() {
        if (hasMaterialId()) {
            return FileUtils.getMaterialImagePath(materialId);
        } else if (hasTvId()) {
            return FileUtils.getTvImagePath(tvId);
        }
        return "";
    }

    /**
     * Zero and negative ids count as absent, both here and in hasMaterialId.
     */
    public boolean hasTvId() {
        return tvId > 0;
    }

    public boolean hasMaterialId() {
        return materialId > 0;
    }

}
