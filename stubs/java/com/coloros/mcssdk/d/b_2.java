/*
 * Stand-in for the Oppo push SDK (mcssdk, names as the app's code uses them): the callback base
 * the app extends.
 */
package com.coloros.mcssdk.d;

public abstract class b_2 implements c_2 {
}
