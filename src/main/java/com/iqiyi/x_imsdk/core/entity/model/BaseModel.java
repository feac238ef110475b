package com.iqiyi.x_imsdk.core.entity.model;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * The media part of a message (image, rich text, custom payload).
 */
public abstract class BaseModel implements Parcelable, Serializable {

    public abstract String getUrl();
}
