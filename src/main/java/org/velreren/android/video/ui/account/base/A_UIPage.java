/*
 * Fragment base that carries an integer page id and lets the page manager offer it key presses,
 * declining them by default.
 */
package org.velreren.android.video.ui.account.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class A_UIPage extends Fragment {

    private int pageId;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
