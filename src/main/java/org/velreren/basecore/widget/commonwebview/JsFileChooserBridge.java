/*
 * Lets page script ask, through isSupport, whether state is 1, and ask the CommonWebChromeClient
 * to open its file chooser. A state of 0 means undecided.
 */
package org.velreren.basecore.widget.commonwebview;

import android.webkit.JavascriptInterface;

public class JsFileChooserBridge {
    private int state = 0;
    private final Object lock = new Object();
    private CommonWebChromeClient callback = null;

    public JsFileChooserBridge(CommonWebChromeClient cli) {
        this.callback = cli;
    }

    // The state can only be set once, while it is still 0
    public void setState(int fechstate) {
        synchronized (this.lock) {
            if (getState() == 0) {
                this.state = fechstate;
            }
        }
    }

    public int getState() {
        return this.state;
    }

    @JavascriptInterface
    public boolean isSupport() {
        if (getState() == 1) {
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void openCustomFileChooser() {
        openCustomFileChooser("image/*", null);
    }

    /**
     * If state is still 0, this locks it to -1, so isSupport is false and the callback opens the
     * chooser. Once state is 1, calls here open nothing.
     */
    @JavascriptInterface
    public void openCustomFileChooser(String acceptType, String capture) {
        setState(-1);
        if (!isSupport() && this.callback != null) {
            this.callback.openFileChooser(acceptType, capture);
        }
    }
}
