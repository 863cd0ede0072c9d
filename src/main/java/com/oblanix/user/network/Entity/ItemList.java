/*
 * Holds a list of strings and a count; the two are set separately, and nothing keeps count equal
 * to the list's size.
 */
package com.oblanix.user.network.Entity;

import java.util.List;

public class ItemList {

    private List<String> items;
    private int count;

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return this.items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

}
