package com.oblanix.bbtim.pikerview;

import java.util.ArrayList;

/**
 * The items of a list. An index out of range gives "".
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private ArrayList<T> items;

    public ArrayWheelAdapter(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * length is the longest item text expected; the wheel does not need it.
     */
    public ArrayWheelAdapter(ArrayList<T> items, int length) {
        this(items);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }
}
