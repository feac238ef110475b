/*
 * Host activity that routes page navigation, back keys and activity results to a PageManager (a
 * FragmentPageManager by default). Data for the next page is passed through a single shared slot.
 * onCreate builds the manager, registers itself as listener and calls onPageReady. Then, in stack
 * mode, it restores the saved page stack; in the default mode a recreated activity clears the
 * fragment back stack instead. The navigation methods store the data before the manager switches
 * pages, so the new page can read it with getData. After onDestroy the manager is null, and the
 * null-guarded methods do nothing.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class A_BaseUIPageActivity extends AccountBaseActivity implements PageManager.PageCallback {
    private PageManager pageManager = null;
    private Object data = null;

    /**
     * Compile-time constants, so they can serve as case labels in restorePages; subclasses pick
     * one by overriding getMode.
     */
    protected final int modeDefault = 1;            // default mode
    protected final int modeStack = 2;              // stack mode

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        pageManager = createPageManager();
        pageManager.setListener(this);

        // Runs before restorePages. A subclass that sets the container and registers pages here
        // has them in place when restoreState rebuilds pages through the factory.
        onPageReady();
        if (savedInstanceState != null) {
            restorePages(savedInstanceState);
        }
    }

    public void onPageReady() {
    }

    private void restorePages(Bundle savedInstanceState) {
        switch (getMode()) {
            case modeStack:
                restoreState(savedInstanceState);
                break;
            default:
                clearPages();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Page ids are written to the bundle only in stack mode, the one mode that reads them
        // back.
        if (isStackMode()) {
            if (pageManager != null) {
                pageManager.saveState(outState);
            }
            super.onSaveInstanceState(outState);
        }
    }

    private boolean isStackMode() {
        return getMode() == modeStack;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * and also override this method
     *
     * @see #modeDefault
     * @see #modeStack
     */
    protected int getMode() {
        return modeDefault;
    }

    protected PageManager createPageManager() {
        return FragmentPageManager.create(this);
    }

    /**
     * set page by pageId
     */
    public void showPage(int pageId) {
        if (pageManager != null) {
            pageManager.navigateToPage(pageId);
        }
    }

    /**
     * set data, then set page by pageId
     */
    public void navigateToPage(int pageId, Object data) {
        if (pageManager != null) {
            // The slot is overwritten even with null, so a page only ever sees the most recent
            // value.
            setData(data);
            pageManager.navigateToPage(pageId);
        }
    }


    /**
     * open page by pageId without clearing the stack
     */
    public void openPage(int pageId, Object data) {
        // Passes false as the clearStack flag. An id already in the stack is brought back by
        // popping the pages above it; otherwise a new page is created without clearing the stack
        // or the added-id set.
        navigateToPage(pageId, false, data);
    }


    /**
     * set data, then open page by pageId
     */
    public void navigateToPage(int pageId, boolean stack, Object data) {
        if (pageManager != null) {
            setData(data);
            pageManager.openPage(pageId, stack);
        }
    }

    protected void setContainer(ViewGroup containerId) {
        if (pageManager != null) {
            pageManager.setContainer(containerId);
        }
    }

    protected void registerPage(int pageId, Class<? extends A_UIPage> clazz) {
        if (pageManager != null) {
            pageManager.registerPage(pageId, clazz);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pageManager != null) {
            // The page manager gets the key first; the default handling runs only when it
            // declines.
            if (pageManager.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)) {
                return true;
            }
        } else {
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    public void clearPages() {
        if(pageManager != null) {
            pageManager.clearBackStack();
        }
    }

    public void restoreState(Bundle state) {
        if (pageManager != null) {
            pageManager.restoreState(state);
        }
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * simulate click back button
     */
    public void handleBack() {
        // With no page left to pop, the manager returns false and the activity finishes. With a
        // null manager nothing happens.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (pageManager != null && !pageManager.handleKeyDown(KeyEvent.KEYCODE_BACK, event)) {
            finish();
        }
    }

    public int getCurrentPageId() {
        // Gives 0 when the manager is gone, while an empty stack gives -1 from the manager.
        return pageManager != null ? pageManager.getCurrentPageId() : 0;
    }

    @Nullable public A_BaseUIPage getCurrentPage() {
        if(pageManager != null) {
            A_UIPage page = pageManager.findPage(getCurrentPageId());
            if(page instanceof A_BaseUIPage) {
                return (A_BaseUIPage) page;
            }
        }
        return null;
    }

    public A_UIPage getPage(int pageId) {
        return pageManager.findPage(pageId);
    }

    @Override
    public void onPageChanged(int pageId) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the page on top of the stack receives the result.
        pageManager.dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Registrations are cleared first; pageManager is nulled afterwards so later calls through
        // the guarded methods are ignored.
        pageManager.release();
        super.onDestroy();
        pageManager = null;
        destroyed = true;
    }



}
