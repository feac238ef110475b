package com.velreren.qyreact.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's login and logout broadcasts and sends them to the JS of every React view,
 * under the broadcast's action as event name.
 */
public class ReactReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        ReactEvent reactEvent = new ReactEvent(ReactEvent.ACTION_SEND_TO_JS);
        reactEvent.setEventName(intent.getAction());
        ReactEventManager.getInstance().emitEvent(reactEvent);
    }
}
