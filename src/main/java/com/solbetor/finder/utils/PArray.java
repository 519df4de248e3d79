package com.solbetor.finder.utils;

import java.util.ArrayList;

/**
 * A growable array of objects; get returns null outside the stored range.
 */
public class PArray {

    private final ArrayList<Object> items;

    public PArray() {
        items = new ArrayList<Object>();
    }

    public PArray(int capacity) {
        items = new ArrayList<Object>(capacity);
    }

    public void add(Object item) {
        items.add(item);
    }

    /**
     * Stores the item at the position, filling any gap before it with nulls.
     */
    public void add(Object item, int position) {
        while (items.size() <= position) {
            items.add(null);
        }
        items.set(position, item);
    }

    public Object get(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getLength() {
        return items.size();
    }

    /**
     * The position of the item (by identity), or -1.
     */
    public int getPos(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the item at the position by moving the last item into its place, so order is not
     * kept.
     */
    public void removeFast(int position) {
        int last = items.size() - 1;
        if (position < 0 || position > last) {
            return;
        }
        items.set(position, items.get(last));
        items.remove(last);
    }

    public void removeAll() {
        items.clear();
    }

    public void getArrayCopy(Object[] destination) {
        for (int i = 0; i < destination.length && i < items.size(); i++) {
            destination[i] = items.get(i);
        }
    }
}
