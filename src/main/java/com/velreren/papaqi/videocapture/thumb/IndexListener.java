/*
 * Callback that receives a filter index chosen directly rather than by sliding.
 */
package com.velreren.papaqi.videocapture.thumb;

public interface IndexListener {
    void onIndexSelected(int selectedIndex);
}
