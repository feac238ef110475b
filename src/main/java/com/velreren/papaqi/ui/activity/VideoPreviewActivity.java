package com.velreren.papaqi.ui.activity;

import android.os.Bundle;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.ui.presenter.PreviewPresenter;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

/** Plays a film of the user's (extra "film_entity") once, as the publish page previews it. */
public class VideoPreviewActivity extends PPQBaseActivity {

    private GPUSurfaceView surfaceView;
    private PreviewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilmEntity film = getIntent().getParcelableExtra("film_entity");
        surfaceView = new GPUSurfaceView(this);
        setContentView(surfaceView);
        presenter = new PreviewPresenter(this, film.getFilmId(),
                EditorEngines.FilmDao.getSections(film.getFilmId()), film);
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                presenter.startPlayPreview(surfaceView);
            }
        });
    }
}
