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

    public static FilmDao captureEngine = com.velreren.papaqi.videoeditor.dao.FilmDao.getInstance();

    public static FeedDao filterEngine = FeedDao.getInstance();

    /**
     * The same DAOs under the names that the editor, draft and publish screens use: DraftDao for
     * the films, SectionDao and FilmDao for the sections of a film.
     */
    public static com.velreren.papaqi.videoeditor.dao.FilmDao DraftDao = captureEngine;

    public static VideoSectionDao SectionDao = editorEngine;

    public static VideoSectionDao FilmDao = editorEngine;

}
