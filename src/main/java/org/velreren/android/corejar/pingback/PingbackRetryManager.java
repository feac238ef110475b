/*
 * Decides whether a pingback qualifies for the V2 recommendation check. It qualifies only if its
 * default URL equals HOST_V2's value and its params hold bstp equal to "3".
 */
package org.velreren.android.corejar.pingback;

import android.content.Context;

class PingbackRetryManager
{

    static final String TEST_ERROR_URL = "http://msg.pingback.example/v6/alt2/actl";
    private static final String HOST_V2 = "http://msg.pingback.example/v5/alt/act";

    PingbackRetryManager()
    {
    }

    static boolean checkIsV2Recommend(Context context, Pingback pingback)
    {
        // A null pingback gives false. A different default URL returns false before the params are
        // read, so getParams runs only when the URL matches.
        if (pingback != null)
        {
            if (!"http://msg.pingback.example/v5/alt/act".equals(pingback.getDefaultUrl()))
            {
                return false;
            }
            if ("3".equals(pingback.getParams(context).get("bstp")))
            {
                return true;
            }
        }
        return false;
    }
}
