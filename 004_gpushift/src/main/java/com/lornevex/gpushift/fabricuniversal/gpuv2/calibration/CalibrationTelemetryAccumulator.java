/*
 * Counts the workload a candidate actually rendered, in two layers. Per-frame counters fill up
 * between endFrame calls, and endFrame folds them into run totals: render counts are summed, and
 * the other counters keep their highest per-frame value. Particle figures skip the frame layer.
 * snapshot turns the run totals into a CalibrationWorkloadSnapshot, dividing summed renders by the
 * frame count, and reset clears both layers before the next candidate.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.util.HashMap;
import java.util.Map;

/** Workload counters collected while one candidate is measured. */
public final class CalibrationTelemetryAccumulator {
    /**
     * Run totals: the long fields are sums over all frames, and the int fields are peaks.
     */
    private long particleSpawns;
    private int activeSafeParticles;
    private long frames;
    private long entityRenders;
    private int distantEntities;
    private int gpuMobCandidates;
    private int sameModelMobCandidates;
    private long blockEntityRenders;
    private int distantBlockEntities;
    private int itemFrames;
    private int distantItemFrames;

    /**
     * Counters for the frame in progress; endFrame folds them in and clears them.
     */
    private int frameEntityRenders;
    private int frameDistantEntities;
    private int frameGpuMobCandidates;
    private int frameBlockEntityRenders;
    private int frameDistantBlockEntities;
    private int frameItemFrames;
    private int frameDistantItemFrames;
    /**
     * Eligible mob candidates per model key in the current frame.
     */
    private final Map<String, Integer> frameMobModels = new HashMap<>();

    public void reset() {
        particleSpawns = 0L;
        activeSafeParticles = 0;
        frames = 0L;
        entityRenders = 0L;
        distantEntities = 0;
        gpuMobCandidates = 0;
        sameModelMobCandidates = 0;
        blockEntityRenders = 0L;
        distantBlockEntities = 0;
        itemFrames = 0;
        distantItemFrames = 0;
        clearFrame();
    }

    /**
     * Only safe spawns are counted; unsafe spawns are ignored.
     */
    public void particleSpawn(boolean safe) {
        if (safe) particleSpawns++;
    }

    public void activeSafeParticles(int count) {
        // Keeps the peak value; a negative count reads as zero.
        activeSafeParticles = Math.max(activeSafeParticles, Math.max(0, count));
    }

    public void entityRender(boolean distant) {
        frameEntityRenders++;
        if (distant) frameDistantEntities++;
    }

    public void gpuMobCandidate(String modelKey, boolean eligible) {
        if (!eligible) return;
        frameGpuMobCandidates++;
        // Null model keys are pooled under "unknown", so they can add up to one same-model group.
        String key = modelKey == null ? "unknown" : modelKey;
        frameMobModels.merge(key, 1, Integer::sum);
    }

    public void blockEntityRender(boolean distant) {
        frameBlockEntityRenders++;
        if (distant) frameDistantBlockEntities++;
    }

    public void itemFrameRender(boolean distant) {
        frameItemFrames++;
        if (distant) frameDistantItemFrames++;
    }

    /**
     * Renders recorded after the last endFrame stay in the frame counters and do not reach
     * snapshot until the next endFrame.
     */
    public void endFrame() {
        frames++;
        entityRenders += frameEntityRenders;
        distantEntities = Math.max(distantEntities, frameDistantEntities);
        gpuMobCandidates = Math.max(gpuMobCandidates, frameGpuMobCandidates);
        // Takes the largest count of candidates sharing one model in any single frame; a frame
        // with 5 of one model and 3 of another contributes 5.
        sameModelMobCandidates = Math.max(
                sameModelMobCandidates,
                frameMobModels.values().stream().mapToInt(Integer::intValue).max().orElse(0)
        );
        blockEntityRenders += frameBlockEntityRenders;
        distantBlockEntities = Math.max(distantBlockEntities, frameDistantBlockEntities);
        itemFrames = Math.max(itemFrames, frameItemFrames);
        distantItemFrames = Math.max(distantItemFrames, frameDistantItemFrames);
        clearFrame();
    }

    public CalibrationWorkloadSnapshot snapshot() {
        // The floor of 1 keeps zero frames from producing NaN. With no frames, the render sums are
        // still 0, because only endFrame adds to them.
        double divisor = Math.max(1L, frames);
        return new CalibrationWorkloadSnapshot(
                particleSpawns,
                activeSafeParticles,
                entityRenders / divisor,
                distantEntities,
                gpuMobCandidates,
                sameModelMobCandidates,
                blockEntityRenders / divisor,
                distantBlockEntities,
                itemFrames,
                distantItemFrames
        );
    }

    /**
     * Clears only the frame layer; the run totals are left as they are.
     */
    private void clearFrame() {
        frameEntityRenders = 0;
        frameDistantEntities = 0;
        frameGpuMobCandidates = 0;
        frameBlockEntityRenders = 0;
        frameDistantBlockEntities = 0;
        frameItemFrames = 0;
        frameDistantItemFrames = 0;
        frameMobModels.clear();
    }
}
