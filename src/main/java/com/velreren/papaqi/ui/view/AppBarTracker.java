package com.velreren.papaqi.ui.view;

/** Follows the app bar of the page that a MyRecycleView scrolls under. */
public interface AppBarTracker {
}
