/*
 * Describes one row of the task list. getTaskFeeds fills either the film, for a local publish
 * task, or the feed, for one under review, plus a status, a cover path and a submitted time that
 * serves as the sort key.
 */
package com.velreren.papaqi.feedpublish;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

/**
 * 此类用于保存任务列表中展示的任务
 */
public class SimpleTaskEntity {

    private FilmEntity film;
    private FeedDetailEntity feed;
    /**
     * getTaskFeeds sets PUBLISHING or PUB_FAILED on film rows and REVIEWING on feed rows.
     */
    private PublishStatus status;
    private String imgFilePath;
    /**
     * Compared as a plain string when getTaskFeeds sorts the list newest first.
     */
    private String submittedTime;

    public SimpleTaskEntity() {
    }

    @Override
    public String toString() {
        // Each id lookup checks its object for null first, so a row holding only a film or only a
        // feed prints "null" for the other id.
        return new StringBuffer("SimpleTaskEntity{")
                .append("filmEntity=")
                .append(film)
                .append(",filmEntity.id=")
                .append(film != null ? film.getFilmId() : "null")
                .append(", feedEntity=")
                .append(feed)
                .append(",feedEntity.id=")
                .append(feed != null ? feed.getFeedId() : "null")
                .append(", status=")
                .append(status)
                .append(", submittedTime=").append(submittedTime)
                .append(",ImgFilePath=").append(imgFilePath)
                .toString();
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

    public FeedDetailEntity getFeed() {
        return feed;
    }

    public void setFeed(FeedDetailEntity feed) {
        this.feed = feed;
    }

    public PublishStatus getStatus() {
        return status;
    }

    public void setStatus(PublishStatus status) {
        this.status = status;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public enum PublishStatus {
        PUBLISHING, REVIEWING, PUB_FAILED
    }
}
