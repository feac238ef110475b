/*
 * Wraps one FilmEntity for the publish queue and adds its own video sections, image path, and
 * headset and microphone flags. Most getters and setters forward to the wrapped film, so setFilm
 * must run before any of them or they throw NullPointerException. The status, path and cover
 * setters change the film object itself, so every holder of that same reference sees the change,
 * such as a SimpleTaskEntity filled from getFilm. isRecordingWithMic combines the two local flags
 * with the film's material id.
 */
package com.velreren.papaqi.feedpublish;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.List;

public class FilmTaskEntity {

    /**
     * Kept by reference: setFilm stores the given object and getFilm hands the same object back.
     */
    private FilmEntity film;
    /**
     * Stored apart from the film; setSections keeps the caller's list reference.
     */
    private List<VideoSection> sections;
    private String imgFilePath;
    /**
     * Both flags start false and change only through their setters; isRecordingWithMic reads both.
     */
    private boolean headsetEnabled = false;
    private boolean micEnabled = false;

    public String getFilmId() {
        return film.getFilmId();
    }

    public FilmEntity.FilmStatus getFilmStatus() {
        return film.getStatus();
    }

    public void setFilmStatus(FilmEntity.FilmStatus filmStatus) {
        film.setStatus(filmStatus);
    }

    public List<VideoSection> getSections() {
        return sections;
    }

    public void setSections(List<VideoSection> sections) {
        this.sections = sections;
    }

    public String getFilmPath() {
        return film.getFilmPath();
    }

    public void setFilmPath(String filmPath) {
        film.setFilmPath(filmPath);
    }

    public FilmEntity getFilm() {
        return film;
    }

    public void setFilm(FilmEntity film) {
        this.film = film;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    /**
     * Writes the film (its status, urls and file ids) back to the capture engine's store, where
     * loadTasks finds it at the next start; the second argument is passed as false.
     */
    public void removeFromCache() {
        EditorEngines.captureEngine.saveFilm(film, false);
    }

    /**
     * Read straight from the film and can be null; getTaskFeeds reads the film's time directly and
     * handles the null case there.
     */
    public String getSubmittedTime() {
        return film.getSubmittedTime();
    }

    /**
     * True when the mic is on and either the headset is on or the material id is anything but -9L.
     * For example, mic on, headset off and id -9 gives false, while mic on, headset off and id 5
     * gives true. With the mic off it is false whatever the other values.
     */
    public boolean isRecordingWithMic() {
        return (headsetEnabled && micEnabled) || (micEnabled && !(film.getMaterialId() == -9L));
    }

    public String getUid() {
        return film.getUid();
    }

    public String getFilmCoverPath() {
        return film.getFilmCoverPath();
    }

    public void setFilmCoverPath(String filmCoverPath) {
        film.setFilmCoverPath(filmCoverPath);
    }

    public String getUserName() {
        return film.getUserName();
    }

    public String getUserIcon() {
        return film.getUserIcon();
    }

    public List<HashTag> getHashTags() {
        return film.getHashTags();
    }

    public long getMaterialId() {
        return film.getMaterialId();
    }

    public String getMaterialDescription() {
        return film.getMaterialDescription();
    }

    public String getMaterialUrl() {
        return film.getMaterialUrl();
    }

    public FilmEntity.FilmType getFilmType() {
        return film.getFilmType();
    }

    /**
     * Read from the film, unlike isHeadsetEnabled, which returns this entity's own flag.
     */
    public boolean isHeadsetWithMicro() {
        return film.isHeadsetWithMicro();
    }

    public String getFileId() {
        return film.getFileId();
    }

    public String getMaterialVideoPath() {
        return film.getMaterialVideoPath();
    }

    public String getMaterialCoverPath() {
        return film.getMaterialCoverPath();
    }

    public FilmEntity.MaterialUploadStatus getMaterialUploadStatus() {
        return film.getMaterialUploadStatus();
    }

    public boolean isHeadsetEnabled() {
        return headsetEnabled;
    }

    public void setHeadsetEnabled(boolean enabled) {
        this.headsetEnabled = enabled;
    }

    public void setMicEnabled(boolean enabled) {
        this.micEnabled = enabled;
    }

    public boolean isAllVideoSectionWithHeadset() {
        return film.isAllVideoSectionWithHeadset();
    }

    public int getMaterialVolume() {
        return film.getMaterialVolume();
    }

    public int getVoiceVolume() {
        return film.getVoiceVolume();
    }
}
