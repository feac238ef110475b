package com.velreren.papaqi.engine.access;

import com.velreren.papaqi.videoeditor.dao.FeedDao;
import com.velreren.papaqi.videoeditor.dao.FilmDao;
import com.velreren.papaqi.videoeditor.dao.VideoSectionDao;

public class EditorEngines {

    /**
     * The three singletons are fetched once, when this class is first loaded, and then shared by
     * every caller.
     */
    public static VideoSectionDao editorEngine = VideoSectionDao.getInstance();

    public static FilmDao captureEngine = FilmDao.getInstance();

    public static FeedDao filterEngine = FeedDao.getInstance();

}
