package com.velreren.share.util;

public class FloatUtils {

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < 1e-6f;
    }
}
