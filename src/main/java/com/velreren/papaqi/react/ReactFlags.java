/*
 * Holds one process-wide, mutable switch that starts as false.
 */
package com.velreren.papaqi.react;

public class ReactFlags {
    public static boolean enabled = false;
}
