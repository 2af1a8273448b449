package com.yf.numberpicker;

/**
 * Range of wheel items.
 */
public class ValueRange {

    // items
    private int minValue;
    private int count;

    /**
     * Default constructor
     */
    public ValueRange() {
        // Empty range: count 0 makes contains false for every value.
        this(0, 0);
    }

    /**
     * Constructor
     * @param minValue the first value of the range
     * @param count the number of values in the range
     */
    public ValueRange(int minValue, int count) {
        this.minValue = minValue;
        this.count = count;
    }

    /**
     * @return the minValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @return the maxValue
     */
    public int getMaxValue() {
        // Inclusive end: min 3 with count 5 gives 3..7. With count 0, max is min - 1.
        return getMinValue() + getCount() -1 ;
    }

    public int getCount() {
        return count;
    }

    /**
     * Checks whether value is within the range
     */
    public boolean contains(int index) {
        // Both ends are inclusive.
        return index >= getMinValue() && index <= getMaxValue();
    }
}
