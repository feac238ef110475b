/*
 * Process-wide static slots: the current CloudControlEntity, starting at constructor defaults, and
 * a separate enabled flag that starts false.
 */
package com.velreren.papaqi.cloudcontrol;

public class CloudControlHolder {

    public static CloudControlEntity entity = new CloudControlEntity();

    public static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CloudControlHolder.enabled = enabled;
    }

}
