/*
 * Keeps an ordered list of items kept unique by the id from getId, with bulk add-or-replace and
 * removal by id. The bulk mutators are synchronized on the list object; single lookups and setAt
 * are not. getItems hands out the live backing list, while copyAll returns a separate snapshot.
 */
package com.iqiyi.video.download.list;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemList<T> implements IdProvider<T> {
    protected ArrayList<T> items = new ArrayList<>();

    protected ItemList() {
    }

    public synchronized void addAll(final List<T> pendingItems) {
        if (pendingItems == null || pendingItems.size() == 0) {
            return;
        }

        // Each item is upserted by id: an existing entry is replaced in place and keeps its
        // position, and a new one is appended. Two items with the same id in one batch collapse to
        // the last, because the second finds the first that was just appended.
        for (int i = 0; i < pendingItems.size(); i++) {
            T item = pendingItems.get(i);
            int index = indexOf(getId(item));
            if (index == -1) {
                items.add(item);
            } else {
                setAt(index, item);
            }
        }
    }

    public synchronized void removeAll(final List<T> removedItems) {
        // Matching here uses the items' equals, not their ids, so an item with a stored id that is
        // not equal to the stored object stays in the list.
        items.removeAll(removedItems);
    }

    public synchronized void removeIds(final List<String> removedIds) {
        if (removedIds == null || removedIds.size() == 0) {
            return;
        }

        // Ids are first resolved to the stored objects, so that the equals-based removal finds
        // them; unknown ids are skipped.
        final ArrayList<T> removedItems = new ArrayList<T>();
        for (int i = 0; i < removedIds.size(); i++) {
            T item = getById(removedIds.get(i));
            if (item != null) {
                removedItems.add(item);
            }
        }

        removeAll(removedItems);
    }

    public synchronized void clear() {
        items.clear();
    }

    public void setAt(int index, T t) {
        items.set(index, t);
    }

    public T getAt(int index) {
        return items.get(index);
    }

    public T getById(String id) {
        int index = indexOf(id);
        if (index != -1) {
            return getAt(index);
        }
        return null;
    }

    public List<T> copyAll() {
        return new ArrayList<T>(items);
    }

    public List<T> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /**
     * Matches by id rather than equals; a null item gives false.
     */
    public boolean contains(T item) {
        boolean result = false;
        if (item != null) {
            String id = getId(item);
            for (int i = 0; i < size(); i++) {
                if (getId(getAt(i)).equals(id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Linear scan that returns the first match or -1, so addAll of m items into n entries costs
     * about n times m comparisons.
     */
    public int indexOf(String id) {
        int index = -1;

        for (int i = 0; i < size(); i++) {
            if (getId(getAt(i)).equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
