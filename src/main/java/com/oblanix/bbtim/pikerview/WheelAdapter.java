package com.oblanix.bbtim.pikerview;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
