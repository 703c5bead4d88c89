/*
 * Collects workload counts while calibration frames render, so the caller can tell which features
 * have enough load to be measured. Render events go into per-frame counters, and endFrame folds
 * them into run values and clears them; call it once per frame. Render totals are summed and later
 * averaged per frame, while the distant, candidate and item-frame counts keep the highest
 * single-frame value. Particle counts go straight into run values. reset clears everything before
 * a new run.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.util.HashMap;
import java.util.Map;

public final class CalibrationTelemetryAccumulator {
    /**
     * Only spawns flagged as safe-family are counted; others are ignored.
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
     * Per-frame counters, zeroed by clearFrame at every endFrame and reset; events after the last
     * endFrame never reach a snapshot.
     */
    private int frameEntityRenders;
    private int frameDistantEntities;
    private int frameGpuMobCandidates;
    private int frameBlockEntityRenders;
    private int frameDistantBlockEntities;
    private int frameItemFrames;
    private int frameDistantItemFrames;
    /**
     * Counts candidates per cohort key within the current frame, used to find the largest
     * same-model group.
     */
    private final Map<String, Integer> frameMobModels = new HashMap<String, Integer>();

    public void reset() {
        this.particleSpawns = 0L;
        this.activeSafeParticles = 0;
        this.frames = 0L;
        this.entityRenders = 0L;
        this.distantEntities = 0;
        this.gpuMobCandidates = 0;
        this.sameModelMobCandidates = 0;
        this.blockEntityRenders = 0L;
        this.distantBlockEntities = 0;
        this.itemFrames = 0;
        this.distantItemFrames = 0;
        this.clearFrame();
    }

    public void particleSpawn(boolean safeFamily) {
        if (safeFamily) {
            this.particleSpawns++;
        }
    }

    public void activeSafeParticles(int count) {
        // Keeps the highest count seen, and negative reports count as zero.
        this.activeSafeParticles = Math.max(this.activeSafeParticles, Math.max(0, count));
    }

    public void entityRender(boolean distantEligible) {
        this.frameEntityRenders++;
        if (distantEligible) {
            this.frameDistantEntities++;
        }
    }

    public void gpuMobCandidate(String cohortKey, boolean mobEligible) {
        if (!mobEligible) {
            return;
        }
        this.frameGpuMobCandidates++;
        // Null keys are pooled under one key, so unkeyed candidates are counted together as a
        // single cohort.
        String key = cohortKey == null ? "unknown" : cohortKey;
        this.frameMobModels.merge(key, 1, Integer::sum);
    }

    public void blockEntityRender(boolean distantEligible) {
        this.frameBlockEntityRenders++;
        if (distantEligible) {
            this.frameDistantBlockEntities++;
        }
    }

    public void itemFrameRender(boolean distantEligible) {
        this.frameItemFrames++;
        if (distantEligible) {
            this.frameDistantItemFrames++;
        }
    }

    /**
     * Example: frames with 3 and then 5 distant entities leave distantEntities at 5, while their
     * render counts add into the running total.
     */
    public void endFrame() {
        this.frames++;
        this.entityRenders += this.frameEntityRenders;
        this.distantEntities = Math.max(this.distantEntities, this.frameDistantEntities);
        this.gpuMobCandidates = Math.max(this.gpuMobCandidates, this.frameGpuMobCandidates);
        // This is the largest single-cohort count in any one frame: a frame with cohorts of 6 and
        // 2 contributes 6.
        this.sameModelMobCandidates = Math.max(
                this.sameModelMobCandidates,
                this.frameMobModels.values().stream().mapToInt(Integer::intValue).max().orElse(0)
        );
        this.blockEntityRenders += this.frameBlockEntityRenders;
        this.distantBlockEntities = Math.max(this.distantBlockEntities, this.frameDistantBlockEntities);
        this.itemFrames = Math.max(this.itemFrames, this.frameItemFrames);
        this.distantItemFrames = Math.max(this.distantItemFrames, this.frameDistantItemFrames);
        this.clearFrame();
    }

    public CalibrationWorkloadSnapshot snapshot() {
        // A divisor of at least 1 makes zero frames give averages of 0 instead of NaN; 300 entity
        // renders over 20 frames give 15.0 per frame.
        double divisor = Math.max(1L, this.frames);
        return new CalibrationWorkloadSnapshot(
                this.particleSpawns,
                this.activeSafeParticles,
                this.entityRenders / divisor,
                this.distantEntities,
                this.gpuMobCandidates,
                this.sameModelMobCandidates,
                this.blockEntityRenders / divisor,
                this.distantBlockEntities,
                this.itemFrames,
                this.distantItemFrames
        );
    }

    private void clearFrame() {
        this.frameEntityRenders = 0;
        this.frameDistantEntities = 0;
        this.frameGpuMobCandidates = 0;
        this.frameBlockEntityRenders = 0;
        this.frameDistantBlockEntities = 0;
        this.frameItemFrames = 0;
        this.frameDistantItemFrames = 0;
        this.frameMobModels.clear();
    }
}
