package com.lornevex.gpushift.fabricuniversal.core;

/**
 * High+low split of a double. {@code of(v)} produces {@code high} as the nearest float to
 * {@code v}, and {@code low} as the remaining difference rounded to a float, so that
 * {@code (double)high + low} approximates {@code v} more closely than {@code high} alone.
 */
public record SplitFloat(float high, float low) {
    public static SplitFloat of(double value) {
        float high = (float) value;
        // The difference is taken in double before narrowing; subtracting after casting value to
        // float would always give zero.
        return new SplitFloat(high, (float) (value - (double) high));
    }

    public double reconstructed() {
        return (double) this.high + (double) this.low;
    }
}
