/*
 * Groups a generic callback that delivers either a typed result or an error message, each along
 * with an Android Context.
 */
package com.iqiyi.x_imsdk.core.client.callback;

import android.content.Context;

public class Callbacks {

    public interface ResultCallback<Result> {

        void onResult(Context context, Result result);

        void onError(Context context, String errorMsg);
    }
}
