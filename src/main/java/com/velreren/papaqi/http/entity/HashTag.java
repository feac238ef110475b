/*
 * Carries a hash tag's id and name, with two ways to move it: a Parcel for passing between
 * components, and org.json for turning a whole tag list into a JSON array string and back. toJson
 * writes objects with id and name keys. parseJsonArray reads those objects back through fromJson.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashTag implements Parcelable{
    String id;
    String name;

    /**
     * Reads id first and then name, matching writeToParcel.
     */
    protected HashTag(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<HashTag> CREATOR = new Creator<HashTag>() {
        @Override
        public HashTag createFromParcel(Parcel in) {
            return new HashTag(in);
        }

        @Override
        public HashTag[] newArray(int size) {
            return new HashTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
    public HashTag() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static HashTag fromJson(JSONObject jsonObject){
        HashTag hashTag = new HashTag();
        // optString returns an empty string when a key is absent, so missing fields come back as
        // "" and not as null.
        hashTag.setId(jsonObject.optString("id"));
        hashTag.setName(jsonObject.optString("name"));
        return hashTag;
    }

    public static String toJson(List<HashTag> hashTagList){
        JSONArray jsonArray = new JSONArray();
        for(HashTag hashTag : hashTagList){
            JSONObject jsonObject = new JSONObject();
            // If put fails, the error is only logged and the object is still added to the array. A
            // null id or name leaves that key out, so it reads back as "" through fromJson.
            try {
                jsonObject.put("id",hashTag.getId());
                jsonObject.put("name",hashTag.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Always returns a list and never null. If the string is not a JSON array, the exception is
     * logged and the empty list is returned.
     */
    public static List<HashTag> parseJsonArray(String value){
        List<HashTag> hashTagList = new ArrayList<HashTag>();
        try {
            JSONArray jsonArray = new JSONArray(value);
            for(int i= 0 ;i<jsonArray.length() ;i++){
                hashTagList.add(HashTag.fromJson(jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashTagList;
    }
}
