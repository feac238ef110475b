/*
 * Stand-in for the Oppo push SDK (mcssdk, names as the app's code uses them): one result of an
 * alias, account or tag request.
 */
package com.coloros.mcssdk.e;

public class e_2 {
}
