package com.velreren.papaqi.capture.reaction;

/**
 * Where the camera picture sits over the material in a reaction video: scales in thousandths of
 * the video size and offsets in thousandths of the picture.
 */
public class ReactionPreview {
    public int scaleX;
    public int scaleY;
    public int translateX;
    public int translateY;
}
