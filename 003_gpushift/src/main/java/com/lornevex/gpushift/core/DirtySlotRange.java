/*
 * Half-open slot interval; for example, start 4 and end 9 give length() 5.
 */
package com.lornevex.gpushift.core;

public record DirtySlotRange(int startInclusive, int endExclusive) {
    public int length() {
        return endExclusive - startInclusive;
    }
}
