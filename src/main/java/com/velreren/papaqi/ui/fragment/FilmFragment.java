/*
 * Shows a fixed layout and nothing more: onCreateView logs the call and inflates film_fragment
 * without attaching it to the container.
 */
package com.velreren.papaqi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.AppLogger;

public class FilmFragment extends Fragment  {

    private static FilmFragment instance = null;

    public FilmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.logInfo("FilmFragment", "onCreateView");
        // The false flag leaves adding the view to the fragment machinery, which attaches it to
        // the container itself.
        return inflater.inflate(R.layout.film_fragment, container, false);
    }
}
