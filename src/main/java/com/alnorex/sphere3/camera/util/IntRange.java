/*
 * An immutable closed integer interval whose bounds are checked once, at construction.
 */
package com.alnorex.sphere3.camera.util;

public class IntRange {

    @Deprecated
    public static IntRange create(int[] minMax) {
        // Reads only the first two elements, and a shorter array throws.
        return new IntRange(minMax[0], minMax[1]);
    }

    public static IntRange create(int min, int max) {
        return new IntRange(min, max);
    }


    private int mMin, mMax;
    /**
     * Equal bounds are allowed and form a one-value range; only min > max is rejected.
     */
    private IntRange(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("(min > max) !!!");
        }
        mMin = min;
        mMax = max;
    }

    public int min() {
        return mMin;
    }


    public int max() {
        return mMax;
    }

    public boolean contains(int value) {
        // Both ends are inclusive, so (3 ~ 5) contains 3, 4 and 5.
        return (mMin <= value) && (value <= mMax);
    }

    public int[] toIntArray() {
        return new int[]{min(), max()};
    }

    @Override
    public String toString() {
        return "(" + min() + " ~ " + max() + ")";
    }


}
