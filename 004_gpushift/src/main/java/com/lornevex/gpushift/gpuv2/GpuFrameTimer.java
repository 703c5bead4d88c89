/*
 * Times GPU work per frame through a ring of timestamp queries and feeds finished results into a
 * bottleneck detector, together with the client's average and target frame times. Calls must pair
 * begin then end each frame. end advances the frame counter, and begin reads back any completed
 * earlier query before deciding whether this frame is timed.
 */
package com.lornevex.gpushift.gpuv2;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.core.BottleneckDetector;
import com.lornevex.gpushift.core.BottleneckSnapshot;
import com.lornevex.gpushift.core.GpuTimestampQueryRing;

import java.util.OptionalDouble;

final class GpuFrameTimer implements AutoCloseable {
    private final BottleneckDetector detector = new BottleneckDetector();
    private final GpuTimestampQueryRing queries;
    private boolean recording;
    private long frameIndex;

    /**
     * If timestamp queries are unsupported, the ring stays null and the detector is marked
     * unavailable, so every later call skips GPU work.
     */
    GpuFrameTimer(OpenGlTimestampQueryProvider provider) {
        if (provider.supported()) {
            this.queries = new GpuTimestampQueryRing(provider);
        } else {
            this.queries = null;
            detector.markUnavailable();
        }
    }

    void begin(boolean diagnostics) {
        recording = false;
        if (!diagnostics || queries == null) return;
        OptionalDouble completed = queries.beginFrame(frameIndex);
        // Both CPU-side times are floored at 0.01 ms so the detector never receives zero or
        // negative values.
        completed.ifPresent(gpuMillis -> detector.record(
                Math.max(0.01D, GpuShiftClientRuntime.INSTANCE.averageFrameMillis()),
                gpuMillis,
                Math.max(0.01D, GpuShiftClientRuntime.INSTANCE.targetFrameMillis())));
        // Only every fourth frame is timed on the GPU
        recording = frameIndex % 4L == 0L;
    }

    void end(boolean diagnostics) {
        if (diagnostics && queries != null && recording) queries.endFrame();
        recording = false;
        frameIndex++;
    }

    BottleneckSnapshot snapshot(boolean diagnostics) {
        return diagnostics && queries != null ? detector.snapshot() : BottleneckSnapshot.unavailable();
    }

    void reset() {
        detector.reset();
        frameIndex = 0L;
        if (queries != null) queries.reset();
    }

    @Override
    public void close() {
        if (queries != null) queries.close();
    }
}
