package com.velreren.papaqi.ui.activity;

import android.view.Window;
import android.view.WindowManager;

/** Capture and publish pages: full screen, no title, the screen kept on. */
public class PPQCaptureBaseActivity extends PPQPermissionBaseActivity {

    /** Called by the page before super.onCreate, while window features can still be set. */
    protected void beforeCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
