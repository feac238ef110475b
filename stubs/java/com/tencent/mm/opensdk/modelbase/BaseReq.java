// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no Maven repository here serves:
// only the members this app calls. No WeChat app runs on this machine, so nothing is sent to it.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }
}
