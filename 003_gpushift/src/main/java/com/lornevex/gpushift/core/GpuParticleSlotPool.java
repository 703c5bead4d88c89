/*
 * Hands out integer slots in a fixed-size array, each with an expiry time, and frees them when
 * expire() passes that time. Every acquire and release marks its slot dirty, and
 * drainDirtyRanges() turns the dirty set into contiguous ranges. highestOccupied bounds how many
 * slots must be drawn. Slots are freed only by expire() or clear().
 */
package com.lornevex.gpushift.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalInt;
import java.util.PriorityQueue;
import java.util.TreeSet;

public final class GpuParticleSlotPool
{
    private final boolean[] active;
    /**
     * Bumped on every acquire, so an Expiry left over from an earlier use of a slot no longer
     * matches and is ignored.
     */
    private final long[] generations;
    /**
     * Pushing from capacity-1 down to 0 leaves slot 0 at the head, so the first acquire returns 0,
     * then 1, and so on.
     */
    private final ArrayDeque<Integer> freeSlots = new ArrayDeque<>();
    /**
     * Ordered by expiry time only. Stale entries stay here until polled, because nothing removes
     * them early.
     */
    private final PriorityQueue<Expiry> expiries = new PriorityQueue<>();
    private final TreeSet<Integer> dirtySlots = new TreeSet<>();
    private int activeCount;
    private int highestOccupied = -1;

    public GpuParticleSlotPool(int capacity)
    {
        if (capacity <= 0)
        {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.active = new boolean[capacity];
        this.generations = new long[capacity];
        for (int slot = capacity - 1; slot >= 0; slot--)
        {
            this.freeSlots.push(slot);
        }
    }

    public OptionalInt acquire(long expiryNanos)
    {
        // An empty free list means every slot is in use, so the caller gets an empty result
        // instead of an exception.
        Integer slot = freeSlots.pollFirst();
        if (slot == null)
        {
            return OptionalInt.empty();
        }
        active[slot] = true;
        generations[slot]++;
        activeCount++;
        highestOccupied = Math.max(highestOccupied, slot);
        dirtySlots.add(slot);
        expiries.add(new Expiry(expiryNanos, slot, generations[slot]));
        return OptionalInt.of(slot);
    }

    public List<Integer> expire(long nowNanos)
    {
        List<Integer> released = new ArrayList<>();
        while (!expiries.isEmpty() && expiries.peek().expiryNanos <= nowNanos)
        {
            Expiry expiry = expiries.poll();
            int slot = expiry.slot;
            // Skips entries whose slot was freed or reused since they were queued, so an old
            // expiry cannot free a newer occupant.
            if (!active[slot] || generations[slot] != expiry.generation)
            {
                continue;
            }
            active[slot] = false;
            activeCount--;
            // Freed slots go to the front and are reused before slots never handed out.
            freeSlots.addFirst(slot);
            dirtySlots.add(slot);
            released.add(slot);
        }
        // Lowers the draw bound past trailing free slots only. With slots 0..5 active, freeing 5
        // gives 4, but freeing 2 leaves it at 5.
        while (highestOccupied >= 0 && !active[highestOccupied])
        {
            highestOccupied--;
        }
        return released;
    }

    public List<DirtySlotRange> drainDirtyRanges()
    {
        if (dirtySlots.isEmpty())
        {
            return List.of();
        }
        List<DirtySlotRange> ranges = new ArrayList<>();
        int start = -1;
        // Starting at -2 makes previous+1 equal -1, so the first slot, even slot 0, always opens a
        // new range.
        int previous = -2;
        for (int slot : dirtySlots)
        {
            if (slot != previous + 1)
            {
                if (start >= 0)
                {
                    // Ranges are half-open: the end is one past the last slot. Dirty slots
                    // {2,3,4,7} give (2,5) and (7,8).
                    ranges.add(new DirtySlotRange(start, previous + 1));
                }
                start = slot;
            }
            previous = slot;
        }
        ranges.add(new DirtySlotRange(start, previous + 1));
        // Draining empties the set, so each change is reported once.
        dirtySlots.clear();
        return ranges;
    }

    public boolean isActive(int slot)
    {
        return slot >= 0 && slot < active.length && active[slot];
    }

    public int capacity()
    {
        return active.length;
    }

    public int activeCount()
    {
        return activeCount;
    }

    /**
     * Includes free gaps below the highest occupied slot, so it can exceed activeCount.
     */
    public int drawSlotCount()
    {
        return highestOccupied + 1;
    }

    public void clear()
    {
        Arrays.fill(active, false);
        freeSlots.clear();
        expiries.clear();
        dirtySlots.clear();
        activeCount = 0;
        highestOccupied = -1;
        // Marks every slot dirty, so the next drain returns the single range (0, capacity).
        // Generations are kept.
        for (int slot = active.length - 1; slot >= 0; slot--)
        {
            freeSlots.push(slot);
            dirtySlots.add(slot);
        }
    }

    private record Expiry(long expiryNanos, int slot, long generation) implements Comparable<Expiry>
    {
        @Override
        public int compareTo(Expiry other)
        {
            return Long.compare(expiryNanos, other.expiryNanos);
        }
    }
}
