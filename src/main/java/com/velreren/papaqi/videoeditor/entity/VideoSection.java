/*
 * Holds everything stored about one video clip of a film: its file, thumbnail and frame paths,
 * frame size and rotation, filter and camera choices, the original and cut time ranges, play
 * speed, reverse state, and timing data for green-screen material. Apart from its fields it has
 * plain accessors, a toString for logging, and equals and hashCode that look only at
 * videoSectionId. copyEntity builds a field-by-field duplicate under a new id and shares the
 * source's pause-segment list with it. The class is Serializable, so every field, including the
 * list of pause segments, is part of its serialized form.
 */
package com.velreren.papaqi.videoeditor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSection implements Serializable {
    /**
     * Sole identity of a section: equals and hashCode compare nothing else, so two objects with
     * the same id count as the same section even when every other field differs.
     */
    private long videoSectionId;
    private String uid;
    private String filmId;
    /**
     * Path of the clip's media file; copies made by copyEntity keep the same path, so several
     * sections can point at one file, which is why removal in the editor counts users of a path
     * before deleting files.
     */
    private String videoSectionPath;
    private String thumbnailPath;
    private String framesPath;
    /**
     * Stored frame size; before reverse transcoding the editor halves both sides when either one
     * exceeds 1000.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoAngle;
    private int filterType;
    /**
     * Playback speed multiplier; the editor divides the cut length by it to get finalDuration, so
     * 2.0 halves the duration and 0.5 doubles it.
     */
    private float playSpeed;
    private long originStartTime;
    private long originEndTime;
    /**
     * Length of the unedited clip; the editor narrows this long to int when handing it to the
     * reverse transcoder.
     */
    private long originDuration;
    /**
     * Start of the kept range within the clip; together with cutEndTime it bounds both the
     * finalDuration calculation and the range sent to the reverse transcoder, and a non-reversed
     * model starts playing here.
     */
    private long cutStartTime;
    private long cutEndTime;
    /**
     * Length after cutting and speed change, recomputed by the editor as (cutEndTime -
     * cutStartTime) / playSpeed; a cut of 6000 at speed 1.5 gives 4000. The film's total length is
     * the sum of this field over its sections.
     */
    private long finalDuration;
    private boolean isCut;
    /**
     * Zero-based position of the section within its film; the editor rewrites it from the list
     * index after each move, duplicate or removal, so the stored order follows the list.
     */
    private int order;
    /**
     * Target of reverse transcoding; while isReversed is set, playback uses this file from time 0
     * instead of the original file from cutStartTime.
     */
    private String reversedVideoSectionPath;
    private boolean isReversed;
    private long materialLastPts;//如果使用了绿幕视频，保存该段视频对应的绿幕视频的最后一帧pts
    private int filterIndex; // 视频使用的滤镜是第几个
    private int cameraIndex; // 视频是用哪个摄像头拍的
    private boolean faceTune; // 视频是否进行了美颜
    private boolean importedVideo; // 视频是否属于导入视频

    private boolean needMaterialAudio = false; // 当前视频片段是否有使用绿幕
    /**
     * Starts as an empty list, so a new section never returns null from the getter, though the
     * setter stores whatever reference it is given, null included.
     */
    private List<PtsSegment> materialPausedSectionEntityList = new ArrayList<>(); // 绿幕在录制的时候的暂停片段列表
    private int materialStartPts = 0; // 绿幕实际起点
    private int materialEndPts = 0; // 绿幕实际终点
    private int stopRecordVideoPts = 0;
    private int materialEndVideoPts = 0; // 绿幕录制的时候，视频片段结束时绿幕的pts

    public long getVideoSectionId() {
        return videoSectionId;
    }

    public void setVideoSectionId(long videoSectionId) {
        this.videoSectionId = videoSectionId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public String getVideoSectionPath() {
        return videoSectionPath;
    }

    public void setVideoSectionPath(String videoSectionPath) {
        this.videoSectionPath = videoSectionPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFramesPath() {
        return framesPath;
    }

    public void setFramesPath(String framesPath) {
        this.framesPath = framesPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoAngle() {
        return videoAngle;
    }

    public void setVideoAngle(int videoAngle) {
        this.videoAngle = videoAngle;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public long getOriginStartTime() {
        return originStartTime;
    }

    public void setOriginStartTime(long originStartTime) {
        this.originStartTime = originStartTime;
    }

    public long getOriginEndTime() {
        return originEndTime;
    }

    public void setOriginEndTime(long originEndTime) {
        this.originEndTime = originEndTime;
    }

    public long getOriginDuration() {
        return originDuration;
    }

    public void setOriginDuration(long originDuration) {
        this.originDuration = originDuration;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public void setCutStartTime(long cutStartTime) {
        this.cutStartTime = cutStartTime;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    public void setCutEndTime(long cutEndTime) {
        this.cutEndTime = cutEndTime;
    }

    public long getFinalDuration() {
        return finalDuration;
    }

    public void setFinalDuration(long finalDuration) {
        this.finalDuration = finalDuration;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getReversedVideoSectionPath() {
        return reversedVideoSectionPath;
    }

    public void setReversedVideoSectionPath(String reversedVideoSectionPath) {
        this.reversedVideoSectionPath = reversedVideoSectionPath;
    }

    public boolean isReversed() {
        return isReversed;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public long getMaterialLastPts() {
        return materialLastPts;
    }

    public void setMaterialLastPts(long materialLastPts) {
        this.materialLastPts = materialLastPts;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public boolean isFaceTune() {
        return faceTune;
    }

    public void setFaceTune(boolean faceTune) {
        this.faceTune = faceTune;
    }

    public boolean isImportedVideo() {
        return importedVideo;
    }

    public void setImportedVideo(boolean importedVideo) {
        this.importedVideo = importedVideo;
    }

    public boolean isNeedMaterialAudio() {
        return needMaterialAudio;
    }

    public void setNeedMaterialAudio(boolean needMaterialAudio) {
        this.needMaterialAudio = needMaterialAudio;
    }

    public void setMaterialPausedSectionEntityList(
            List<PtsSegment> materialPausedSectionEntityList) {
        this.materialPausedSectionEntityList = materialPausedSectionEntityList;
    }

    /**
     * Returns the stored list itself, so adding or removing segments through it changes this
     * section, and any copy sharing the list, directly.
     */
    public List<PtsSegment> getMaterialPausedSectionList() {
        return materialPausedSectionEntityList;
    }

    public int getMaterialStartPts() {
        return materialStartPts;
    }

    public void setMaterialStartPts(int materialStartPts) {
        this.materialStartPts = materialStartPts;
    }

    public int getMaterialEndPts() {
        return materialEndPts;
    }

    public void setMaterialEndPts(int materialEndPts) {
        this.materialEndPts = materialEndPts;
    }

    public int getStopRecordVideoPts() {
        return stopRecordVideoPts;
    }

    public void setStopRecordVideoPts(int stopRecordVideoPts) {
        this.stopRecordVideoPts = stopRecordVideoPts;
    }

    public int getMaterialEndVideoPts() {
        return materialEndVideoPts;
    }

    public void setMaterialEndVideoPts(int materialEndVideoPts) {
        this.materialEndVideoPts = materialEndVideoPts;
    }

    /**
     * Lists every field for logging under the label VideoSectionEntity, which differs from the
     * class name; the pause list is printed through its own toString.
     */
    @Override
    public String toString() {
        return "VideoSectionEntity{" +
                "videoSectionId=" + videoSectionId +
                ", uid='" + uid + '\'' +
                ", filmId='" + filmId + '\'' +
                ", videoSectionPath='" + videoSectionPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", framesPath='" + framesPath + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoAngle=" + videoAngle +
                ", filterType=" + filterType +
                ", playSpeed=" + playSpeed +
                ", originStartTime=" + originStartTime +
                ", originEndTime=" + originEndTime +
                ", originDuration=" + originDuration +
                ", cutStartTime=" + cutStartTime +
                ", cutEndTime=" + cutEndTime +
                ", finalDuration=" + finalDuration +
                ", isCut=" + isCut +
                ", order=" + order +
                ", reversedVideoSectionPath='" + reversedVideoSectionPath + '\'' +
                ", isReversed=" + isReversed +
                ", materialLastPts=" + materialLastPts +
                ", filterIndex=" + filterIndex +
                ", cameraIndex=" + cameraIndex +
                ", faceTune=" + faceTune +
                ", importedVideo=" + importedVideo +
                ", needMaterialAudio=" + needMaterialAudio +
                ", materialStartPts=" + materialStartPts +
                ", materialEndPts=" + materialEndPts +
                ", stopRecordVideoPts=" + stopRecordVideoPts +
                ", materialEndVideoPts=" + materialEndVideoPts +
                ", materialPausedSectionEntityList=" + materialPausedSectionEntityList +
                '}';
    }

    /**
     * Equality by id only; the getClass comparison means an instance of a subclass never equals a
     * VideoSection, even with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoSection that = (VideoSection) o;

        return videoSectionId == that.videoSectionId;

    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, matching equals; an id
     * of 2^32 + 1 gives 1 XOR 1 in the low word and so a hash of 0.
     */
    @Override
    public int hashCode() {
        return (int) (videoSectionId ^ (videoSectionId >>> 32));
    }

    /**
     * Builds a new section carrying every field of the given one except the id, which is taken
     * from the current time in milliseconds, so equals and hashCode normally treat it as a
     * separate section. No files are copied: the new section points at the same media, thumbnail,
     * frame and reversed paths.
     */
    public static VideoSection copyEntity(VideoSection entity) {
        VideoSection newEntity = new VideoSection();
        newEntity.setVideoSectionId(System.currentTimeMillis());
        newEntity.setUid(entity.getUid());
        newEntity.setFilmId(entity.getFilmId());
        newEntity.setVideoSectionPath(entity.getVideoSectionPath());
        newEntity.setThumbnailPath(entity.getThumbnailPath());
        newEntity.setFramesPath(entity.getFramesPath());
        newEntity.setVideoWidth(entity.getVideoWidth());
        newEntity.setVideoHeight(entity.getVideoHeight());
        newEntity.setVideoAngle(entity.getVideoAngle());
        newEntity.setFilterType(entity.getFilterType());
        newEntity.setPlaySpeed(entity.getPlaySpeed());
        newEntity.setOriginStartTime(entity.getOriginStartTime());
        newEntity.setOriginEndTime(entity.getOriginEndTime());
        newEntity.setOriginDuration(entity.getOriginDuration());
        newEntity.setCutStartTime(entity.getCutStartTime());
        newEntity.setCutEndTime(entity.getCutEndTime());
        newEntity.setFinalDuration(entity.getFinalDuration());
        newEntity.setCut(entity.isCut());
        newEntity.setOrder(entity.getOrder());
        newEntity.setReversedVideoSectionPath(entity.getReversedVideoSectionPath());
        newEntity.setReversed(entity.isReversed());
        newEntity.setMaterialLastPts(entity.getMaterialLastPts());
        newEntity.setFilterIndex(entity.getFilterIndex());
        newEntity.setFaceTune(entity.isFaceTune());
        newEntity.setImportedVideo(entity.isImportedVideo());
        newEntity.setCameraIndex(entity.getCameraIndex());
        newEntity.setNeedMaterialAudio(entity.isNeedMaterialAudio());
        // Passes the source's list object, not a copy, so both sections hold the same
        // pause-segment list.
        newEntity.setMaterialPausedSectionEntityList(entity.materialPausedSectionEntityList);

        // These four are read straight from the fields instead of through getters; the values are
        // the same either way.
        newEntity.setMaterialStartPts(entity.materialStartPts);
        newEntity.setMaterialEndPts(entity.materialEndPts);
        newEntity.setStopRecordVideoPts(entity.stopRecordVideoPts);
        newEntity.setMaterialEndVideoPts(entity.materialEndVideoPts);

        return newEntity;
    }
}
