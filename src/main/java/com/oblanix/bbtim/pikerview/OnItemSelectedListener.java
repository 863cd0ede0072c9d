/*
 * Callback a wheel fires with the index of its selected item.
 */
package com.oblanix.bbtim.pikerview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
