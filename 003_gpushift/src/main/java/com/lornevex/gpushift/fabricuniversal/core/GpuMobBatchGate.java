package com.lornevex.gpushift.fabricuniversal.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the members of each batch per frame; a batch is judged by its size in the previous frame.
 */
public final class GpuMobBatchGate<T>
{
    private Map<T, Integer> previous;
    private Map<T, Integer> current;

    public GpuMobBatchGate(int expectedBatches)
    {
        this.previous = new HashMap<>(expectedBatches);
        this.current = new HashMap<>(expectedBatches);
    }

    public void beginFrame()
    {
        Map<T, Integer> finished = current;
        current = previous;
        current.clear();
        previous = finished;
    }

    public int observe(T batch)
    {
        current.merge(batch, 1, Integer::sum);
        return previous.getOrDefault(batch, 0);
    }

    public void clear()
    {
        previous.clear();
        current.clear();
    }
}
