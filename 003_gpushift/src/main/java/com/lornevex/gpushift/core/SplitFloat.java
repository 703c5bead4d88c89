package com.lornevex.gpushift.core;

/**
 * Double value decomposed into {@code high + low}, where the high part is the
 * value rounded to float and the low part holds the residual lost by that
 * rounding.
 */
public record SplitFloat(float high, float low) {
    /**
     * Example: 16777217.0 gives high 16777216f and low 1f, and the sum restores it exactly.
     */
    public static SplitFloat of(double value) {
        float high = (float) value;
        return new SplitFloat(high, (float) (value - high));
    }

    public double reconstructed() {
        return high + (double) low;
    }
}
