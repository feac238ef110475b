/*
 * Generic server response envelope carrying a status code, a typed payload and a message.
 */
package com.velreren.papaqi.http.entity;

import android.text.TextUtils;

public class ResponseEntity<T> {

    private String code;
    private T data;
    private String message;

    /**
     * Succeeds only when the code is exactly "A00000". A null or empty code, or any other value
     * such as "A00001", gives false.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(code) && code.equals("A00000");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        String result = "PPQResponseEntity{" +
                "code='" + code + "'";
        // The data part is left out of the text when data is null.
        if (data != null) result += ", data=" + data.toString();
        result += ", message='" + message + "'" +
                '}';
        return result;
    }
}
