/*
 * Runs a timed, staged calibration that measures frame times under different settings bundles and
 * recommends one of them. A run starts with `start`. The caller then feeds every frame to
 * `recordFrame` and calls `tick` regularly, applying `effectiveSettings` while the run is active.
 * Stages go in this order: preflight bottleneck sampling, three baselines, one probe per feature,
 * refinement search, fixed and adaptive combined candidates, and an ABBA validation. Pending
 * trials live in one queue, and finished trials store their metrics by trial id. A 360-second hard
 * deadline ends the run early with a low-confidence result, and `consumeResultReady` reports
 * completion once.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import com.lornevex.gpushift.core.AutoTuneConfidence;
import com.lornevex.gpushift.core.BottleneckSnapshot;
import com.lornevex.gpushift.core.BottleneckState;
import com.lornevex.gpushift.core.GpuParticleBackendMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SmartCalibrationController {
    /**
     * Durations in nanoseconds; every timing check compares them against the caller-supplied
     * `nowNanos`.
     */
    private static final long SECOND = 1_000_000_000L;
    private static final long PREFLIGHT_MAX = 12L * SECOND;
    private static final long PREFLIGHT_MIN = 6L * SECOND;
    /**
     * Measured from `start`; once it passes, `tick` ends the run through `finishFromAvailable`.
     */
    private static final long HARD_DEADLINE = 360L * SECOND;
    private static final long BASELINE_WARMUP = 3L * SECOND;
    private static final long BASELINE_CAPTURE = 12L * SECOND;
    private static final long TRIAL_WARMUP = 2L * SECOND;
    private static final long TRIAL_CAPTURE = 8L * SECOND;
    private static final long VALIDATION_WARMUP = 2L * SECOND;
    private static final long VALIDATION_CAPTURE = 10L * SECOND;
    /**
     * Budget for trials started in the probe and search stages; checks use 14 (the limit minus 2)
     * as the ceiling for started plus queued trials.
     */
    private static final int MAX_SEARCH_TRIALS = 16;

    /**
     * Pending trials in run order; a noisy trial's single rerun is pushed to the head so it runs
     * next.
     */
    private final Deque<Trial> queue = new ArrayDeque<>();
    /**
     * Values are lists because a rerun keeps its trial id and adds a second entry, and `merged`
     * combines all entries for one id.
     */
    private final Map<String, List<CalibrationTrialMetrics>> metrics = new HashMap<>();
    /**
     * Probe and refinement trials per feature, which `buildCombinedCandidate` chooses among.
     */
    private final Map<CalibrationFeature, List<Trial>> featureTrials = new EnumMap<>(CalibrationFeature.class);
    /**
     * Features whose probe was queued, plus ADAPTIVE once the combined stage starts; `skipped`
     * holds features with no usable probe.
     */
    private final Set<CalibrationFeature> tested = EnumSet.noneOf(CalibrationFeature.class);
    private final Set<CalibrationFeature> skipped = EnumSet.noneOf(CalibrationFeature.class);
    /**
     * Counts known bottleneck states seen in both `recordFrame` and `tick`; the most frequent one
     * sets the feature order.
     */
    private final Map<BottleneckState, Integer> bottleneckCounts = new EnumMap<>(BottleneckState.class);
    /**
     * Holds only frames inside the current trial's capture window and is reset whenever a trial
     * starts, restarts or finishes.
     */
    private final CalibrationBucketAccumulator currentSamples = new CalibrationBucketAccumulator();

    private CalibrationStage stage = CalibrationStage.IDLE;
    private CalibrationSettingsBundle original;
    private CalibrationSettingsBundle neutral;
    private CalibrationSettingsBundle combinedCandidate;
    private CalibrationSystemFingerprint fingerprint;
    private CalibrationEligibility eligibility = CalibrationEligibility.safeDefaults();
    private CalibrationWorkloadSnapshot workload = CalibrationWorkloadSnapshot.empty();
    private SmartCalibrationResult result;

    private Trial current;
    private long startedNanos;
    private long stageStartedNanos;
    private long trialStartedNanos;
    private int validBottleneckSamples;
    private int searchTrials;
    private int searchPass;
    private boolean timerAvailable;
    private boolean resultReady;

    /**
     * Returns false without side effects when a run is active or the profile or fingerprint is
     * null. A null eligibility falls back to safe defaults.
     */
    public boolean start(CalibrationSettingsBundle profile, CalibrationSystemFingerprint systemFingerprint,
                         CalibrationEligibility calibrationEligibility, long nowNanos) {
        if (running() || profile == null || systemFingerprint == null) {
            return false;
        }
        // Clears the previous run's queue, metrics, counters and result before the new profile is
        // stored.
        clearState();
        original = profile;
        neutral = CalibrationSettingsBundle.neutral(profile);
        fingerprint = systemFingerprint;
        eligibility = calibrationEligibility == null ? CalibrationEligibility.safeDefaults() : calibrationEligibility;
        stage = CalibrationStage.PREFLIGHT;
        startedNanos = nowNanos;
        stageStartedNanos = nowNanos;
        return true;
    }

    /**
     * Non-finite, zero or negative frame times are ignored entirely, including their bottleneck
     * snapshot. A frame is kept only between warmup end and capture end; for a search trial (2 s
     * warmup, 8 s capture) that is from 2 s up to just before 10 s after the trial started.
     */
    public void recordFrame(long nowNanos, double frameMillis, BottleneckSnapshot bottleneck) {
        if (!running() || !Double.isFinite(frameMillis) || frameMillis <= 0.0D) {
            return;
        }
        observeBottleneck(bottleneck);
        if (current != null && nowNanos >= trialStartedNanos + current.warmupNanos
                && nowNanos < trialStartedNanos + current.warmupNanos + current.captureNanos) {
            currentSamples.add(nowNanos, frameMillis);
        }
    }

    /**
     * Only this method moves trials and stages forward in time, so it must be called regularly. A
     * null workload snapshot keeps the previous one.
     */
    public void tick(long nowNanos, CalibrationWorkloadSnapshot workloadSnapshot, BottleneckSnapshot bottleneck) {
        if (!running()) {
            return;
        }
        if (workloadSnapshot != null) {
            workload = workloadSnapshot;
        }
        observeBottleneck(bottleneck);
        // The deadline is checked before any stage logic, so a run never goes past 360 s from
        // start, even in the middle of a trial.
        if (nowNanos - startedNanos >= HARD_DEADLINE) {
            finishFromAvailable();
            return;
        }
        if (stage == CalibrationStage.PREFLIGHT) {
            long elapsed = nowNanos - stageStartedNanos;
            // `&&` binds tighter than `||`: preflight ends at 12 s, or already at 6 s if at least
            // 20 valid bottleneck samples were reported.
            if (elapsed >= PREFLIGHT_MAX || elapsed >= PREFLIGHT_MIN && validBottleneckSamples >= 20) {
                prepareBaselines(nowNanos);
            }
            return;
        }
        // No trial is active, so this tries to start one or move on to the next stage.
        if (current == null) {
            beginNextOrAdvance(nowNanos);
            return;
        }
        long trialDuration = current.warmupNanos + current.captureNanos;
        // The trial ends once warmup plus capture have passed; for example, a baseline ends 15 s
        // after it started.
        if (nowNanos - trialStartedNanos >= trialDuration) {
            finishCurrent(nowNanos);
        }
    }

    /**
     * Drops samples collected so far and restarts the timing. In preflight it restarts the
     * preflight clock but keeps the bottleneck counts. A restarted trial keeps its id and is not
     * treated as a rerun.
     */
    public void restartCurrentTrial(long nowNanos) {
        if (!running()) {
            return;
        }
        currentSamples.reset();
        if (stage == CalibrationStage.PREFLIGHT) {
            stageStartedNanos = nowNanos;
        } else if (current != null) {
            trialStartedNanos = nowNanos;
        }
    }

    /**
     * Leaves stored metrics and any earlier result in place; afterwards `running` is false, so
     * every call becomes a no-op until the next `start`.
     */
    public void cancel() {
        if (!running()) {
            return;
        }
        stage = CalibrationStage.CANCELLED;
        current = null;
        queue.clear();
        currentSamples.reset();
    }

    public boolean running() {
        return stage != CalibrationStage.IDLE && stage != CalibrationStage.DONE && stage != CalibrationStage.CANCELLED;
    }

    public CalibrationStage stage() {
        return stage;
    }

    public String currentTrialId() {
        return current == null ? "" : current.id;
    }

    /**
     * Null when not running. It returns the original profile during preflight or when no trial is
     * active, otherwise the active trial's bundle.
     */
    public CalibrationSettingsBundle effectiveSettings() {
        if (!running()) {
            return null;
        }
        return current == null ? original : current.settings;
    }

    public SmartCalibrationResult result() {
        return result;
    }

    public CalibrationSystemFingerprint fingerprint() {
        return fingerprint;
    }

    /**
     * Reads and clears the flag, so it reports true only once per finished run.
     */
    public boolean consumeResultReady() {
        boolean ready = resultReady;
        resultReady = false;
        return ready;
    }

    /**
     * A rough estimate, capped by the time left before the hard deadline. Example: 4 s into
     * preflight gives 8 s of preflight left plus a fixed 180 s, which is 188 s against a 356 s
     * cap, so 188000 ms. After preflight the estimate is the current trial's remaining time plus
     * all queued trials plus 60 s.
     */
    public long remainingMillis(long nowNanos) {
        if (!running()) {
            return 0L;
        }
        long hardDeadline = Math.max(0L, HARD_DEADLINE - (nowNanos - startedNanos));
        long queued = queue.stream().mapToLong(trial -> trial.warmupNanos + trial.captureNanos).sum();
        long currentRemaining = current == null
                ? 0L
                : Math.max(0L, current.warmupNanos + current.captureNanos - (nowNanos - trialStartedNanos));
        long estimate;
        if (stage == CalibrationStage.PREFLIGHT) {
            estimate = (PREFLIGHT_MAX - Math.min(PREFLIGHT_MAX, nowNanos - stageStartedNanos))
                    + 180L * SECOND;
        } else {
            estimate = currentRemaining + queued + 60L * SECOND;
        }
        return Math.min(hardDeadline, Math.max(0L, estimate)) / 1_000_000L;
    }

    /**
     * Queues three 15-second baselines: the user's profile, the profile with the feature disabled,
     * and the neutral bundle. `baseline_neutral` is the reference for feature trials; the other
     * two are used when choosing the validation candidate.
     */
    private void prepareBaselines(long nowNanos) {
        stage = CalibrationStage.BASELINES;
        stageStartedNanos = nowNanos;
        queue.add(new Trial("baseline_original", null, original, BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        queue.add(new Trial("baseline_off", null, original.withEnabled(false), BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        queue.add(new Trial("baseline_neutral", null, neutral, BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Probes are queued in the order that suits the dominant bottleneck seen during preflight and
     * baselines.
     */
    private void prepareFeatureProbes(long nowNanos) {
        stage = CalibrationStage.FEATURE_PROBES;
        stageStartedNanos = nowNanos;
        List<CalibrationFeature> order = featureOrder(dominantBottleneck());
        for (CalibrationFeature feature : order) {
            Trial probe = initialProbe(feature);
            if (probe == null) {
                skipped.add(feature);
                continue;
            }
            tested.add(feature);
            // The probe is also registered as a feature trial, so it competes with that feature's
            // refinements.
            featureTrials.computeIfAbsent(feature, ignored -> new ArrayList<>()).add(probe);
            queue.add(probe);
        }
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Builds one probe from the neutral bundle, or null when the workload has no such content or
     * eligibility forbids the feature. ADAPTIVE is never probed here; it is tried only in the
     * combined stage.
     */
    private Trial initialProbe(CalibrationFeature feature) {
        CalibrationSettingsBundle probe = switch (feature) {
            case PARTICLES -> workload.particlesAvailable() ? neutral.withParticleScale(0.70D) : null;
            case ENTITIES -> workload.entitiesAvailable() ? neutral.withEntityDistance(96) : null;
            case BLOCK_ENTITIES -> workload.blockEntitiesAvailable() && eligibility.blockEntitiesAllowed()
                    ? neutral.withBlockEntities(true, 96) : null;
            case ITEM_FRAMES -> workload.itemFramesAvailable() && eligibility.itemFramesAllowed()
                    ? neutral.withItemFrames(true) : null;
            case GPU_PARTICLES -> workload.particlesAvailable() && eligibility.gpuParticlesAllowed()
                    ? neutral.withGpuParticles(GpuParticleBackendMode.V2) : null;
            case GPU_MOBS -> workload.gpuMobsAvailable() && eligibility.gpuMobsAllowed()
                    ? neutral.withGpuMobs(true, 48) : null;
            case ADAPTIVE -> null;
        };
        // Ids look like "probe_particles", built from the lowercase enum name.
        return probe == null ? null : trial("probe_" + feature.name().toLowerCase(), feature, probe);
    }

    /**
     * Plans refinements only for features that were probed. It then takes one trial from each plan
     * per pass, in bottleneck order, so the remaining budget is spread across features instead of
     * spent on the first one.
     */
    private void prepareSearch(long nowNanos) {
        stage = CalibrationStage.SEARCH;
        stageStartedNanos = nowNanos;
        searchPass = 0;
        List<CalibrationFeature> order = featureOrder(dominantBottleneck());
        Map<CalibrationFeature, Deque<Trial>> plans = new EnumMap<>(CalibrationFeature.class);
        for (CalibrationFeature feature : order) {
            if (tested.contains(feature)) {
                plans.put(feature, new ArrayDeque<>(refinements(feature)));
            }
        }
        boolean added;
        do {
            added = false;
            for (CalibrationFeature feature : order) {
                Deque<Trial> plan = plans.get(feature);
                // Example: six probes plus one noise rerun make `searchTrials` 7, so at most 7
                // refinements are queued before the sum reaches 14.
                if (plan == null || plan.isEmpty() || searchTrials + queue.size() >= MAX_SEARCH_TRIALS - 2) {
                    continue;
                }
                Trial next = plan.removeFirst();
                featureTrials.computeIfAbsent(feature, ignored -> new ArrayList<>()).add(next);
                queue.add(next);
                added = true;
            }
        } while (added && searchTrials + queue.size() < MAX_SEARCH_TRIALS - 2);
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Other values to try beside each probe; ITEM_FRAMES, GPU_PARTICLES and ADAPTIVE have none, so
     * only their probe is measured.
     */
    private List<Trial> refinements(CalibrationFeature feature) {
        return switch (feature) {
            case PARTICLES -> List.of(
                    trial("particles_85", feature, neutral.withParticleScale(0.85D)),
                    trial("particles_55", feature, neutral.withParticleScale(0.55D)));
            case ENTITIES -> List.of(
                    trial("entities_128", feature, neutral.withEntityDistance(128)),
                    trial("entities_72", feature, neutral.withEntityDistance(72)),
                    trial("entities_48", feature, neutral.withEntityDistance(48)));
            case BLOCK_ENTITIES -> List.of(
                    trial("block_entities_160", feature, neutral.withBlockEntities(true, 160)),
                    trial("block_entities_128", feature, neutral.withBlockEntities(true, 128)),
                    trial("block_entities_64", feature, neutral.withBlockEntities(true, 64)));
            case GPU_MOBS -> List.of(trial("gpu_mobs_32", feature, neutral.withGpuMobs(true, 32)));
            default -> List.of();
        };
    }

    /**
     * Setting `searchPass` to 1 makes the next empty queue in SEARCH lead to validation. The stage
     * stays SEARCH, so both combined trials count against the budget and may be rerun if noisy.
     */
    private void prepareCombined(long nowNanos) {
        searchPass = 1;
        // Normalized before queuing, so the adaptive trial differs from the fixed one only by the
        // adaptive flag.
        combinedCandidate = buildCombinedCandidate().normalizedProfile();
        queue.add(trial("combined_fixed", null, combinedCandidate));
        CalibrationSettingsBundle adaptive = combinedCandidate.withAdaptive(true);
        queue.add(trial("combined_adaptive", CalibrationFeature.ADAPTIVE, adaptive));
        tested.add(CalibrationFeature.ADAPTIVE);
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Starts from the neutral bundle and, for each tested feature, applies the value from its best
     * accepted trial, judged against `baseline_neutral`. Features with no accepted trial keep
     * their neutral value.
     */
    private CalibrationSettingsBundle buildCombinedCandidate() {
        CalibrationSettingsBundle result = neutral;
        CalibrationTrialMetrics baseline = merged("baseline_neutral");
        for (CalibrationFeature feature : tested) {
            Trial best = bestAcceptedTrial(feature, baseline);
            if (best == null) {
                continue;
            }
            // Features without a tunable value (item frames, GPU particles) are only switched on.
            result = switch (feature) {
                case PARTICLES -> result.withParticleScale(best.settings.main().particleBudgetScale());
                case ENTITIES -> result.withEntityDistance(best.settings.main().entityCullDistance());
                case BLOCK_ENTITIES -> result.withBlockEntities(true, best.settings.blockEntities().blockEntityBudgetDistance());
                case ITEM_FRAMES -> result.withItemFrames(true);
                case GPU_PARTICLES -> result.withGpuParticles(GpuParticleBackendMode.V2);
                case GPU_MOBS -> result.withGpuMobs(true, best.settings.gpuV2().gpuMobStartDistance());
                default -> result;
            };
        }
        return result;
    }

    /**
     * Works in tiers: acceptable trials with at least 10% robust gain, then at least 3%, then any
     * acceptable trial. Within a tier the highest quality value wins. Example: a 0.85 particle
     * scale gaining 4% and a 0.70 probe gaining 12% gives a strong tier holding only the probe, so
     * 0.70 is chosen.
     */
    private Trial bestAcceptedTrial(CalibrationFeature feature, CalibrationTrialMetrics baseline) {
        List<Trial> trials = featureTrials.getOrDefault(feature, List.of());
        Trial strong = bestQualityAtGain(trials, feature, baseline, 10.0D);
        if (strong != null) {
            return strong;
        }
        Trial moderate = bestQualityAtGain(trials, feature, baseline, 3.0D);
        if (moderate != null) {
            return moderate;
        }
        return trials.stream()
                .filter(trial -> acceptable(merged(trial.id), baseline))
                .max(Comparator.comparingDouble(trial -> quality(feature, trial.settings)))
                .orElse(null);
    }

    /**
     * Because robust gain is the minimum of average and low gain, both must reach `requiredGain`.
     */
    private Trial bestQualityAtGain(List<Trial> trials, CalibrationFeature feature, CalibrationTrialMetrics baseline,
                                    double requiredGain) {
        return trials.stream()
                .filter(trial -> acceptable(merged(trial.id), baseline))
                .filter(trial -> robustGain(merged(trial.id), baseline) >= requiredGain)
                .max(Comparator.comparingDouble(trial -> quality(feature, trial.settings)))
                .orElse(null);
    }

    /**
     * Picks the adaptive bundle only if it strictly outscores the fixed one against
     * `baseline_original`, so ties go to fixed. If the disabled profile passes the final
     * acceptance check and scores higher still, it becomes the candidate.
     */
    private void prepareValidation(long nowNanos) {
        CalibrationTrialMetrics originalMetrics = merged("baseline_original");
        CalibrationTrialMetrics offMetrics = merged("baseline_off");
        CalibrationTrialMetrics fixedMetrics = merged("combined_fixed");
        CalibrationTrialMetrics adaptiveMetrics = merged("combined_adaptive");
        CalibrationSettingsBundle fixed = combinedCandidate;
        CalibrationSettingsBundle adaptive = combinedCandidate.withAdaptive(true);
        CalibrationSettingsBundle candidate = score(adaptiveMetrics, originalMetrics) > score(fixedMetrics, originalMetrics)
                ? adaptive : fixed;
        if (acceptableFinal(offMetrics, originalMetrics)
                && score(offMetrics, originalMetrics) > score(candidate == adaptive ? adaptiveMetrics : fixedMetrics, originalMetrics)) {
            candidate = original.withEnabled(false);
        }

        // ABBA order (original, candidate, candidate, original) runs each side once early and once
        // late, so drift during the run affects both sides alike.
        stage = CalibrationStage.VALIDATE_ABBA;
        stageStartedNanos = nowNanos;
        // Overwritten with the chosen candidate, which `finishValidated` recommends unless
        // confidence is low.
        combinedCandidate = candidate;
        queue.add(validation("validate_a1", original));
        queue.add(validation("validate_b1", candidate));
        queue.add(validation("validate_b2", candidate));
        queue.add(validation("validate_a2", original));
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Turns the captured buckets into metrics stored under the trial id. A noisy trial is rerun
     * once, right away, with repeat set to 1 and the same id, so both runs merge. Baselines and
     * validation trials are never rerun, and reruns are only added while the budget has room.
     */
    private void finishCurrent(long nowNanos) {
        CalibrationTrialMetrics complete = CalibrationTrialMetrics.fromBuckets(currentSamples.finish());
        metrics.computeIfAbsent(current.id, ignored -> new ArrayList<>()).add(complete);
        currentSamples.reset();
        Trial finished = current;
        // Clearing `current` first lets `beginNextOrAdvance` start the next trial.
        current = null;
        if (complete.noisy() && finished.repeat == 0 && searchTrials + queue.size() < MAX_SEARCH_TRIALS - 2
                && stage != CalibrationStage.VALIDATE_ABBA && stage != CalibrationStage.BASELINES) {
            queue.addFirst(finished.withRepeat(1));
        }
        beginNextOrAdvance(nowNanos);
    }

    /**
     * Starts the next queued trial, or calls the next stage's preparation method, which queues
     * trials and calls back here. The chain stops once a trial starts or validation finishes.
     * Example: if every feature is skipped, no probes are queued, no refinement plans exist, and
     * the SEARCH stage with pass 0 queues the two combined trials.
     */
    private void beginNextOrAdvance(long nowNanos) {
        if (!queue.isEmpty()) {
            current = queue.removeFirst();
            currentSamples.reset();
            trialStartedNanos = nowNanos;
            // Reruns and combined trials are counted here too, since they start during these
            // stages.
            if (stage == CalibrationStage.FEATURE_PROBES || stage == CalibrationStage.SEARCH) {
                searchTrials++;
            }
            return;
        }
        switch (stage) {
            case BASELINES -> prepareFeatureProbes(nowNanos);
            case FEATURE_PROBES -> prepareSearch(nowNanos);
            case SEARCH -> {
                if (searchPass == 0) {
                    prepareCombined(nowNanos);
                } else {
                    prepareValidation(nowNanos);
                }
            }
            case VALIDATE_ABBA -> finishValidated();
            default -> {
            }
        }
    }

    /**
     * Compares the merged A pair with the merged B pair. Each half (b1 against a1, b2 against a2)
     * must also show positive gain. Example: with gains of 6% and 3% the spread is 3 points, which
     * gives MEDIUM if accepted. HIGH also requires that a bottleneck timer reported at least once.
     */
    private void finishValidated() {
        CalibrationTrialMetrics a1 = merged("validate_a1");
        CalibrationTrialMetrics a2 = merged("validate_a2");
        CalibrationTrialMetrics b1 = merged("validate_b1");
        CalibrationTrialMetrics b2 = merged("validate_b2");
        CalibrationTrialMetrics baseline = CalibrationTrialMetrics.merge(List.of(a1, a2));
        CalibrationTrialMetrics candidate = CalibrationTrialMetrics.merge(List.of(b1, b2));
        double gain1 = b1.averageGainPercent(a1);
        double gain2 = b2.averageGainPercent(a2);
        boolean consistent = gain1 > 0.0D && gain2 > 0.0D;
        double spread = Math.abs(gain1 - gain2);
        boolean accepted = acceptableFinal(candidate, baseline);
        AutoTuneConfidence confidence;
        if (!accepted || !consistent) {
            confidence = AutoTuneConfidence.LOW;
        } else if (timerAvailable && spread <= 2.0D) {
            confidence = AutoTuneConfidence.HIGH;
        } else if (spread <= 5.0D) {
            confidence = AutoTuneConfidence.MEDIUM;
        } else {
            confidence = AutoTuneConfidence.LOW;
        }
        // On low confidence the original profile and its own metrics are reported, so the reported
        // average gain compares the baseline with itself.
        CalibrationSettingsBundle finalRecommendation = confidence == AutoTuneConfidence.LOW ? original : combinedCandidate;
        CalibrationTrialMetrics finalMetrics = confidence == AutoTuneConfidence.LOW ? baseline : candidate;
        double averageGain = finalMetrics.averageGainPercent(baseline);
        // "regression" is used when the recommended bundle has its main switch disabled, which
        // happens when the disabled profile won in `prepareValidation`.
        String reason = confidence == AutoTuneConfidence.LOW
                ? "no_gain"
                : !finalRecommendation.main().enabled() ? "regression" : averageGain >= 10.0D ? "strong_gain" : "modest_gain";
        result = new SmartCalibrationResult(original, finalRecommendation, baseline, finalMetrics,
                confidence, dominantBottleneck(), List.copyOf(tested), List.copyOf(skipped), reason);
        stage = CalibrationStage.DONE;
        current = null;
        resultReady = true;
    }

    /**
     * Deadline path: discards any partial results, recommends the original profile with LOW
     * confidence and reason "noisy", and uses whatever `baseline_original` captured.
     */
    private void finishFromAvailable() {
        CalibrationTrialMetrics baseline = merged("baseline_original");
        result = new SmartCalibrationResult(original, original, baseline, baseline, AutoTuneConfidence.LOW,
                dominantBottleneck(), List.copyOf(tested), List.copyOf(skipped), "noisy");
        stage = CalibrationStage.DONE;
        current = null;
        queue.clear();
        resultReady = true;
    }

    private Trial trial(String id, CalibrationFeature feature, CalibrationSettingsBundle settings) {
        return new Trial(id, feature, settings, TRIAL_WARMUP, TRIAL_CAPTURE, 0);
    }

    private Trial validation(String id, CalibrationSettingsBundle settings) {
        return new Trial(id, null, settings, VALIDATION_WARMUP, VALIDATION_CAPTURE, 0);
    }

    /**
     * Combines every run stored under the id, including a noise rerun.
     */
    private CalibrationTrialMetrics merged(String id) {
        return CalibrationTrialMetrics.merge(metrics.getOrDefault(id, List.of()));
    }

    /**
     * Any available snapshot marks the timer as present. `validBottleneckSamples` keeps the
     * largest count reported, not a sum. UNKNOWN and UNAVAILABLE states are not counted.
     */
    private void observeBottleneck(BottleneckSnapshot snapshot) {
        if (snapshot == null || !snapshot.available()) {
            return;
        }
        timerAvailable = true;
        validBottleneckSamples = Math.max(validBottleneckSamples, snapshot.validSamples());
        BottleneckState state = snapshot.state();
        if (state != BottleneckState.UNKNOWN && state != BottleneckState.UNAVAILABLE) {
            bottleneckCounts.merge(state, 1, Integer::sum);
        }
    }

    /**
     * Returns the most frequently counted state. With no counts it returns UNKNOWN if a timer ever
     * reported, else UNAVAILABLE; both use the default feature order.
     */
    private BottleneckState dominantBottleneck() {
        return bottleneckCounts.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(timerAvailable ? BottleneckState.UNKNOWN : BottleneckState.UNAVAILABLE);
    }

    /**
     * Order matters because probes run and the search budget fills in this order. GPU_BOUND puts
     * particles first; CPU_BOUND puts GPU mobs and GPU particles first; every other state puts
     * entities first.
     */
    private static List<CalibrationFeature> featureOrder(BottleneckState state) {
        return switch (state == null ? BottleneckState.UNKNOWN : state) {
            case GPU_BOUND -> List.of(CalibrationFeature.PARTICLES, CalibrationFeature.ENTITIES,
                    CalibrationFeature.BLOCK_ENTITIES, CalibrationFeature.ITEM_FRAMES,
                    CalibrationFeature.GPU_PARTICLES, CalibrationFeature.GPU_MOBS);
            case CPU_BOUND -> List.of(CalibrationFeature.GPU_MOBS, CalibrationFeature.GPU_PARTICLES,
                    CalibrationFeature.ENTITIES, CalibrationFeature.BLOCK_ENTITIES,
                    CalibrationFeature.PARTICLES, CalibrationFeature.ITEM_FRAMES);
            default -> List.of(CalibrationFeature.ENTITIES, CalibrationFeature.PARTICLES,
                    CalibrationFeature.BLOCK_ENTITIES, CalibrationFeature.GPU_PARTICLES,
                    CalibrationFeature.GPU_MOBS, CalibrationFeature.ITEM_FRAMES);
        };
    }

    /**
     * A higher value means a less aggressive setting. Features without a tunable value all score
     * 1.0, so their trials tie.
     */
    private static double quality(CalibrationFeature feature, CalibrationSettingsBundle settings) {
        return switch (feature) {
            case PARTICLES -> settings.main().particleBudgetScale();
            case ENTITIES -> settings.main().entityCullDistance();
            case BLOCK_ENTITIES -> settings.blockEntities().blockEntityBudgetDistance();
            case GPU_MOBS -> settings.gpuV2().gpuMobStartDistance();
            default -> 1.0D;
        };
    }

    /**
     * Empty metrics on either side always fail. Otherwise it needs an average gain of at least 1%
     * or a low gain of at least 2%, with low gain no worse than -2% and p99 no more than 3% worse.
     * Example: average 0.5, low 2.5 and p99 +1 pass.
     */
    private static boolean acceptable(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        if (candidate == null || baseline == null || candidate.buckets().isEmpty() || baseline.buckets().isEmpty()) {
            return false;
        }
        double average = candidate.averageGainPercent(baseline);
        double low = candidate.lowGainPercent(baseline);
        return (average >= 1.0D || low >= 2.0D)
                && low >= -2.0D
                && candidate.p99DeltaPercent(baseline) <= 3.0D;
    }

    /**
     * Stricter than `acceptable` (3% average or 5% low gain) and has no null or empty check.
     */
    private static boolean acceptableFinal(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        double average = candidate.averageGainPercent(baseline);
        double low = candidate.lowGainPercent(baseline);
        return (average >= 3.0D || low >= 5.0D)
                && low >= -2.0D
                && candidate.p99DeltaPercent(baseline) <= 3.0D;
    }

    /**
     * Returns -100 for missing metrics so they fail every gain threshold.
     */
    private static double robustGain(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        if (candidate == null || baseline == null) {
            return -100.0D;
        }
        return Math.min(candidate.averageGainPercent(baseline), candidate.lowGainPercent(baseline));
    }

    /**
     * Weights low gain above average gain and subtracts only p99 regressions. Example: average 10,
     * low 4 and p99 +2 give 4.5 + 2.2 - 2 = 4.7. Empty candidates score negative infinity and
     * never win.
     */
    private static double score(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        if (candidate == null || candidate.buckets().isEmpty()) {
            return Double.NEGATIVE_INFINITY;
        }
        return candidate.averageGainPercent(baseline) * 0.45D
                + candidate.lowGainPercent(baseline) * 0.55D
                - Math.max(0.0D, candidate.p99DeltaPercent(baseline));
    }

    /**
     * Stage, profiles, fingerprint and eligibility are left as they are; `start` sets them right
     * after this call.
     */
    private void clearState() {
        queue.clear();
        metrics.clear();
        featureTrials.clear();
        tested.clear();
        skipped.clear();
        bottleneckCounts.clear();
        currentSamples.reset();
        workload = CalibrationWorkloadSnapshot.empty();
        result = null;
        current = null;
        validBottleneckSamples = 0;
        searchTrials = 0;
        searchPass = 0;
        timerAvailable = false;
        resultReady = false;
    }

    /**
     * `feature` is null for baselines, validation and `combined_fixed`. `repeat` is 0 for a first
     * run and 1 for the single noise rerun.
     */
    private record Trial(String id, CalibrationFeature feature, CalibrationSettingsBundle settings,
                         long warmupNanos, long captureNanos, int repeat) {
        private Trial withRepeat(int newRepeat) {
            return new Trial(id, feature, settings, warmupNanos, captureNanos, newRepeat);
        }
    }
}
