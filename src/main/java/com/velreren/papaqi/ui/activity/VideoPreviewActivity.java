package com.velreren.papaqi.ui.activity;

import android.os.Bundle;

import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.ui.presenter.PreviewPresenter;
import com.velreren.papaqi.videoeditor.callback.EditorCallback;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

import java.io.File;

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
        surfaceView.initFactory(getAssets(), getFilesDir().getAbsolutePath() + File.separator,
                getApplicationInfo().dataDir + File.separator + "lib");
        // Playback starts once the surface exists and stops when it is torn down.
        surfaceView.setOnSurfaceCreatedListener(new EditorCallback() {
            @Override
            public void onStart() {
                presenter.startPlayPreview(surfaceView);
            }

            @Override
            public void onStop() {
                surfaceView.stop();
            }
        });
    }
}
