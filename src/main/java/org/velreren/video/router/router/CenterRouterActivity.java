/*
 * A pass-through Activity: it takes the data URI it was launched with and, if that URI uses its
 * own scheme and the center host, rewrites it into the default route form. It then passes the
 * string to ActivityRouter.start with itself as context and finishes at once, whether or not a URI
 * was present.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import org.velreren.video.router.utils.RouterLog;

/**
 * 此类作为一个可选入口，直接进行scheme的操作。
 */
public class CenterRouterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri mUri = getIntent().getData();//外部传递的路由注册字符串
        if (mUri != null) {
            String mUrl = getIntent().getDataString();
            //采用中转挂载
            if (mUri.getScheme().equals("qycenter") && ActivityRouter.DEFAULT_CENTER_HOST.equals(mUri.getHost())) {
                //将qycenter开头的全部替换为iqiyi开头的。
                mUrl = mUrl.replaceFirst("qycenter", ActivityRouter.DEFAULT_SCHEME);
                // Removing the host and its slash turns the first path segment into the new host;
                // e.g. the scheme, center host and "/a/b" become DEFAULT_SCHEME + "://a/b".
                mUrl = mUrl.replace(ActivityRouter.DEFAULT_CENTER_HOST + "/", "");
            }
            ActivityRouter.getInstance().start(CenterRouterActivity.this, mUrl);
        }
        // Runs even without a URI, so this Activity never stays on screen.
        finish();
        RouterLog.e("CenterRouterActivity onCreate....");
    }
}
