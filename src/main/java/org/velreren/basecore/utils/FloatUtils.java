package org.velreren.basecore.utils;

public class FloatUtils {
    private static final float EPSILON = 0.00001f;

    public static boolean floatsEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
