package com.oblanix.bbtim.pikerview;

/**
 * The numeric wheel adapter
 */
public class NumericWheelAdapter implements WheelAdapter {

    /**
     * The default max value
     */
    public static final int DEFAULT_MAX_VALUE = 9;
    /**
     * The default min value
     */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;


    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;

    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index returns 0 instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so min 0 and max 9 gives 10 items. If max is below min, the
        // count is zero or negative.
        return maxValue - minValue + 1;
    }


    @Override
    public int indexOf(Object o) {
        // Expects an Integer. A value of 7 with min 3 gives index 4.
        return (Integer) o - minValue;
    }
}
