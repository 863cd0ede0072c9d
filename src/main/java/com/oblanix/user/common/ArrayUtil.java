package com.oblanix.user.common;

public class ArrayUtil {

    /**
     * The element before the first occurrence of value; with circular, the first one wraps to the
     * last. Null when value is absent or has no predecessor.
     */
    @SuppressWarnings("unchecked")
    public static <V> V findPrevious(Object[] array, V value, boolean circular) {
        int i = indexOf(array, value);
        if (i < 0) {
            return null;
        }
        if (i > 0) {
            return (V) array[i - 1];
        }
        return circular ? (V) array[array.length - 1] : null;
    }

    /**
     * The element after the first occurrence of value; with circular, the last one wraps to the
     * first. Null when value is absent or has no successor.
     */
    @SuppressWarnings("unchecked")
    public static <V> V findNext(Object[] array, V value, boolean circular) {
        int i = indexOf(array, value);
        if (i < 0) {
            return null;
        }
        if (i < array.length - 1) {
            return (V) array[i + 1];
        }
        return circular ? (V) array[0] : null;
    }

    private static int indexOf(Object[] array, Object value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
