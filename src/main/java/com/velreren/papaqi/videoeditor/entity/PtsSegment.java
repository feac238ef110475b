/*
 * Holds one segment as three int pts values and converts lists of segments to and from a JSON
 * array of objects keyed start_pts, end_pts and material_pts. toJsonString and fromJsonString use
 * the same keys, so their output and input match.
 */
package com.velreren.papaqi.videoeditor.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtsSegment implements java.io.Serializable {
    public int startPts;
    public int endPts;
    public int materialPts;
    public PtsSegment() {
    }

    public PtsSegment(int startPts, int endPts, int materialPts) {
        this.startPts = startPts;
        this.endPts = endPts;
        this.materialPts = materialPts;

    }

    /**
     * The list must be non-null. A failed put is only printed, and the object is appended anyway.
     */
    public static String toJsonString(List<PtsSegment> list){
        JSONArray array = new JSONArray();
        for (PtsSegment ptsSegment : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("start_pts", ptsSegment.startPts);
                obj.put("end_pts", ptsSegment.endPts);
                obj.put("material_pts", ptsSegment.materialPts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * optInt yields 0 for a missing key, so an object holding only start_pts 5 becomes (5, 0, 0).
     */
    public static PtsSegment fromJsonObject(JSONObject obj){
        PtsSegment ptsSegment = new PtsSegment(
                obj.optInt("start_pts"),
                obj.optInt("end_pts"),
                obj.optInt("material_pts")
        );
        return ptsSegment;
    }

    /**
     * Never returns null. A parse error is printed and the segments read so far come back, which
     * is an empty list if the array itself fails to parse.
     */
    public static List<PtsSegment> fromJsonString(String jsonString){
        List<PtsSegment> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i=0;i<array.length();i++) {
                list.add(fromJsonObject(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
