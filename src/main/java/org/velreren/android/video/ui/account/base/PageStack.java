/*
 * Stack of pages that also maps page ids to pages, so depthOfPageId can locate a page by id.
 */
package org.velreren.android.video.ui.account.base;

import java.util.LinkedHashMap;
import java.util.Stack;

public class PageStack extends Stack<A_UIPage> {
    private LinkedHashMap<Integer, A_UIPage> mIdMap = new LinkedHashMap<Integer, A_UIPage>();

    @Override
    public synchronized A_UIPage pop() {
        A_UIPage page = super.pop();
        if (page != null) {
            mIdMap.remove(page.getId());
        }
        return page;
    }

    @Override
    public A_UIPage push(A_UIPage item) {
        if (item != null) {
            // A later push with the same page id overwrites the mapped page.
            mIdMap.put(item.getPageId(), item);
        }
        return super.push(item);
    }

    @Override
    public synchronized A_UIPage peek() {
        A_UIPage page = null;
        // An empty stack yields null instead of EmptyStackException, and callers test for that
        // null.
        try {
            page = super.peek();
        } catch (Exception e) {
            //EmptyStackException
        }
        return page;
    }

    /**
     * return position of the page with this id counted from the stack bottom, or -1
     */
    public int depthOfPageId(int pageId) {
        int depth = -1;
        if (mIdMap.containsKey(pageId)) {
            // search counts from the top, starting at 1. Example: with pages 1, 2, 3 from the
            // bottom, id 1 gives search 3 and depth 3 - 3 = 0, and id 3 gives depth 2.
            depth = search(mIdMap.get(pageId));
            if (depth >= 0) {
                depth = size() - depth;
            }
        }
        return depth;
    }


}
