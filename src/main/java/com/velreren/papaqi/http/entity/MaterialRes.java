/*
 * Holds a material's resource id, url and text, and parcels them as three strings in that order.
 * getName returns the url field; there is no separate name field.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MaterialRes  implements Parcelable{

    /**
     * Reads in the order writeToParcel writes, which is id, url, text.
     */
    protected MaterialRes(Parcel in) {
        resourceId = in.readString();
        resourceUrl = in.readString();
        resourceText = in.readString();
    }

    public static final Creator<MaterialRes> CREATOR = new Creator<MaterialRes>() {
        @Override
        public MaterialRes createFromParcel(Parcel in) {
            return new MaterialRes(in);
        }

        @Override
        public MaterialRes[] newArray(int size) {
            return new MaterialRes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(resourceUrl);
        dest.writeString(resourceText);
    }
    /**
     * Leaves all three fields null. FeedDetailEntity creates one of these as its placeholder
     * material.
     */
    public MaterialRes(){

    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /** The material's name: FeedDetailParser keeps the answer's "name" as the resource url. */
    public String getName() {
        return resourceUrl;
    }

    public String getResourceText() {
        return resourceText;
    }

    public void setResourceText(String resourceText) {
        this.resourceText = resourceText;
    }

    /**
     * These fields are package-private and, unlike FeedDetailEntity's, are not marked private.
     */
    String resourceId;
    String resourceUrl;
    String resourceText;
}
