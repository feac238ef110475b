/*
 * Wraps a server reply made of a code, a message and data, built from a JSONObject and checked for
 * success against a code. fromJsonWithParser copies each key that is present and keeps data as its
 * raw string. When a parser is given, it also stores the parsed value. isSuccess then compares
 * code with a marker the caller sets, or with the default result code.
 */
package com.iqiyi.hcim.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.hcim.api.ResponseParser;
import com.iqiyi.hcim.utils.json.JsonSerializer;

public class ApiResponse<T> {

    private String code;

    private String msg;

    private String rawData;

    private T data;

    /**
     * When this is null or empty, isSuccess falls back to the A00000 result code.
     */
    private String successMarker;

    public static ApiResponse fromJson(JSONObject object) {
        return fromJsonWithParser(object, null);
    }

    /**
     * A key that is absent or JSON null leaves its field null. Data is kept as a string, because
     * optString renders a nested object or array as JSON text. The parser runs only when data is
     * present and a parser was passed.
     */
    public static <B> ApiResponse<B> fromJsonWithParser(JSONObject object, ResponseParser<B> parser) {
        ApiResponse<B> response = new ApiResponse<>();
        if (!object.isNull("code")) {
            response.setCode(object.optString("code"));
        }
        if (!object.isNull("msg")) {
            response.setMsg(object.optString("msg"));
        }
        if (!object.isNull("data")) {
            response.setRawData(object.optString("data"));
            if (parser != null) {
                response.setData(parser.parse(response.getRawData()));
            }
        }
        return response;
    }

    public ApiResponse<T> setSuccessMarker(String successMarker) {
        this.successMarker = successMarker;
        return this;
    }

    public String getCode() {
        return code;
    }

    public ApiResponse<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public ApiResponse<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getRawData() {
        return rawData;
    }

    public ApiResponse<T> setRawData(String rawData) {
        this.rawData = rawData;
        return this;
    }

    public T getData() {
        return data;
    }

    public ApiResponse<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null code or msg is left out. A
     * JSONException is printed, and the fields added so far are still returned.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", this.code);
            object.put("msg", this.msg);
            object.put("data", JsonSerializer.parseJson(this.rawData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Example: with no marker, code "A00000" counts as success; with marker "0", only code "0"
     * does.
     */
    public boolean isSuccess() {
        return TextUtils.isEmpty(successMarker) ? ResultCode.A00000.name().equals(code) : successMarker.equals(code);
    }


    public enum ResultCode {
        A00000, ZERO
    }
}
