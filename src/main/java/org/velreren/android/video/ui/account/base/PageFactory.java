/*
 * Registry from page id to page class that builds new page instances on demand.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.utils.PassportLog;

import java.util.LinkedHashMap;

public class PageFactory {
    private LinkedHashMap<Integer, Class<? extends A_UIPage>> pageClasses = new LinkedHashMap<Integer, Class<? extends A_UIPage>>();
    private Activity activity = null;

    public PageFactory(Activity context) {
        this.activity = context;
    }

    public A_BaseUIPage createPage(int pageId) {
        Class<? extends A_UIPage> clazz = pageClasses.get(pageId);
        A_BaseUIPage page = null;

        if (clazz != null) {
            try {
                // Fragment.instantiate builds the class through its public no-argument
                // constructor. An unregistered id yields null; a class that fails to build or to
                // cast to A_BaseUIPage is logged and also yields null.
                page = (A_BaseUIPage) Fragment.instantiate(activity, clazz.getName());
                if (page != null) {
                    page.setPageId(pageId);
                }
            } catch (Exception e) {
                PassportLog.logFormat("error", "generateUIPage e:%s", e.toString());
            }
        }
        return page;
    }

    public void registerPage(int pageId, Class<? extends A_UIPage> clazz) {
        // Registering an id again replaces its class.
        pageClasses.put(pageId, clazz);
    }

    public void clear() {
        pageClasses.clear();
    }
}
