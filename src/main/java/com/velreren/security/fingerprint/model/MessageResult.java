package com.velreren.security.fingerprint.model;

public class MessageResult extends BaseResult {
    private final String value;

    public MessageResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "MessageResult{" + value + "}";
    }
}
