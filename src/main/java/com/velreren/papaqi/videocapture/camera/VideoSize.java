/*
 * Mutable width and height pair with value equality, so two instances with the same dimensions
 * compare equal and hash alike. It can therefore be used as a map key or a list element.
 */
package com.velreren.papaqi.videocapture.camera;

import com.velreren.papaqi.videocapture.util.Logger;

public class VideoSize implements Cloneable {
    public int width;
    public int height;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Uses Object.clone for a shallow copy, which is complete because both fields are ints. If
     * cloning throws, the error is logged and null is returned.
     */
    public VideoSize copy() {
        VideoSize mClone = null;
        try {
            mClone = (VideoSize) super.clone();
            mClone.width = width;
            mClone.height = height;
        } catch (CloneNotSupportedException e) {
            Logger.logErrorWithTag("TAG", e.toString());
        }

        return mClone;
    }

    /**
     * Standard 31-multiplier hash over height then width, for example 640x480 gives
     * 31*(31+480)+640 = 16481.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class comparison, so a subclass instance never equals a plain VideoSize even
        // with the same dimensions.
        if (getClass() != obj.getClass())
            return false;
        VideoSize other = (VideoSize) obj;
        if (height != other.height)
            return false;
        if (width != other.width)
            return false;
        return true;
    }
}
