package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.PassportAccountInfo;

/**
 * The account safety inspection of the security center: a web page that checks the user before
 * a sensitive change and hands back its token (see PWebViewActivity).
 */
public class SafetyInspectionActivity extends PWebViewActivity {
    private static final String INSPECTION_URL = "http://security.videoportal.example/static/prepro/verifycenter/page/inspection.html";

    public static void start(Activity activity, Fragment page) {
        startForResult(activity, page, 345, 0);
    }

    public static void startForResult(Activity activity, Fragment page, int requestCode, int inspectType) {
        Intent intent = new Intent(activity, SafetyInspectionActivity.class).putExtra("inspect_request_type", inspectType);
        if (page != null) {
            page.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected String pageUrl() {
        return INSPECTION_URL + "?type=" + getIntent().getIntExtra("inspect_request_type", 0)
                + "&authcookie=" + PassportAccountInfo.getAuthCookie();
    }
}
