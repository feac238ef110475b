/*
 * Carries the data for one film project between screens and into storage: who made it, the
 * uploaded video's id and address, hash tags, the material clip it reuses with its paths, URLs,
 * file ids and two volume levels, the capture orientation, and how far the film and material have
 * progressed through their status enums. save() hands the object to EditorEngines.DraftDao and
 * then records its filmId through AppPrefs. writeToParcel and the Parcel constructor must move the
 * fields in the same order, with enums as ordinals and -1 for null. Equality rests on filmId
 * alone.
 */
package com.velreren.papaqi.videoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.utils.LogUtil;
import com.velreren.papaqi.utils.OrientationHelper.OrientationListener.Direction;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A new instance starts as a reaction capture with DRAFT status, SUBMITTED material upload,
 * portrait gravity, material volume 30 and voice volume 100. An instance rebuilt from a Parcel
 * instead takes every field from the parcel, so its enums may be null.
 */
public class FilmEntity implements Parcelable, Serializable{

    public static final String TAG = "FilmEntity";

    public enum FilmType {
        NORMAL_CAPTURE,
        REACTION_CAPTURE,
        LOCAL_VIDEO
    }

    public static final int FILM_NORMAL = 0;
    public static final int FILM_REACTION = 1;

    private String uid;

    /**
     * 用户名
     */
    private String userName;
    /**
     * 用户头像
     */
    private String userIcon;
    private String sessionId;
    /**
     * 视频id
     */
    private String fileId;
    /**
     * 视频地址
     */
    private String videoUrl;
    /**
     * 是否需要归档
     */
    private int needArchive;
    /**
     * 视频描述
     */
    private String VideoDescription;

    /**
     * Defaults to REACTION_CAPTURE, so isReactionMode() is true on a fresh object until
     * setFilmType says otherwise.
     */
    private FilmType filmType = FilmType.REACTION_CAPTURE;

    /**
     * Starts empty so the tag helpers can iterate a fresh object. setHashTags and the Parcel
     * constructor replace the list itself, and getHashTags hands out this same list rather than a
     * copy.
     */
    private List<HashTag> hashTags = new ArrayList<HashTag>();

    /**
     * Material upload steps in order. The ordinal is what goes into the Parcel, so inserting or
     * reordering constants changes how existing parcels are read back.
     */
    public enum MaterialUploadStatus {
        SUBMITTED,
        COVER_UPLOADED,
        VIDEO_UPLOADED,
        PUBLISHED
    }

    /**
     * When this id is positive and no explicit material path is set, getMaterialVideoPath and
     * getMaterialCoverPath derive paths from it.
     */
    private long materialId;
    private String filmId;
    private String filmPath;
    private String filmCoverPath;
    private long materialTvId;
    private String materialVideoDownloadUrl;
    private String materialCoverDownloadUrl;
    private String materialVideoPath;
    private String materialCoverPath;
    private String materialCoverShareUrl;
    private String materialVideoShareUrl;
    private String materialCoverFileId;
    private String materialVideoFileId;
    private boolean needMaterialArchive;
    private int selectedVideoSection;
    private String materialDescription;
    private String materialUrl;

    private int materialDuration;
    private String lastEditTime;
    private String submittedTime;

    private boolean headsetWithMicro;
    private boolean allVideoSectionWithHeadset;
    private MaterialUploadStatus materialUploadStatus = MaterialUploadStatus.SUBMITTED;
    private boolean materialEnded = false;
    /**
     * Volume levels default to 30 for the material and 100 for the voice; the setters store any
     * int without clamping.
     */
    private int materialVolume = 30;
    private int voiceVolume = 100;

    public FilmEntity() {
    }

    /**
     * Persists this film as a draft and marks it as the capture being processed. filmId should be
     * set first, because it is both what the log line prints and what AppPrefs records.
     */
    public void save() {
        LogUtil.debug("tag_capture", TAG, " filmId = ", getFilmId());
        EditorEngines.DraftDao.saveFilm(this, false);
        // Runs after the DraftDao call, so the recorded film id refers to a film whose save call
        // has already returned.
        AppPrefs.setCaptureProcessing(PPQApplication.getInstance(), getFilmId());
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getNeedArchive() {
        return needArchive;
    }

    public void setNeedArchive(int needArchive) {
        this.needArchive = needArchive;
    }

    public String getVideoDescription() {
        return VideoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        VideoDescription = videoDescription;
    }

    public List<HashTag> getHashTags() {
        return hashTags;
    }
    
    public void setHashTags(List<HashTag> hashTags){
        this.hashTags = hashTags;
    }
    
    /**
     * Removes the first tag whose id equals the given tag's id, so a different HashTag object with
     * the same id still matches. It does nothing for a null tag, a null id, or a null or empty
     * list. Example: ids [a, b, a] and a tag with id a leave [b, a].
     */
    public void deleteTag(HashTag hashTag){
        if (hashTag == null || hashTag.getId() == null || hashTags == null
                || hashTags.size() <= 0) {
            return;
        }
        for(int i =0 ; i< hashTags.size() ;i++){
            if(hashTag.getId().equals(hashTags.get(i).getId())){
                // Returning right after remove(i) means the index shift caused by the removal
                // never skips or repeats an element.
                hashTags.remove(i);
                return;
            }
        }
    }
    
    /**
     * Same first-match removal as deleteTag, but keyed by a raw id; TextUtils.isEmpty turns both a
     * null and an empty id into a no-op.
     */
    public void deleteTagById(String tagId){
        if (TextUtils.isEmpty(tagId)) {
            return;
        }
        for(int i =0 ; i< hashTags.size() ;i++){
            if(tagId.equals(hashTags.get(i).getId())){
                hashTags.remove(i);
                return;
            }
        }
    }
    
    /**
     * Linear scan by id; a null or empty id is reported as not contained instead of being
     * compared.
     */
    public boolean ContainsTag(String tagId){
        if (TextUtils.isEmpty(tagId)) {
            return false;
        }
        for(HashTag tag : hashTags){
            if(tagId.equals(tag.getId())){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Appends the tag only if it has a non-empty id and name and no existing tag shares its id,
     * and returns true only in that case. The tag itself must be non-null, since getId() is called
     * on it directly. Example: adding id b to [a, b] returns false and leaves the list unchanged.
     */
    public boolean addTag(HashTag hashTag){
        if(TextUtils.isEmpty(hashTag.getId()) || TextUtils.isEmpty(hashTag.getName())){
            return false;
        }
        for(int i =0 ; i< hashTags.size() ;i++){
            if(hashTag.getId().equals(hashTags.get(i).getId())){
                return false;
            }
        }
        hashTags.add(hashTag);
        return true;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(final long materialId) {
        this.materialId = materialId;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(final String filmId) {
        this.filmId = filmId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getFilmPath() {
        return filmPath;
    }

    public void setFilmPath(final String filmPath) {
        this.filmPath = filmPath;
    }

    public int getSelectedVideoSection() {
        return selectedVideoSection;
    }

    public void setSelectedVideoSection(int sectionNumber) {
        selectedVideoSection = sectionNumber;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public void setMaterialDescription(final String materialDescription) {
        this.materialDescription = materialDescription;
    }

    public int getMaterialDuration() {
        return materialDuration;
    }

    public void setMaterialDuration(final int materialDuration) {
        this.materialDuration = materialDuration;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLastEditTime() {
        return lastEditTime;
    }

    public void setLastEditTime(final String lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(final String submittedTime) {
        this.submittedTime = submittedTime;
    }

    /**
     * Film lifecycle stages in order. As with the other enums, the ordinal is what the Parcel
     * carries, so the constant order is part of the parcel format.
     */
    public enum FilmStatus {
        DRAFT,//草稿
        SUBMITTED,//submit成功
        COMPOSED,//composer 成功
        UPLOADED,//上传成功
        PUBLISHED//发布成功
    }

    /**
     * New films start as DRAFT; only setStatus or unparceling changes it.
     */
    private FilmStatus status = FilmStatus.DRAFT;

    public FilmStatus getStatus() {
        return status;
    }

    public void setStatus(final FilmStatus status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(final String userIcon) {
        this.userIcon = userIcon;
    }

    public String getFilmCoverPath() {
        return filmCoverPath;
    }

    public void setFilmCoverPath(final String filmCoverPath) {
        this.filmCoverPath = filmCoverPath;
    }

    public FilmType getFilmType() {
        return filmType;
    }


    /**
     * Also false when filmType is null, which is the case for an object rebuilt from a parcel
     * written with a null type.
     */
    public boolean isReactionMode(){
        return filmType == FilmType.REACTION_CAPTURE;
    }

    public void setFilmType(FilmType filmType) {
        this.filmType = filmType;
    }
    /**
     * Defaults to PORTRAIT; getOrientation translates it into an OrientationHelper Direction.
     */
    private GravityModel gravityModel = GravityModel.PORTRAIT;

    public enum GravityModel{
        PORTRAIT,
        LANDSCAPE_LEFT,
        LANDSCAPE_RIGHT
    }
    public GravityModel getGravityModel() {
        return gravityModel;
    }

    public void setGravityModel(GravityModel gravityModel) {
        this.gravityModel = gravityModel;
    }

    /**
     * An explicitly set path wins. Otherwise, for a positive materialId, the path is recomputed
     * from FileUtils on each call and is not stored. Example: with the path unset and materialId
     * 7, this returns FileUtils.getMaterialVideoPath(7); with materialId 0, the stored null or
     * empty value comes back.
     */
    public String getMaterialVideoPath() {
        if(TextUtils.isEmpty(materialVideoPath) && materialId>0) {
            return FileUtils.getMaterialVideoPath(materialId);
        }
        return materialVideoPath;
    }

    public void setMaterialVideoPath(final String materialVideoPath) {
        this.materialVideoPath = materialVideoPath;
    }

    /**
     * Same fallback as getMaterialVideoPath, using FileUtils.getMaterialImagePath for the cover.
     */
    public String getMaterialCoverPath() {
        if(TextUtils.isEmpty(materialCoverPath) && materialId>0) {
            return FileUtils.getMaterialImagePath(materialId);
        }
        return materialCoverPath;
    }

    public void setMaterialCoverPath(final String materialCoverPath) {
        this.materialCoverPath = materialCoverPath;
    }

    /**
     * Starts from UP and only the two landscape models override it, so both PORTRAIT and a null
     * gravityModel yield UP.
     */
    public Direction getOrientation() {
        Direction orientation = Direction.UP;
        if(gravityModel==GravityModel.LANDSCAPE_LEFT){
            orientation = Direction.LEFT;
        }else if(gravityModel==GravityModel.LANDSCAPE_RIGHT){
            orientation = Direction.RIGHT;
        }

        return orientation;
    }

    /**
     * True for portrait and for a null gravityModel, since both map to UP.
     */
    public boolean isPortrait(){
        return getOrientation()== Direction.UP;
    }
    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    /**
     * Two entities are equal exactly when their filmIds are equal or both filmIds are null; every
     * other field is ignored.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FilmEntity that = (FilmEntity) o;

        // The double negation reads as: with a non-null filmId, filmId.equals(that.filmId);
        // otherwise, that.filmId == null.
        return !(filmId != null ? !filmId.equals(that.filmId) : that.filmId != null);

    }

    /**
     * Combines uid and filmId as 31 * hash(uid) + hash(filmId), counting a null field as 0.
     * Example: a null uid gives just hash(filmId).
     */
    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (filmId != null ? filmId.hashCode() : 0);
        return result;
    }

    /**
     * Returns 52 (42 + 10) when headsetWithMicro is set and 84 otherwise; nothing else affects the
     * result.
     */
    public int getVolumnRatio() {
        return headsetWithMicro?42+10: 84;
    }

    public boolean isHeadsetWithMicro() {
        return headsetWithMicro;
    }

    public void setHeadsetWithMicro(boolean headsetWithMicro) {
        this.headsetWithMicro = headsetWithMicro;
    }

    public boolean isMaterialEnded() {
        return materialEnded;
    }

    public void setMaterialEnded(boolean enabled) {
        materialEnded = enabled;
    }

    public MaterialUploadStatus getMaterialUploadStatus() {
        return materialUploadStatus;
    }

    public void setMaterialUploadStatus(MaterialUploadStatus materialUploadStatus) {
        this.materialUploadStatus = materialUploadStatus;
    }

    public String getMaterialCoverShareUrl() {
        return materialCoverShareUrl;
    }

    public void setMaterialCoverShareUrl(String materialCoverShareUrl) {
        this.materialCoverShareUrl = materialCoverShareUrl;
    }

    public String getMaterialVideoShareUrl() {
        return materialVideoShareUrl;
    }

    public void setMaterialVideoShareUrl(String materialVideoShareUrl) {
        this.materialVideoShareUrl = materialVideoShareUrl;
    }

    public String getMaterialCoverFileId() {
        return materialCoverFileId;
    }

    public void setMaterialCoverFileId(String materialCoverFileId) {
        this.materialCoverFileId = materialCoverFileId;
    }

    public String getMaterialVideoFileId() {
        return materialVideoFileId;
    }

    public void setMaterialVideoFileId(String materialVideoFileId) {
        this.materialVideoFileId = materialVideoFileId;
    }

    public boolean isNeedMaterialArchive() {
        return needMaterialArchive;
    }

    public void setNeedMaterialArchive(boolean needArchive) {
        this.needMaterialArchive = needArchive;
    }

    public boolean isAllVideoSectionWithHeadset() {
        return allVideoSectionWithHeadset;
    }

    public void setAllVideoSectionWithHeadset(boolean allVideoSectionWithHeadset) {
        this.allVideoSectionWithHeadset = allVideoSectionWithHeadset;
    }

    public int getMaterialVolume() {
        return materialVolume;
    }

    public void setMaterialVolume(int materialVolume) {
        this.materialVolume = materialVolume;
    }

    public int getVoiceVolume() {
        return voiceVolume;
    }

    public void setVoiceVolume(int voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public long getMaterialTvId() {
        return materialTvId;
    }

    public void setMaterialTvId(long materialTvId) {
        this.materialTvId = materialTvId;
    }

    public String getMaterialVideoDownloadUrl() {
        return materialVideoDownloadUrl;
    }

    public void setMaterialVideoDownloadUrl(String materialVideoDownloadUrl) {
        this.materialVideoDownloadUrl = materialVideoDownloadUrl;
    }

    public String getMaterialCoverDownloadUrl() {
        return materialCoverDownloadUrl;
    }

    public void setMaterialCoverDownloadUrl(String materialCoverDownloadUrl) {
        this.materialCoverDownloadUrl = materialCoverDownloadUrl;
    }

    /**
     * Returning 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each instance field in a fixed sequence that the Parcel constructor reads back one
     * for one. Adding, removing or reordering a write without the matching read shifts every later
     * value. Enums go as their ordinal or -1 for null, booleans as a single byte 1 or 0, and
     * hashTags through writeTypedList.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeString(this.userIcon);
        dest.writeString(this.sessionId);
        dest.writeString(this.fileId);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.needArchive);
        dest.writeString(this.VideoDescription);
        // -1 marks a null enum so the reader can restore null instead of indexing values().
        dest.writeInt(filmType == null ? -1 : filmType.ordinal());
        dest.writeTypedList(hashTags);
        dest.writeLong(this.materialId);
        dest.writeString(this.filmId);
        dest.writeString(this.filmPath);
        dest.writeString(this.filmCoverPath);
        dest.writeLong(this.materialTvId);
        dest.writeString(materialVideoDownloadUrl);
        dest.writeString(materialCoverDownloadUrl);
        dest.writeString(this.materialVideoPath);
        dest.writeString(this.materialCoverPath);
        dest.writeInt(materialUploadStatus == null ? -1 : materialUploadStatus.ordinal());
        dest.writeString(this.materialCoverShareUrl);
        dest.writeString(this.materialVideoShareUrl);
        dest.writeString(this.materialCoverFileId);
        dest.writeString(this.materialVideoFileId);
        dest.writeByte(needMaterialArchive ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedVideoSection);
        dest.writeString(this.materialDescription);
        dest.writeInt(this.materialDuration);
        dest.writeString(this.materialUrl);
        dest.writeString(this.lastEditTime);
        dest.writeString(this.submittedTime);
        dest.writeByte(headsetWithMicro ? (byte) 1 : (byte) 0);
        dest.writeByte(materialEnded ? (byte) 1 : (byte) 0);
        dest.writeByte(allVideoSectionWithHeadset ? (byte) 1 : (byte) 0);
        dest.writeInt(this.materialVolume);
        dest.writeInt(this.voiceVolume);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.gravityModel == null ? -1 : this.gravityModel.ordinal());
    }

    /**
     * Mirror of writeToParcel: reads the same types in the same order. Unlike with the no-arg
     * constructor, field defaults do not survive here, because every field is overwritten, and a
     * -1 ordinal becomes null.
     */
    protected FilmEntity(final Parcel in) {
        this.uid = in.readString();
        this.userName = in.readString();
        this.userIcon = in.readString();
        this.sessionId = in.readString();
        this.fileId = in.readString();
        this.videoUrl = in.readString();
        this.needArchive = in.readInt();
        this.VideoDescription = in.readString();
        int tmpFilmType = in.readInt();
        // The ordinal indexes values() directly, so the enum order at read time must match the
        // order at write time.
        this.filmType = tmpFilmType == -1 ? null : FilmType.values()[tmpFilmType];
        // Builds a fresh list from the parcel with HashTag.CREATOR, matching the writeTypedList
        // call.
        this.hashTags =  in.createTypedArrayList(HashTag.CREATOR);
        this.materialId = in.readLong();
        this.filmId = in.readString();
        this.filmPath = in.readString();
        this.filmCoverPath = in.readString();
        this.materialTvId = in.readLong();
        materialVideoDownloadUrl = in.readString();
        materialCoverDownloadUrl = in.readString();
        this.materialVideoPath = in.readString();
        this.materialCoverPath = in.readString();
        int tmpMaterialUploadStatus = in.readInt();
        this.materialUploadStatus = tmpMaterialUploadStatus == -1 ? null : MaterialUploadStatus.values()[tmpMaterialUploadStatus];
        this.materialCoverShareUrl = in.readString();
        this.materialVideoShareUrl = in.readString();
        this.materialCoverFileId = in.readString();
        this.materialVideoFileId = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        this.needMaterialArchive = in.readByte() != 0;
        this.selectedVideoSection = in.readInt();
        this.materialDescription = in.readString();
        this.materialDuration = in.readInt();
        this.materialUrl = in.readString();
        this.lastEditTime = in.readString();
        this.submittedTime = in.readString();
        this.headsetWithMicro = in.readByte() != 0;
        this.materialEnded = in.readByte() != 0;
        this.allVideoSectionWithHeadset = in.readByte() != 0;
        this.materialVolume = in.readInt();
        this.voiceVolume = in.readInt();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : FilmStatus.values()[tmpStatus];
        int tmpGravityModel = in.readInt();
        this.gravityModel = tmpGravityModel == -1 ? null : GravityModel.values()[tmpGravityModel];
    }

    /**
     * Android looks up this static field to rebuild instances through the Parcel constructor and
     * to allocate typed arrays of them.
     */
    public static final Creator<FilmEntity> CREATOR = new Creator<FilmEntity>() {
        @Override
        public FilmEntity createFromParcel(final Parcel source) {
            return new FilmEntity(source);
        }

        @Override
        public FilmEntity[] newArray(final int size) {
            return new FilmEntity[size];
        }
    };
}
