package org.velreren.android.video.ui.account.interflow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.login.AuthorizationCall;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Hands a finished login back to whoever asked for it ("INTENT_LOGINCALL"): type 1 opens the
 * page url it asked for, other types just report the result to the caller.
 */
public class AuthorizationActivity extends AccountBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("INTENT_LOGINCALL");
        AuthorizationCall call = extra instanceof AuthorizationCall ? (AuthorizationCall) extra : null;
        if (call != null && call.type == 1 && !TextUtils.isEmpty(call.data)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(call.data)));
        }
        setResult(call != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
