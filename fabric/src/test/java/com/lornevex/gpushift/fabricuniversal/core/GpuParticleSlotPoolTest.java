/*
 * Checks that the pool hands out the lowest free slot index and tags each slot with an expiry. It
 * reports changed slots as half-open ranges, which each drain empties.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GpuParticleSlotPoolTest {
    @Test
    void contiguousSlotsMergeIntoOneRangeDrainedOnce() {
        GpuParticleSlotPool pool = new GpuParticleSlotPool(8);
        for (int i = 0; i < 5; i++) {
            assertEquals(i, pool.acquire(100L).getAsInt());
        }
        // Slots 0 to 4 merge into one range from 0 up to, but not including, 5.
        assertEquals(List.of(new DirtySlotRange(0, 5)), pool.drainDirtyRanges());
        assertEquals(List.of(), pool.drainDirtyRanges(), "drained ranges are gone");

        pool.clear();
        assertEquals(List.of(new DirtySlotRange(0, 8)), pool.drainDirtyRanges(), "clear dirties every slot");
    }

    @Test
    void gapsSplitTheRanges() {
        GpuParticleSlotPool pool = new GpuParticleSlotPool(8);
        long[] expiries = {100L, 10L, 100L, 10L, 10L, 100L};
        for (long expiry : expiries) {
            pool.acquire(expiry);
        }
        pool.drainDirtyRanges();

        // Only the slots acquired with expiry 10 are freed. Their order is not fixed, so the test
        // sorts them.
        assertEquals(List.of(1, 3, 4), pool.expire(10L).stream().sorted().toList());
        assertEquals(List.of(new DirtySlotRange(1, 2), new DirtySlotRange(3, 5)), pool.drainDirtyRanges());

        pool.acquire(200L);
        pool.acquire(200L);
        pool.acquire(200L);
        pool.acquire(200L);
        assertEquals(List.of(new DirtySlotRange(1, 2), new DirtySlotRange(3, 5), new DirtySlotRange(6, 7)),
                pool.drainDirtyRanges(), "freed slots 1, 3, 4 are reused before the untouched slot 6");
    }
}
