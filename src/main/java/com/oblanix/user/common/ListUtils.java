package com.oblanix.user.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListUtils
{
	public static final String SEPARATOR = ",";

	private ListUtils()
	{
		// Blocks instantiation, including through reflection; this class holds static helpers
		// only.
		throw new AssertionError();
	}

	/**
	 * Returns the size of a collection which may be null.
	 */
    public static <V> int size(List<V> values) {
        return values == null ? 0 : values.size();
    }

    /**
	 * Returns true if the passed in list is null or has zero elements.
	 */
    public static <V> boolean isEmpty(List<V> values) {
        return values == null || values.size() == 0;
    }

    public static <V> boolean listsEqual(ArrayList<V> lh, ArrayList<V> rh) {
        if (lh == null || rh == null) {
            // Two nulls count as equal; a null and a non-null list do not.
            return lh == null && rh == null;
        }
        if (lh.size() != rh.size()) {
            return false;
        }
        int nElements = lh.size();
        for (int i = 0; i < nElements; i++) {
            // Comparison is positional, so the same elements in a different order are unequal.
            if (!Objects.equals(lh.get(i), rh.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static String join(List<String> strings) {
        return join(strings, SEPARATOR);
    }

    public static String join(List<String> strings, char separator) {
        return join(strings, new String(new char[] { separator }));
    }

    public static String join(List<String> strings, String separator) {
        if (strings == null) {
            // A null list joins to an empty string, the same result as an empty list.
            return "";
        }
        return TextUtils.join(separator, strings);
    }

	/**
	 * Adds the given element only if it was absent from the List.
	 * 
	 * @param list
	 *            A list of elements.
	 * @param element
	 *            The element to add.
	 * @return true if the element was added. If a null list is passed in,
	 *         this method returns false.
	 */
    public static <V> boolean addIfAbsent(List<V> list, V element) {
        if (list == null || list.contains(element)) {
            return false;
        }
        return list.add(element);
    }

	/**
	 * Adds all elements from the list <code>other</code> that are not already
	 * contained in the list <code>list</code>.
	 * 
	 * @return the number of elements added
	 */
    public static <V> int addAllIfAbsent(List<V> list, List<V> other) {
        int addedCount = 0;
        if (list != null && !isEmpty(other)) {
            int originalSize = list.size();
            for (V item : other) {
                // Because list grows inside the loop, an item repeated in other is added once. For
                // example, list [a] with other [b, b] adds one b and returns 1.
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
            addedCount = list.size() - originalSize;
        }
        return addedCount;
    }

	/**
	 * Removes all duplicated elements and keeps the order.
	 * 
	 * @param list
	 *            any list.
	 * @return the number of elements removed
	 */
    public static <V> int removeDuplicates(List<V> list) {
        int removeCount = 0;
        if (!isEmpty(list)) {
            int originalSize = list.size();
            // it is refreshed after each removal, and j-- rechecks the element that shifted into
            // slot j. For example, [a, b, a, a] becomes [a, b] and returns 2, keeping first
            // occurrences.
            for (int i = 0, it = list.size(); i < it; i++) {
                for (int j = i + 1; j < it; j++) {
                    if (Objects.equals(list.get(i), list.get(j))) {
                        list.remove(j);
                        it = list.size();
                        j--;
                    }
                }
            }
            removeCount = originalSize - list.size();
        }
        return removeCount;
    }

	/**
	 * Adds the given element only if both the list and element are non-null.
	 * 
	 * @param list
	 *            Any list of elements
	 * @param element
	 *            Any element to try to add.
	 * @return true if the element was added.
	 */
    public static <V> boolean addIfNotNull(List<V> list, V element) {
        // add is reached only when both list and element are non-null.
        return list != null && element != null && list.add(element);
    }

    public static <V> V findFloor(List<V> list, V value) {
        if (list == null) {
            return null;
        }
        return ArrayUtil.findPrevious(list.toArray(), value, true);
    }

    public static <V> V findCeiling(List<V> list, V value) {
        if (list == null) {
            return null;
        }
        return ArrayUtil.findNext(list.toArray(), value, true);
    }

    public static <V> List<V> reversed(List<V> list) {
        if (!isEmpty(list)) {
            List<V> res = new ArrayList<V>(list.size());
            for (int i = list.size() - 1; i >= 0; i--) {
                res.add(list.get(i));
            }
            return res;
        } else {
            // A null or empty input is returned as the same reference. Only a non-empty list
            // yields a new list.
            return list;
        }
    }
}
