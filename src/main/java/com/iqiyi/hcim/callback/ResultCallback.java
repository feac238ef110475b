/*
 * Callback contract reporting an asynchronous result, an error, or completion.
 */
package com.iqiyi.hcim.callback;

public interface ResultCallback<Result> {

    public void onSuccess(Result result);

    public void onError(Throwable error);

    void onComplete();
}
