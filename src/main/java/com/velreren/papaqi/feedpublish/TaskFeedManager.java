/*
 * Static entry points that the task list uses to read and change publish work. Local film tasks
 * live in VideoFeedPublishManager and the editor and capture engines, keyed by a string film id.
 * Feeds under review are read from FeedDao for the logged-in user and removed through the filter
 * engine, keyed by a long feed id. getTaskFeeds merges both sources into one list of
 * SimpleTaskEntity rows sorted by submitted time. Overloads split on the argument type, so a
 * String and a long reach different stores.
 */
package com.velreren.papaqi.feedpublish;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.videoeditor.dao.FeedDao;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskFeedManager {

    public static final String TAG = TaskFeedManager.class.getSimpleName();

    /**
     * 删除指定影片
     */
    public static void removeTask(String filmId) {
        // Removes the task from the publish manager first, then the film's sections, then the film
        // itself; each engine call passes false as its second argument.
        VideoFeedPublishManager.removeTask(filmId);
        EditorEngines.editorEngine.deleteByFilmId(filmId, false);
        EditorEngines.captureEngine.deleteFilmById(filmId, false);
    }

    public static void removeTaskById(long feedId) {
        // The publish manager keys feeds by string, so the id is passed in decimal; for example,
        // 42 becomes "42".
        VideoFeedPublishManager.removeFeed(String.valueOf(feedId));
        EditorEngines.filterEngine.deleteFeed(feedId, false);
    }

    /**
     * 重试动态接口
     */
    public static void addTask(String filmId) {
        // With a String argument this retries the film's task, while addTask(long) removes a feed;
        // the argument type alone decides which happens.
        VideoFeedPublishManager.retryTask(filmId);
    }

    /**
     * The server lists this feed now: the local copy kept while it was under review goes.
     */
    public static void addTask(long feedId) {
        removeTaskById(feedId);
    }

    /**
     * 重置所有影片任务
     */
    public static void clearAllTasks() {
        VideoFeedPublishManager.resetTasks();
    }

    /**
     * @return 失败影片的数量
     */
    public static int getPendingCount() {
        return VideoFeedPublishManager.countFailedTasks();
    }

    /**
     * @return 审核feed的数量
     */
    public static int getReviewingCount() {
        return VideoFeedPublishManager.getFeedCount();
    }

    /**
     * 取消指定动态与删除相同
     */
    public static void cancelTaskById(long feedId) {
        removeTaskById(feedId);
    }

    /**
     * Cancels the failure of the film's task (the retry icon): the task stays and runs again.
     */
    public static void cancelTaskById(String filmId) {
        VideoFeedPublishManager.retryTask(filmId);
    }

    public static List<SimpleTaskEntity> getTaskFeeds() {

        AppLogger.logDebug(TAG, "getTaskFeeds");

        // Film tasks are added first and reviewing feeds after them; the sort below reorders the
        // combined list.
        List<FilmTaskEntity> allTasks = VideoFeedPublishManager.getTasks();
        List<FeedDetailEntity> reviewingFeeds = getReviewingFeeds();

        List<SimpleTaskEntity> resultTasks = new ArrayList<>();
        for (FilmTaskEntity fte : allTasks) {
            SimpleTaskEntity ftask = new SimpleTaskEntity();
            ftask.setFilm(fte.getFilm());
            ftask.setStatus(SimpleTaskEntity.PublishStatus.PUBLISHING);
            // A film task starts as PUBLISHING and switches to PUB_FAILED when isRecordingWithMic
            // returns true.
            if (fte.isRecordingWithMic()) {
                ftask.setStatus(SimpleTaskEntity.PublishStatus.PUB_FAILED);
            }
            String t = fte.getFilm().getSubmittedTime();
            // Outside debug builds a missing time is replaced by the current epoch milliseconds as
            // a string, so that row sorts among the newest. In debug builds it stays null.
            if (t == null && !AppLogger.isDebugBuild()) {
                t = String.valueOf(System.currentTimeMillis());
            }
            ftask.setSubmittedTime(t);
            ftask.setImgFilePath(fte.getFilmCoverPath());
            resultTasks.add(ftask);
        }

        // The list is null when the user is not logged in, and then only film tasks are listed.
        if (reviewingFeeds != null && reviewingFeeds.size() > 0) {
            for (FeedDetailEntity fde : reviewingFeeds) {
                SimpleTaskEntity ftask = new SimpleTaskEntity();
                ftask.setFeed(fde);
                ftask.setStatus(SimpleTaskEntity.PublishStatus.REVIEWING);
                ftask.setImgFilePath(fde.getThumbnail());
                String t = fde.getSubmittedTime();
                if (t == null && !AppLogger.isDebugBuild()) {
                    t = String.valueOf(System.currentTimeMillis());
                }
                ftask.setSubmittedTime(t);
                resultTasks.add(ftask);
            }
        }

        // 按提交时间倒序
        Collections.sort(resultTasks, new Comparator<SimpleTaskEntity>() {
            public int compare(SimpleTaskEntity o1, SimpleTaskEntity o2) {
                // Lexicographic string order with the arguments swapped gives descending order.
                // For digit strings of equal length this matches numeric order; for example, "200"
                // comes before "150".
                return o2.getSubmittedTime().compareTo(o1.getSubmittedTime());
            }
        });

        AppLogger.logDebug(TAG, "getTaskFeeds result " + resultTasks.size());

        return resultTasks;
    }

    private static List<FeedDetailEntity> getReviewingFeeds() {
        // Returns null rather than an empty list, so callers must check for null.
        if (!LoginManager.isLoggedIn()) {
            return null;
        }
        return FeedDao.getInstance().getFeedsByUid(Long.valueOf(LoginManager.getUserId()).longValue());
    }

    public static String getFirstThumbnailUrl() {
        List<FilmEntity> films = EditorEngines.captureEngine.getDraftFilms();
        if (films != null && films.size() > 0) {
            for (FilmEntity film : films) {
                List<VideoSection> sections = EditorEngines.editorEngine.findByFilmId(film.getFilmId());
                if (sections != null && sections.size() > 0) {
                    return "file://" + sections.get(0).getThumbnailPath();
                }
            }
        }
        return "";
    }

}
