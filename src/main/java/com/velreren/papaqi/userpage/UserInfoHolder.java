package com.velreren.papaqi.userpage;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.FilmTaskEntity;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the app knows about its user: the drafts and publish tasks on this device, and the counts
 * of the user's own page as last loaded (setUserInfo).
 */
public class UserInfoHolder {

    private static UserFullInfoEntity userInfo;

    /** Kept when the logged-in user's own page has loaded. */
    public static void setUserInfo(UserFullInfoEntity info) {
        userInfo = info;
    }

    public static String getUserId() {
        return LoginManager.getUserId();
    }

    /** 1 for a logged-in user, 0 for a visitor. */
    public static int getUserType() {
        return LoginManager.isLoggedIn() ? 1 : 0;
    }

    public static int getUserLevel() {
        return userInfo == null || userInfo.getUser() == null ? 0 : userInfo.getUser().getGender();
    }

    public static long getFansCount() {
        return userInfo == null ? 0 : userInfo.getFollowerCount();
    }

    public static long getFollowCount() {
        return userInfo == null ? 0 : userInfo.getFollowingCount();
    }

    public static long getLikeCount() {
        return userInfo == null ? 0 : userInfo.getLikedCount();
    }

    private static List<FilmEntity> drafts() {
        List<FilmEntity> drafts = EditorEngines.DraftDao.getDrafts();
        return drafts == null ? new ArrayList<FilmEntity>() : drafts;
    }

    public static int getDraftCount() {
        return drafts().size();
    }

    public static boolean hasDraft() {
        return getDraftCount() > 0;
    }

    /** Publish tasks that failed. */
    public static int getFailedCount() {
        return VideoFeedPublishManager.countFailedTasks();
    }

    /** Published feeds still waiting for review. */
    public static int getPendingCount() {
        return TaskFeedManager.getReviewingCount();
    }

    public static boolean hasPendingFeeds() {
        return !VideoFeedPublishManager.getTasks().isEmpty() || getPendingCount() > 0;
    }

    /** Materials that drafts and publish tasks still use (their files must stay). */
    public static Set<Long> getDraftAndLocalMaterialIds() {
        Set<Long> ids = new HashSet<>();
        for (FilmEntity film : films()) {
            ids.add(film.getMaterialId());
        }
        return ids;
    }

    public static Set<Long> getDraftAndLocalTvIds() {
        Set<Long> ids = new HashSet<>();
        for (FilmEntity film : films()) {
            ids.add(film.getMaterialTvId());
        }
        return ids;
    }

    private static List<FilmEntity> films() {
        List<FilmEntity> films = new ArrayList<>(drafts());
        for (FilmTaskEntity task : VideoFeedPublishManager.getTasks()) {
            films.add(task.getFilm());
        }
        return films;
    }
}
