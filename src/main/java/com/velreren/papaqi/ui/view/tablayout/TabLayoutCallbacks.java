package com.velreren.papaqi.ui.view.tablayout;

/** Callbacks of the tab bars. */
public class TabLayoutCallbacks {

    public interface TabClickListener {
        /** A tab was chosen (also when it was chosen already, where the bar says so). */
        void onTabSelected(int position);

        void onTabReselected(int position);
    }
}
