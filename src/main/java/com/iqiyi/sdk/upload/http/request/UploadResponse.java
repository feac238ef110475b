/*
 * Parses a JSON reply into code, data and msg strings; isSuccess is true only when code equals
 * "A00000".
 */
package com.iqiyi.sdk.upload.http.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse {
    private String code;
    private String data;
    private String msg;

    public UploadResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject != null){
                // optString yields "" for a missing key; if parsing fails, all three fields stay
                // null and isSuccess returns false.
                code = jsonObject.optString("code");
                data = jsonObject.optString("data");
                msg  = jsonObject.optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getData() {
        return data;
    }
    public String getMsg() {
        return msg;
    }
    public boolean isSuccess(){
        return "A00000".equals(code);
    }
}
