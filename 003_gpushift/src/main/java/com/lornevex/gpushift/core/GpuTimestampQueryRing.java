/*
 * Measures GPU frame time without blocking. On sampled frames beginFrame writes a start timestamp
 * into a ring slot and endFrame writes the end timestamp. A later beginFrame or poll reads the
 * pair once at least readDelay frames have passed and the provider reports both available. Callers
 * pair beginFrame(frame) with endFrame() each frame and call close() when done.
 */
package com.lornevex.gpushift.core;

import java.util.OptionalDouble;

/** Measures GPU frame time with a small ring of non-blocking timestamp queries. */
public final class GpuTimestampQueryRing implements AutoCloseable
{
    /**
     * With these defaults, every fourth frame is sampled, read no sooner than three frames later,
     * and eight slots are used.
     */
    public static final int DEFAULT_RING_SIZE = 8;
    public static final int DEFAULT_SAMPLE_INTERVAL = 4;
    public static final int DEFAULT_READ_DELAY = 3;

    private final GpuTimestampQueryProvider provider;

    private final Slot[] slots;
    private final int sampleInterval;
    private final int readDelay;
    private int writeIndex;
    /**
     * Slot whose start timestamp was written this frame and which still needs its end timestamp.
     */
    private Slot recording;

    public GpuTimestampQueryRing(GpuTimestampQueryProvider provider)
    {
        this(provider, DEFAULT_RING_SIZE, DEFAULT_SAMPLE_INTERVAL, DEFAULT_READ_DELAY);
    }

    public GpuTimestampQueryRing(GpuTimestampQueryProvider provider, int ringSize, int sampleInterval, int readDelay)
    {
        if (provider == null || ringSize <= 0 || sampleInterval <= 0 || readDelay < 0)
        {
            throw new IllegalArgumentException("invalid query ring configuration");
        }
        this.provider = provider;
        this.sampleInterval = sampleInterval;
        this.readDelay = readDelay;
        this.slots = new Slot[ringSize];
        // Without provider support the slots stay null; poll and close then return early and
        // beginFrame never reaches them.
        if (!provider.supported())
        {
            return;
        }
        for (int index = 0; index < ringSize; index++)
        {
            // Each slot owns two queries: one for the frame start and one for the frame end.
            slots[index] = new Slot(provider.createQuery(), provider.createQuery());
        }
    }

    public OptionalDouble beginFrame(long frameIndex)
    {
        OptionalDouble completed = poll(frameIndex);
        // Clearing first keeps an endFrame that was skipped last frame from writing into a slot
        // sampled earlier.
        recording = null;
        // With an interval of 4, frames 0, 4, 8 and so on are sampled.
        if (!provider.supported() || frameIndex % sampleInterval != 0)
        {
            return completed;
        }
        Slot slot = slots[writeIndex];
        // The index advances even when the slot is still pending, so that sample is skipped
        // instead of overwriting queries not yet read.
        writeIndex = (writeIndex + 1) % slots.length;
        if (slot.pending)
        {
            return completed;
        }
        slot.pending = true;
        slot.submittedFrame = frameIndex;
        recording = slot;
        provider.writeTimestamp(slot.startQuery);
        return completed;
    }

    public void endFrame()
    {
        if (recording != null)
        {
            provider.writeTimestamp(recording.endQuery);
            recording = null;
        }
    }

    public OptionalDouble poll(long frameIndex)
    {
        if (!provider.supported())
        {
            return OptionalDouble.empty();
        }
        for (Slot slot : slots)
        {
            // A slot submitted at frame 8 with a delay of 3 is first checked at frame 11.
            if (slot == null || !slot.pending || frameIndex - slot.submittedFrame < readDelay)
            {
                continue;
            }
            if (!provider.resultAvailable(slot.startQuery) || !provider.resultAvailable(slot.endQuery))
            {
                continue;
            }
            long start = provider.resultNanos(slot.startQuery);
            long end = provider.resultNanos(slot.endQuery);
            // The slot is freed even when end is before start, which drops that sample and goes on
            // to the next slot.
            slot.pending = false;
            if (end >= start)
            {
                // Returns at most one sample per call, converted to milliseconds: 16,600,000 ns
                // gives 16.6.
                return OptionalDouble.of((end - start) / 1_000_000.0);
            }
        }
        return OptionalDouble.empty();
    }

    /**
     * Forgets pending samples and restarts at slot 0 without deleting any queries.
     */
    public void reset()
    {
        for (Slot slot : slots)
        {
            if (slot != null)
            {
                slot.pending = false;
            }
        }
        recording = null;
        writeIndex = 0;
    }

    @Override
    public void close()
    {
        if (!provider.supported())
        {
            return;
        }
        for (Slot slot : slots)
        {
            if (slot == null)
            {
                continue;
            }
            // Deletes both queries of every slot created while supported.
            provider.deleteQuery(slot.startQuery);
            provider.deleteQuery(slot.endQuery);
            slot.pending = false;
        }
        recording = null;
    }

    private static final class Slot
    {
        private final int startQuery;
        private final int endQuery;
        private boolean pending;
        private long submittedFrame;

        private Slot(int startQuery, int endQuery)
        {
            this.startQuery = startQuery;
            this.endQuery = endQuery;
        }
    }
}
