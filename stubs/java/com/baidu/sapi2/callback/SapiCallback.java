// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The Baidu sign-in pages cannot be reached from here; the web view
// shows what it is asked to load and no Baidu session exists.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface SapiCallback<R extends SapiResult> {
    void onSuccess(R result);

    void onFailure(R result);

    void onStart();

    void onFinish();
}
