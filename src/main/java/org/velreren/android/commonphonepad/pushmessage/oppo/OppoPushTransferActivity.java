/*
 * Short-lived Activity that, on creation or a new intent, reads PUSH_MSG_EXTRA from the intent
 * and, unless StringUtils.isNullString rejects it, rebroadcasts it as a notification-click
 * broadcast to this app's own package, then finishes. Other lifecycle callbacks only log.
 */
package org.velreren.android.commonphonepad.pushmessage.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.StringUtils;

import java.net.URISyntaxException;

public class OppoPushTransferActivity extends Activity {
    
	private static final String OPPTRANSFERTAG = "OppoPushTransferActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Logger.debug(OPPTRANSFERTAG, "onCreate");
        handlePushJump();
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Logger.debug(OPPTRANSFERTAG, "onNewIntent");
    	// Must precede handlePushJump, which reads getIntent(); otherwise the original launch
    	// intent would be processed again.
    	setIntent(intent);
    	handlePushJump();
    	finish();
    }
    
    
    @Override
    protected void onResume() {
    	Logger.debug(OPPTRANSFERTAG, "onResume");
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	Logger.debug(OPPTRANSFERTAG, "onPause");
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	Logger.debug(OPPTRANSFERTAG, "onDestroy");
    	super.onDestroy();
    }
    
    /**
     * mainContext comes from AppContext.getContext(); if that is null, getPackageName in
     * sendNotificationMsgClick throws and the catch in handlePushJump swallows it.
     */
    private static void handleNotificationExtra(Context mainContext, String extra) {
		Logger.debug(OPPTRANSFERTAG, "收到通知附加消息： ", extra); 
    	sendNotificationMsgClick(mainContext, extra);
    }
    
    
    /**
     * Builds a broadcast with the notification_click action carrying the payload under "msg" and
     * type "4"; setPackage limits delivery to receivers inside the caller's own package.
     */
    public static void sendNotificationMsgClick(Context context, String extra) {
    	Logger.debug(OPPTRANSFERTAG, "sendNotificationMsgClick = " + extra);
		Intent intent = new Intent();
		intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
		intent.putExtra("msg", extra);
		intent.putExtra("type", "4");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
    
	private void handlePushJump() {
    	try {
    		String pushJumpStr = getIntent().toString();
			// Parsing serves only the debug log, yet a URISyntaxException here skips the extra
			// handling entirely.
			Logger.debug(OPPTRANSFERTAG, "handleOppoPushJump intent = ", Intent.parseUri(pushJumpStr, Intent.URI_INTENT_SCHEME));
			
			String extra = getIntent().getStringExtra("PUSH_MSG_EXTRA");
			Logger.debug(OPPTRANSFERTAG, "handleOppoPushJump extra = ", extra);
			 
			Context mainContext =AppContext.getContext();
    		// Both a null and a rejected extra end the jump without any broadcast.
    		if(!StringUtils.isNullString(extra))
    			handleNotificationExtra(mainContext, extra);
		} catch (URISyntaxException use) {
			use.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
