/*
 * Page manager that keeps a PageStack of fragment pages in step with the fragment manager's
 * transactions and back stack. Each page is committed either with a replace, or by hiding the
 * current top and adding the page on the back stack. Ids of pages created on navigateToPage's
 * new-page path go into addedPageIds, which later decides how pages are committed and whether
 * non-forced pops may remove them. performTransaction is where committed pages are pushed, and it
 * does nothing until a container is set.
 */
package org.velreren.android.video.ui.account.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

public class FragmentPageManager extends PageManager {

    public static FragmentPageManager create(A_BaseUIPageActivity context) {
        return new FragmentPageManager(context);
    }

    public FragmentPageManager(A_BaseUIPageActivity context) {
        super(context);
    }

    @Override
    public void clearBackStack() {
        // popBackStackImmediate runs synchronously, so each pass pops one entry; pageStack itself
        // is left unchanged.
        int count = fragmentManager.getBackStackEntryCount();
        for (int pos = 0; pos < count; pos++) {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void navigateToPage(int pageId) {
        A_UIPage page = pageStack.peek();
        // Already on top and attached: it only needs to be made visible.
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            // if page was created, show it
            showIfHidden(page);
        } else {
            // Example: with stack 1, 2, 3 from the bottom and id 1 requested, pages 3 and 2 are
            // popped, then 1 is popped and committed again. The stack is empty by then, so it goes
            // in with a replace.
            if (pageStack.depthOfPageId(pageId) >= 0) {  // page exist
                while ((page = popPage(true)) != null) {  // pop until find
                    if (page.getPageId() == pageId) {
                        commitPage(page, false);
                        notifyPageChanged(pageId);
                        return;
                    }
                }
            }
            // if the page was not created, add it
            commitPage(pageFactory.createPage(pageId), true);
            notifyPageChanged(pageId);
        }
    }

    /**
     * @param clearStack if clearStack, pop all pages while page not exist
     */
    @Override
    public void openPage(int pageId, boolean clearStack) {
        A_UIPage page = pageStack.peek();
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            showIfHidden(page);
        } else {
            // Present: pages above it are popped forcibly, and the found page is only shown, not
            // committed again.
            if (pageStack.depthOfPageId(pageId) >= 0) {
                while (true) {
                    page = pageStack.peek();
                    if (page == null) {
                        break;         // page not exist
                    } else if (page.getPageId() == pageId) {
                        showIfHidden(page);
                        notifyPageChanged(pageId);
                        return;
                    }
                    if (popPage(true) == null) {
                        break;
                    }
                }
            } else {
                // Absent: with clearStack every page is popped forcibly. Without it, pops stop at
                // the first top page whose id is in addedPageIds, since popPage then returns null.
                int size = pageStack.size();
                for (int i = 0; i < size; i++) {
                    popPage(clearStack);
                }
                if (clearStack) {
                    pageStack.clear();
                    addedPageIds.clear();
                }
            }
            // Also reached when the loop above runs out of pages without finding the id.
            commitPage(pageFactory.createPage(pageId), false);
            notifyPageChanged(pageId);
        }
    }

    /**
     * pop page
     */
    private A_UIPage popPage(boolean force) {
        A_UIPage page = pageStack.peek();
        // A non-forced pop removes only a top page whose id is not in addedPageIds. The null
        // return means nothing was popped, which ends the callers' loops.
        if (force || page == null || !addedPageIds.contains(page.getPageId())) {
            if (pageStack.size() > 0) {
                page = pageStack.pop();
                // popBackStack is asynchronous, unlike popBackStackImmediate in clearBackStack.
                fragmentManager.popBackStack();
                if (page != null) {
                    addedPageIds.remove(page.getPageId());
                }
                return page;
            }
        }
        return null;
    }

    /**
     * commit page and all operation on page all here
     */
    private void commitPage(A_UIPage page, boolean invertAnimation) {
        // With the flag true, the current top is hidden and the page added on the back stack, or
        // the page replaces the container content when the stack is empty. With it false, hide
        // plus add is used only when the current top's id is in addedPageIds.
        if (invertAnimation) {
            if (pageStack.size() > 0) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }

            addedPageIds.add(page.getPageId());
        } else {
            if (pageStack.peek() != null && addedPageIds.contains(pageStack.peek().getPageId())) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }
        }
        // The page may arrive hidden, as when navigateToPage re-commits a popped page.
        showIfHidden(page);
    }

    // transit: 1 replace, 2 add, 3 remove, 4 show, 5 hide
    private void performTransaction(A_UIPage page, int transit, boolean addToBackStack) {
        // A null page or an unset container makes the call a no-op, so the page is then neither
        // committed nor pushed.
        if (page == null) {
            return;
        }
        if (container == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (transit) {
            case 1: {
                transaction.replace(container.getId(), page);
                pageStack.push(page);
                break;
            }
            case 2: {
                transaction.add(container.getId(), page);
                pageStack.push(page);
                break;
            }
            case 3: {
                transaction.remove(page);
                page = pageStack.pop();
                break;
            }
            case 4: {
                transaction.show(page);
                break;
            }
            case 5: {
                transaction.hide(page);
                break;
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        try {
            // commitAllowingStateLoss lets commits go through after the activity has saved its
            // state instead of throwing; other failures are only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.v("uipage", "error:" + e.getMessage());
        }
    }

    private void showIfHidden(A_UIPage page) {
        if (page != null && page.isHidden()) {
            performTransaction(page, 4, false);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Ids are written bottom to top; example: page 1 under page 2 saves [1, 2]. The added ids
        // come from a HashSet, so their order is unspecified.
        int[] pageList = new int[pageStack.size()];
        for (int i = 0; i < pageStack.size(); i++) {
            pageList[i] = pageStack.get(i).getPageId();
        }
        outState.putIntArray("STATE_TAG", pageList);
        int[] keyList = new int[addedPageIds.size()];
        int i = 0;
        for (int id : addedPageIds) {
            keyList[i++] = id;
        }
        logState("saveState", pageList, keyList);
        outState.putIntArray("ADD_KEYS_TAG", keyList);
    }

    @Override
    public void restoreState(Bundle state) {

        int[] pageList = state.getIntArray("STATE_TAG");
        int[] keyList = state.getIntArray("ADD_KEYS_TAG");
        logState("restoreState", pageList, keyList);
        if (pageList == null || pageList.length == 0) {
            return;
        }

        pageStack.clear();
        for (int id : pageList) {
            // Fragments restored by the fragment manager are reused when their page id matches,
            // the last match winning; otherwise the factory creates a new page.
            List<Fragment> fragments = fragmentManager.getFragments();
            A_UIPage page = null;
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof A_UIPage && ((A_UIPage) fragment).getPageId() == id) {
                        page = (A_UIPage) fragment;
                    }
                }
            }
            if (page == null) {
                page = pageFactory.createPage(id);
            }
            page.setPageId(id);
            // Pushed directly, not through performTransaction, so no transaction is committed
            // here.
            pageStack.push(page);
        }

        // Back stack entries from before recreation are discarded once pageStack is rebuilt.
        clearBackStack();

        // An empty or missing added-id list leaves addedPageIds unchanged.
        if (keyList == null || keyList.length == 0) {
            return;
        }
        addedPageIds.clear();
        for (int id : keyList) {
            addedPageIds.add(id);
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        A_UIPage page = pageStack.peek();
        if (page != null) {
            // The top page may consume the key first.
            if (page.handleKeyDown(keyCode, event)) {
                return true;
            }
            // With one page left, back is not consumed, leaving it to the activity; handleBack
            // then finishes.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pageStack.size() > 1) {
                try {
                    popPage(true);
                } catch (Exception e) {
                    return false;
                }
                showIfHidden(pageStack.peek());
                notifyPageChanged(pageStack.peek().getPageId());
                return true;
            }
        }
        return false;
    }
}
