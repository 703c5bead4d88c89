/*
 * A half-open slot range; [4, 9) has length 5.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public record DirtySlotRange(int startInclusive, int endExclusive) {
    public int length() {
        return endExclusive - startInclusive;
    }
}
