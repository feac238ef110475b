/*
 * Abstract page manager holding the state that concrete managers share: the page stack, the set of
 * added page ids, the factory that builds pages from registered classes, the support fragment
 * manager and the view container. Navigation and key handling are left to subclasses. State
 * saving, restoring and back stack clearing do nothing here.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.HashSet;

public abstract class PageManager {
    protected PageStack pageStack = new PageStack();
    protected HashSet<Integer> addedPageIds = new HashSet<Integer>();
    protected PageFactory pageFactory = null;
    protected PageCallback listener = null;        // page callback
    protected FragmentManager fragmentManager = null;
    protected ViewGroup container = null;         // Base layout and set by subClass

    public PageManager(A_BaseUIPageActivity context) {
        pageFactory = new PageFactory(context);
        fragmentManager = context.getSupportFragmentManager();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void registerPage(int pageId, Class<? extends A_UIPage> clazz) {
        pageFactory.registerPage(pageId, clazz);
    }

    public abstract void navigateToPage(int pageId);

    public abstract void openPage(int pageId, boolean uniq);

    public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

    public void release() {
        pageFactory.clear();
    }

    public int getCurrentPageId() {
        A_UIPage page = pageStack.peek();
        // Returns -1 when the stack is empty.
        return page != null ? page.getPageId() : -1;
    }

    public A_UIPage findPage(int pageId) {
        A_UIPage page = null;
        // Searches from the bottom, so with a duplicated id the lowest page wins; returns null
        // when none matches.
        for (int pos = 0; pos < pageStack.size(); pos++) {
            page = pageStack.get(pos);
            if (page.getPageId() == pageId) {
                return page;
            }
        }
        return page = null;
    }

    public void saveState(Bundle outState) {

    }

    public void restoreState(Bundle state) {
    }

    public void clearBackStack() {
    }

    public void dispatchActivityResult(int requestCode, int responseCode, Intent data) {
        A_UIPage page = pageStack.peek();
        if (page != null) {
            page.onActivityResult(requestCode, responseCode, data);
        }
    }

    public void logState(String msg, int[] stateList, int[] keyList) {
    }

    public void setListener(PageCallback listener) {
        this.listener = listener;
    }

    protected void notifyPageChanged(int pageId) {
        if (listener != null) {
            try {
                // Listener exceptions are caught and ignored, so navigation continues after a
                // failing callback.
                listener.onPageChanged(pageId);
            } catch (Exception e) {
            }
        }
    }

    interface PageCallback {
        void onPageChanged(int pageId);
    }

}
