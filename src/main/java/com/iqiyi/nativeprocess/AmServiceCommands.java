/*
 * Holds shell command prefixes for am startservice that pick a service by intent action (-a) or by
 * component name (-n), optionally for user 0; callers append the target.
 */
package com.iqiyi.nativeprocess;

public class AmServiceCommands extends NativeProcess {
    private final String tag = "NativeProcess";

    public String startServiceUserAction = "am startservice --user 0 -a ";
    public String startServiceAction = "am startservice -a ";
    public String startServiceUserComponent = "am startservice --user 0 -n ";
    public String startServiceComponent = "am startservice -n ";

    public AmServiceCommands() {
    }
}
