/*
 * Short-lived Activity that, on creation or on a new intent, reads the PUSH_MSG_EXTRA string from
 * the current intent and hands it to HWPushMessageReceiver.handleExtraMessage when present, then
 * finishes at once. The remaining lifecycle callbacks only log.
 */
package org.velreren.android.commonphonepad.pushmessage.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.huawei.HWPushMessageReceiver;

import java.net.URISyntaxException;

public class HWPushTransferActivity extends Activity {

	private static final String HW_TRANSFER_TAG = "HWPushTransferActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(HW_TRANSFER_TAG, "onCreate");
        handlePushJump();
        // The activity only forwards the payload, so it closes as soon as that is done.
        finish();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Logger.debug(HW_TRANSFER_TAG, "onNewIntent");
    	// Must run before handlePushJump, which reads getIntent(); without it the earlier launch
    	// intent would be handled a second time.
    	setIntent(intent);
    	handlePushJump();
    	finish();
    }
    
    @Override
    protected void onResume() {
    	Logger.debug(HW_TRANSFER_TAG, "onResume");
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	Logger.debug(HW_TRANSFER_TAG, "onPause");
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	Logger.debug(HW_TRANSFER_TAG, "onDestroy");
    	super.onDestroy();
    }
    
    /**
     * 处理透传跳屏
     */
    private void handlePushJump() {
    	try {
			// The intent's toString is parsed as an intent URI only for the debug log, but a parse
			// failure jumps to the URISyntaxException catch and the extra is then never handled.
			String pushJumpStr = getIntent().toString();
			Logger.debug(HW_TRANSFER_TAG, "handleHuaweiPushJump intent = ", Intent.parseUri(pushJumpStr, Intent.URI_INTENT_SCHEME));
    		
			String extra = getIntent().getStringExtra("PUSH_MSG_EXTRA");
			Logger.debug(HW_TRANSFER_TAG, "handleHuaweiPushJump extra = ", extra);
			 
    		AppContext.getContext();
    		// Only null is skipped here; an empty string is still forwarded.
    		if(extra != null)
    			HWPushMessageReceiver.handleExtraMessage(getApplicationContext(), extra);
		} catch (URISyntaxException use) {
			use.printStackTrace();
		} catch (Exception e) {
			// Any other failure is printed and swallowed, so the caller still reaches finish().
			e.printStackTrace();
		}
    }
}
