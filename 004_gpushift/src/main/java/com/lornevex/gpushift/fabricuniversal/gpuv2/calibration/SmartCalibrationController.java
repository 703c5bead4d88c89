/*
 * Runs a timed, staged search for a better settings bundle, driven from outside by start,
 * recordFrame on every frame and tick on a regular schedule. Preflight only gathers bottleneck
 * samples. After that, each stage fills a queue of timed trials: baselines, one probe per feature,
 * refinements, combined fixed and adaptive candidates, then an ABBA validation against the
 * original settings. For each trial, frame times are kept only inside its capture window,
 * summarised into metrics under the trial id, and merged later to compare candidates. The result
 * is published once through consumeResultReady; passing the 360 s deadline ends early and
 * recommends the original settings.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import com.lornevex.gpushift.fabricuniversal.core.AutoTuneConfidence;
import com.lornevex.gpushift.fabricuniversal.core.BottleneckSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.BottleneckState;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleBackendMode;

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
     * All clocks and durations in this class are in nanoseconds, so SECOND is 1e9.
     */
    private static final long SECOND = 1_000_000_000L;
    /**
     * Preflight ends at 12 s at the latest, or from 6 s on once 20 valid bottleneck samples have
     * been seen.
     */
    private static final long PREFLIGHT_MAX = 12L * SECOND;
    private static final long PREFLIGHT_MIN = 6L * SECOND;
    /**
     * Measured from start, not from the current stage, so it limits the whole run whatever stage
     * is active.
     */
    private static final long HARD_DEADLINE = 360L * SECOND;
    private static final long BASELINE_WARMUP = 3L * SECOND;
    private static final long BASELINE_CAPTURE = 12L * SECOND;
    private static final long TRIAL_WARMUP = 2L * SECOND;
    private static final long TRIAL_CAPTURE = 8L * SECOND;
    private static final long VALIDATION_WARMUP = 2L * SECOND;
    private static final long VALIDATION_CAPTURE = 10L * SECOND;
    /**
     * The queue checks compare against MAX_SEARCH_TRIALS - 2, so probes, refinements, repeats and
     * the two combined trials stay under 14 in practice.
     */
    private static final int MAX_SEARCH_TRIALS = 16;

    /**
     * The id is the key into metrics. The feature is null for baselines, combined_fixed and
     * validation runs. Repeat is 0 for a first run and 1 for the single re-run of a noisy trial.
     */
    private record Trial(
            String id,
            CalibrationFeature feature,
            CalibrationSettingsBundle settings,
            long warmupNanos,
            long captureNanos,
            int repeat
    ) {
        /**
         * A repeat keeps the same id, so its measurements join the first run's list in metrics.
         */
        private Trial withRepeat(int repeat) {
            return new Trial(this.id, this.feature, this.settings, this.warmupNanos, this.captureNanos, repeat);
        }
    }

    /**
     * Pending trials of the current stage. The head runs next, and finishCurrent can push a repeat
     * onto the front.
     */
    private final Deque<Trial> queue = new ArrayDeque<>();
    /**
     * A list per id because a repeated trial records twice. merged combines the entries before any
     * comparison.
     */
    private final Map<String, List<CalibrationTrialMetrics>> metrics = new HashMap<>();
    /**
     * The probe and refinements queued for each feature, which bestAcceptedTrial picks from.
     */
    private final Map<CalibrationFeature, List<Trial>> featureTrials = new EnumMap<>(CalibrationFeature.class);
    /**
     * Features that got a probe, plus ADAPTIVE once the combined adaptive trial is queued.
     */
    private final Set<CalibrationFeature> tested = EnumSet.noneOf(CalibrationFeature.class);
    private final Set<CalibrationFeature> skipped = EnumSet.noneOf(CalibrationFeature.class);
    /**
     * Counts of classified bottleneck states seen across the whole run. UNKNOWN and UNAVAILABLE
     * are never counted.
     */
    private final Map<BottleneckState, Integer> bottleneckCounts = new EnumMap<>(BottleneckState.class);
    /**
     * Receives frames only while the current trial is in its capture window. It is reset whenever
     * a trial starts, ends or restarts.
     */
    private final CalibrationBucketAccumulator currentSamples = new CalibrationBucketAccumulator();

    private CalibrationStage stage = CalibrationStage.IDLE;
    private CalibrationSettingsBundle original;
    private CalibrationSettingsBundle neutral;
    /**
     * Holds the built combined bundle after prepareCombined, then the bundle chosen for validation
     * after prepareValidation.
     */
    private CalibrationSettingsBundle combinedCandidate;
    private CalibrationSystemFingerprint fingerprint;
    private CalibrationEligibility eligibility = CalibrationEligibility.safeDefaults();
    private CalibrationWorkloadSnapshot workload = CalibrationWorkloadSnapshot.empty();
    private SmartCalibrationResult result;
    private Trial current;
    private long startedNanos;
    private long stageStartedNanos;
    private long trialStartedNanos;
    /**
     * The highest validSamples value reported by any snapshot, not a running sum.
     */
    private int validBottleneckSamples;
    /**
     * Counts trials started during FEATURE_PROBES and SEARCH, repeats included. It feeds the
     * MAX_SEARCH_TRIALS cap.
     */
    private int searchTrials;
    /**
     * 0 while refinements run and 1 once the combined trials are queued. It decides where an empty
     * SEARCH queue leads.
     */
    private int searchPass;
    /**
     * Set by the first available bottleneck snapshot. HIGH confidence needs it.
     */
    private boolean timerAvailable;
    private boolean resultReady;

    /**
     * Refuses while a run is active or when the original bundle or fingerprint is null. The
     * neutral bundle is derived from the original, and a null eligibility falls back to safe
     * defaults.
     */
    public boolean start(
            CalibrationSettingsBundle original,
            CalibrationSystemFingerprint fingerprint,
            CalibrationEligibility eligibility,
            long nowNanos
    ) {
        if (this.running() || original == null || fingerprint == null) {
            return false;
        }
        this.clearState();
        this.original = original;
        this.neutral = CalibrationSettingsBundle.neutral(original);
        this.fingerprint = fingerprint;
        this.eligibility = eligibility == null ? CalibrationEligibility.safeDefaults() : eligibility;
        this.stage = CalibrationStage.PREFLIGHT;
        this.startedNanos = nowNanos;
        this.stageStartedNanos = nowNanos;
        return true;
    }

    /**
     * Non-finite or non-positive frame times are dropped. A trial started at 100 s with 3 s warmup
     * and 12 s capture keeps frames from 103 s up to, but not including, 115 s. During preflight
     * no trial is active, so frames only feed the bottleneck tally.
     */
    public void recordFrame(long nowNanos, double frameMillis, BottleneckSnapshot bottleneck) {
        if (!this.running() || !Double.isFinite(frameMillis) || frameMillis <= 0.0) {
            return;
        }
        this.observeBottleneck(bottleneck);
        if (this.current != null
                && nowNanos >= this.trialStartedNanos + this.current.warmupNanos()
                && nowNanos < this.trialStartedNanos + this.current.warmupNanos() + this.current.captureNanos()) {
            this.currentSamples.add(nowNanos, frameMillis);
        }
    }

    /**
     * A null workload keeps the last snapshot. The deadline check comes before any stage work, so
     * it ends the run even partway through a trial.
     */
    public void tick(long nowNanos, CalibrationWorkloadSnapshot workload, BottleneckSnapshot bottleneck) {
        if (!this.running()) {
            return;
        }
        if (workload != null) {
            this.workload = workload;
        }
        this.observeBottleneck(bottleneck);
        if (nowNanos - this.startedNanos >= HARD_DEADLINE) {
            this.finishFromAvailable();
            return;
        }
        if (this.stage == CalibrationStage.PREFLIGHT) {
            long elapsed = nowNanos - this.stageStartedNanos;
            // For example, at 7 s with 25 valid samples preflight ends, while at 7 s with 10
            // samples it waits until 12 s.
            if (elapsed >= PREFLIGHT_MAX || (elapsed >= PREFLIGHT_MIN && this.validBottleneckSamples >= 20)) {
                this.prepareBaselines(nowNanos);
            }
            return;
        }
        // With no active trial, start the next queued trial or move on to the next stage.
        if (this.current == null) {
            this.beginNextOrAdvance(nowNanos);
            return;
        }
        // A trial ends only on a tick at or after warmup plus capture, so the tick rate sets how
        // long past the window it lasts.
        long total = this.current.warmupNanos() + this.current.captureNanos();
        if (nowNanos - this.trialStartedNanos >= total) {
            this.finishCurrent(nowNanos);
        }
    }

    /**
     * Throws away the samples gathered so far and restarts the clock of preflight or the active
     * trial, so warmup runs again. Metrics already stored for finished trials stay as they are.
     */
    public void restartCurrentTrial(long nowNanos) {
        if (!this.running()) {
            return;
        }
        this.currentSamples.reset();
        if (this.stage == CalibrationStage.PREFLIGHT) {
            this.stageStartedNanos = nowNanos;
        } else if (this.current != null) {
            this.trialStartedNanos = nowNanos;
        }
    }

    /**
     * No result is produced, and resultReady is left as it was.
     */
    public void cancel() {
        if (!this.running()) {
            return;
        }
        this.stage = CalibrationStage.CANCELLED;
        this.current = null;
        this.queue.clear();
        this.currentSamples.reset();
    }

    public boolean running() {
        return this.stage != CalibrationStage.IDLE
                && this.stage != CalibrationStage.DONE
                && this.stage != CalibrationStage.CANCELLED;
    }

    public CalibrationStage stage() {
        return this.stage;
    }

    /**
     * Returns an empty string when no trial is active, including during preflight.
     */
    public String currentTrialId() {
        return this.current == null ? "" : this.current.id();
    }

    /**
     * Returns null when no run is active. Otherwise it is the bundle under test, or the original
     * bundle while no trial is active, as in preflight.
     */
    public CalibrationSettingsBundle effectiveSettings() {
        if (!this.running()) {
            return null;
        }
        return this.current == null ? this.original : this.current.settings();
    }

    public SmartCalibrationResult result() {
        return this.result;
    }

    public CalibrationSystemFingerprint fingerprint() {
        return this.fingerprint;
    }

    /**
     * Returns true at most once for each result that finishValidated or finishFromAvailable sets.
     */
    public boolean consumeResultReady() {
        boolean ready = this.resultReady;
        this.resultReady = false;
        return ready;
    }

    /**
     * Takes the smaller of the time left before the hard deadline and a stage estimate, then
     * converts nanoseconds to milliseconds. For example, 4 s into preflight the estimate is 8 s +
     * 180 s = 188 s, below the 356 s left, so 188000 is returned. Later stages add the active
     * trial's remaining time, the queued trials and a flat 60 s.
     */
    public long remainingMillis(long nowNanos) {
        if (!this.running()) {
            return 0L;
        }
        long hardRemaining = Math.max(0L, HARD_DEADLINE - (nowNanos - this.startedNanos));
        long queued = this.queue.stream()
                .mapToLong(trial -> trial.warmupNanos() + trial.captureNanos())
                .sum();
        long currentRemaining = this.current == null ? 0L
                : Math.max(0L, this.current.warmupNanos() + this.current.captureNanos() - (nowNanos - this.trialStartedNanos));
        long estimate = this.stage == CalibrationStage.PREFLIGHT
                ? PREFLIGHT_MAX - Math.min(PREFLIGHT_MAX, nowNanos - this.stageStartedNanos)
                        + 180L * SECOND
                : currentRemaining + queued + 60L * SECOND;
        return Math.min(hardRemaining, Math.max(0L, estimate)) / 1_000_000L;
    }

    /**
     * Queues three 15 s baselines. baseline_original is the reference for combined selection and
     * the deadline result, and baseline_neutral is the reference for judging single features.
     */
    private void prepareBaselines(long nowNanos) {
        this.stage = CalibrationStage.BASELINES;
        this.stageStartedNanos = nowNanos;
        this.queue.add(new Trial("baseline_original", null, this.original, BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        this.queue.add(new Trial("baseline_off", null, this.original.withEnabled(false), BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        this.queue.add(new Trial("baseline_neutral", null, this.neutral, BASELINE_WARMUP, BASELINE_CAPTURE, 0));
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * Feature order follows the dominant bottleneck seen in preflight. Features whose probe cannot
     * run go to skipped, and ADAPTIVE is in no order list, so it is never probed here.
     */
    private void prepareFeatureProbes(long nowNanos) {
        this.stage = CalibrationStage.FEATURE_PROBES;
        this.stageStartedNanos = nowNanos;
        List<CalibrationFeature> order = featureOrder(this.dominantBottleneck());
        for (CalibrationFeature feature : order) {
            Trial trial = this.initialProbe(feature);
            if (trial == null) {
                this.skipped.add(feature);
                continue;
            }
            this.tested.add(feature);
            this.featureTrials.computeIfAbsent(feature, ignored -> new ArrayList<>()).add(trial);
            this.queue.add(trial);
        }
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * Each probe changes one setting on top of the neutral bundle. The result is null when the
     * workload lacks that content or eligibility forbids it, and ADAPTIVE never gets a probe.
     */
    private Trial initialProbe(CalibrationFeature feature) {
        CalibrationSettingsBundle settings = switch (feature) {
            case PARTICLES -> this.workload.particlesAvailable()
                    ? this.neutral.withParticleScale(0.70D)
                    : null;
            case ENTITIES -> this.workload.entitiesAvailable()
                    ? this.neutral.withEntityDistance(96)
                    : null;
            case BLOCK_ENTITIES -> this.workload.blockEntitiesAvailable()
                    && this.eligibility.blockEntitiesAllowed()
                    ? this.neutral.withBlockEntities(true, 96) : null;
            case ITEM_FRAMES -> this.workload.itemFramesAvailable()
                    && this.eligibility.itemFramesAllowed()
                    ? this.neutral.withItemFrames(true) : null;
            case GPU_PARTICLES -> this.workload.particlesAvailable()
                    && this.eligibility.gpuParticlesAllowed()
                    ? this.neutral.withGpuParticles(GpuParticleBackendMode.V2) : null;
            case GPU_MOBS -> this.workload.gpuMobsAvailable()
                    && this.eligibility.gpuMobsAllowed()
                    ? this.neutral.withGpuMobs(true, 48) : null;
            case ADAPTIVE -> null;
        };
        // The id is the lower-cased enum name, for example probe_particles.
        return settings == null ? null : this.trial("probe_" + feature.name().toLowerCase(), feature, settings);
    }

    /**
     * Spreads refinements round-robin: each pass takes one from every tested feature in bottleneck
     * order. This way a feature late in the order still gets a trial before an early one uses up
     * the budget. For example, with five probes run and an empty queue, up to nine refinements fit
     * under the limit of 14.
     */
    private void prepareSearch(long nowNanos) {
        this.stage = CalibrationStage.SEARCH;
        this.stageStartedNanos = nowNanos;
        this.searchPass = 0;
        List<CalibrationFeature> order = featureOrder(this.dominantBottleneck());
        Map<CalibrationFeature, Deque<Trial>> refinements = new EnumMap<>(CalibrationFeature.class);
        for (CalibrationFeature feature : order) {
            if (this.tested.contains(feature)) {
                refinements.put(feature, new ArrayDeque<>(this.refinements(feature)));
            }
        }
        boolean added;
        // The loop stops when a whole pass adds nothing or the cap is reached.
        do {
            added = false;
            for (CalibrationFeature feature : order) {
                Deque<Trial> candidates = refinements.get(feature);
                if (candidates == null || candidates.isEmpty()
                        || this.searchTrials + this.queue.size() >= MAX_SEARCH_TRIALS - 2) {
                    continue;
                }
                Trial refinement = candidates.removeFirst();
                this.featureTrials.computeIfAbsent(feature, ignored -> new ArrayList<>()).add(refinement);
                this.queue.add(refinement);
                added = true;
            }
        } while (added && this.searchTrials + this.queue.size() < MAX_SEARCH_TRIALS - 2);
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * Fixed alternative values per feature, each applied to the neutral bundle. ITEM_FRAMES,
     * GPU_PARTICLES and ADAPTIVE have none.
     */
    private List<Trial> refinements(CalibrationFeature feature) {
        return switch (feature) {
            case PARTICLES -> List.of(
                    this.trial("particles_85", feature, this.neutral.withParticleScale(0.85D)),
                    this.trial("particles_55", feature, this.neutral.withParticleScale(0.55D)));
            case ENTITIES -> List.of(
                    this.trial("entities_128", feature, this.neutral.withEntityDistance(128)),
                    this.trial("entities_72", feature, this.neutral.withEntityDistance(72)),
                    this.trial("entities_48", feature, this.neutral.withEntityDistance(48)));
            case BLOCK_ENTITIES -> List.of(
                    this.trial("block_entities_160", feature, this.neutral.withBlockEntities(true, 160)),
                    this.trial("block_entities_128", feature, this.neutral.withBlockEntities(true, 128)),
                    this.trial("block_entities_64", feature, this.neutral.withBlockEntities(true, 64)));
            case GPU_MOBS -> List.of(this.trial("gpu_mobs_32", feature, this.neutral.withGpuMobs(true, 32)));
            default -> List.of();
        };
    }

    /**
     * Still in the SEARCH stage, so both trials count toward searchTrials. Setting searchPass to 1
     * makes the next empty queue lead to validation instead of back here.
     */
    private void prepareCombined(long nowNanos) {
        this.searchPass = 1;
        this.combinedCandidate = this.buildCombinedCandidate().normalizedProfile();
        this.queue.add(this.trial("combined_fixed", null, this.combinedCandidate));
        this.queue.add(this.trial("combined_adaptive", CalibrationFeature.ADAPTIVE,
                this.combinedCandidate.withAdaptive(true)));
        this.tested.add(CalibrationFeature.ADAPTIVE);
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * Starts from the neutral bundle. For each tested feature, in enum order, it copies the value
     * from that feature's best accepted trial against baseline_neutral. A feature with no accepted
     * trial keeps its neutral value.
     */
    private CalibrationSettingsBundle buildCombinedCandidate() {
        CalibrationSettingsBundle combined = this.neutral;
        CalibrationTrialMetrics baseline = this.merged("baseline_neutral");
        for (CalibrationFeature feature : this.tested) {
            Trial best = this.bestAcceptedTrial(feature, baseline);
            if (best == null) {
                continue;
            }
            combined = switch (feature) {
                case PARTICLES -> combined.withParticleScale(best.settings().main().particleBudgetScale());
                case ENTITIES -> combined.withEntityDistance(best.settings().main().entityCullDistance());
                case BLOCK_ENTITIES -> combined.withBlockEntities(
                        true,
                        best.settings().blockEntities().blockEntityBudgetDistance());
                case ITEM_FRAMES -> combined.withItemFrames(true);
                case GPU_PARTICLES -> combined.withGpuParticles(GpuParticleBackendMode.V2);
                case GPU_MOBS -> combined.withGpuMobs(
                        true,
                        best.settings().gpuV2().gpuMobStartDistance());
                case ADAPTIVE -> combined;
            };
        }
        return combined;
    }

    /**
     * Tries tiers in order: trials with a robust gain of at least 10%, then at least 3%, then any
     * acceptable one. Within a tier the highest quality value wins. For example, if particles_85
     * and probe_particles both clear 10%, the 0.85 scale is chosen because it cuts less.
     */
    private Trial bestAcceptedTrial(CalibrationFeature feature, CalibrationTrialMetrics baseline) {
        List<Trial> trials = this.featureTrials.getOrDefault(feature, List.of());
        Trial strong = bestQualityAtGain(trials, feature, baseline, 10.0D);
        if (strong != null) {
            return strong;
        }
        Trial modest = bestQualityAtGain(trials, feature, baseline, 3.0D);
        if (modest != null) {
            return modest;
        }
        return trials.stream()
                .filter(trial -> acceptable(this.merged(trial.id()), baseline))
                .max(Comparator.comparingDouble(trial -> quality(feature, trial.settings())))
                .orElse(null);
    }

    /**
     * Robust gain is the smaller of average and low gain, so both must reach requiredGain.
     */
    private Trial bestQualityAtGain(
            List<Trial> trials,
            CalibrationFeature feature,
            CalibrationTrialMetrics baseline,
            double requiredGain
    ) {
        return trials.stream()
                .filter(trial -> acceptable(this.merged(trial.id()), baseline))
                .filter(trial -> robustGain(this.merged(trial.id()), baseline) >= requiredGain)
                .max(Comparator.comparingDouble(trial -> quality(feature, trial.settings())))
                .orElse(null);
    }

    /**
     * Adaptive replaces fixed only with a strictly higher score against baseline_original. Turning
     * the feature off replaces either one only if it also passes acceptableFinal and scores
     * higher. The A-B-B-A order gives both merged sides the same mean position in time, so a
     * steady drift across the four runs shifts them equally.
     */
    private void prepareValidation(long nowNanos) {
        CalibrationTrialMetrics originalMetrics = this.merged("baseline_original");
        CalibrationTrialMetrics off = this.merged("baseline_off");
        CalibrationTrialMetrics fixed = this.merged("combined_fixed");
        CalibrationTrialMetrics adaptive = this.merged("combined_adaptive");
        CalibrationSettingsBundle fixedBundle = this.combinedCandidate;
        CalibrationSettingsBundle adaptiveBundle = this.combinedCandidate.withAdaptive(true);
        // The reference check on adaptiveBundle picks the matching metrics for the comparison with
        // off.
        CalibrationSettingsBundle selected = score(adaptive, originalMetrics) > score(fixed, originalMetrics)
                ? adaptiveBundle : fixedBundle;
        if (acceptableFinal(off, originalMetrics)
                && score(off, originalMetrics) > score(selected == adaptiveBundle ? adaptive : fixed, originalMetrics)) {
            selected = this.original.withEnabled(false);
        }
        this.stage = CalibrationStage.VALIDATE_ABBA;
        this.stageStartedNanos = nowNanos;
        this.combinedCandidate = selected;
        this.queue.add(this.validation("validate_a1", this.original));
        this.queue.add(this.validation("validate_b1", selected));
        this.queue.add(this.validation("validate_b2", selected));
        this.queue.add(this.validation("validate_a2", this.original));
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * A noisy first run is re-queued at the front once, but only within the search cap and never
     * during baselines or validation. A second noisy run is kept as measured because its repeat is
     * already 1.
     */
    private void finishCurrent(long nowNanos) {
        CalibrationTrialMetrics measured = CalibrationTrialMetrics.fromBuckets(this.currentSamples.finish());
        this.metrics.computeIfAbsent(this.current.id(), ignored -> new ArrayList<>()).add(measured);
        this.currentSamples.reset();
        Trial completed = this.current;
        this.current = null;
        if (measured.noisy() && completed.repeat() == 0
                && this.searchTrials + this.queue.size() < MAX_SEARCH_TRIALS - 2
                && this.stage != CalibrationStage.VALIDATE_ABBA
                && this.stage != CalibrationStage.BASELINES) {
            this.queue.addFirst(completed.withRepeat(1));
        }
        this.beginNextOrAdvance(nowNanos);
    }

    /**
     * Each prepare method calls back into this one. An empty stage, such as a probe stage with no
     * eligible features, therefore cascades straight on to the next.
     */
    private void beginNextOrAdvance(long nowNanos) {
        if (!this.queue.isEmpty()) {
            this.current = this.queue.removeFirst();
            this.currentSamples.reset();
            this.trialStartedNanos = nowNanos;
            if (this.stage == CalibrationStage.FEATURE_PROBES || this.stage == CalibrationStage.SEARCH) {
                this.searchTrials++;
            }
            return;
        }
        switch (this.stage) {
            case BASELINES -> this.prepareFeatureProbes(nowNanos);
            case FEATURE_PROBES -> this.prepareSearch(nowNanos);
            // SEARCH runs twice: first for refinements, then for the combined pair.
            case SEARCH -> {
                if (this.searchPass == 0) {
                    this.prepareCombined(nowNanos);
                } else {
                    this.prepareValidation(nowNanos);
                }
            }
            case VALIDATE_ABBA -> this.finishValidated();
            // Any other stage has no successor here.
            default -> {
            }
        }
    }

    /**
     * Pairs each B run with its neighbouring A run. For example, gains of 6% and 4% are consistent
     * with a spread of 2, which gives HIGH if a timer was seen. A spread of 4 would give MEDIUM,
     * and any non-positive gain or a failed acceptableFinal gives LOW.
     */
    private void finishValidated() {
        CalibrationTrialMetrics a1 = this.merged("validate_a1");
        CalibrationTrialMetrics a2 = this.merged("validate_a2");
        CalibrationTrialMetrics b1 = this.merged("validate_b1");
        CalibrationTrialMetrics b2 = this.merged("validate_b2");
        CalibrationTrialMetrics originalValidation = CalibrationTrialMetrics.merge(List.of(a1, a2));
        CalibrationTrialMetrics candidateValidation = CalibrationTrialMetrics.merge(List.of(b1, b2));
        double gain1 = b1.averageGainPercent(a1);
        double gain2 = b2.averageGainPercent(a2);
        boolean consistent = gain1 > 0.0D && gain2 > 0.0D;
        double spread = Math.abs(gain1 - gain2);
        boolean accepted = acceptableFinal(candidateValidation, originalValidation);
        AutoTuneConfidence confidence = !accepted || !consistent ? AutoTuneConfidence.LOW
                : this.timerAvailable && spread <= 2.0D ? AutoTuneConfidence.HIGH
                : spread <= 5.0D ? AutoTuneConfidence.MEDIUM : AutoTuneConfidence.LOW;
        // LOW confidence falls back to the original bundle and its own validation metrics.
        CalibrationSettingsBundle recommendation = confidence == AutoTuneConfidence.LOW
                ? this.original : this.combinedCandidate;
        CalibrationTrialMetrics recommendationMetrics = confidence == AutoTuneConfidence.LOW
                ? originalValidation : candidateValidation;
        double gain = recommendationMetrics.averageGainPercent(originalValidation);
        // regression marks a recommendation that disables main, which only the baseline_off bundle
        // does.
        String reason = confidence == AutoTuneConfidence.LOW ? "no_gain"
                : !recommendation.main().enabled() ? "regression"
                : gain >= 10.0D ? "strong_gain" : "modest_gain";
        this.result = new SmartCalibrationResult(
                this.original,
                recommendation,
                originalValidation,
                recommendationMetrics,
                confidence,
                this.dominantBottleneck(),
                List.copyOf(this.tested),
                List.copyOf(this.skipped),
                reason);
        this.stage = CalibrationStage.DONE;
        this.current = null;
        this.resultReady = true;
    }

    /**
     * Ignores any partial search and recommends the original bundle with LOW confidence. If the
     * baselines never finished, the metrics come from merging an empty list.
     */
    private void finishFromAvailable() {
        CalibrationTrialMetrics originalMetrics = this.merged("baseline_original");
        this.result = new SmartCalibrationResult(
                this.original,
                this.original,
                originalMetrics,
                originalMetrics,
                AutoTuneConfidence.LOW,
                this.dominantBottleneck(),
                List.copyOf(this.tested),
                List.copyOf(this.skipped),
                "noisy");
        this.stage = CalibrationStage.DONE;
        this.current = null;
        this.queue.clear();
        this.resultReady = true;
    }

    /**
     * A 2 s warmup plus an 8 s capture, so each probe or refinement takes 10 s.
     */
    private Trial trial(String id, CalibrationFeature feature, CalibrationSettingsBundle settings) {
        return new Trial(id, feature, settings, TRIAL_WARMUP, TRIAL_CAPTURE, 0);
    }

    /**
     * A 2 s warmup plus a 10 s capture, 12 s for each of the four ABBA runs.
     */
    private Trial validation(String id, CalibrationSettingsBundle settings) {
        return new Trial(id, null, settings, VALIDATION_WARMUP, VALIDATION_CAPTURE, 0);
    }

    /**
     * An id that never ran merges an empty list.
     */
    private CalibrationTrialMetrics merged(String id) {
        return CalibrationTrialMetrics.merge(this.metrics.getOrDefault(id, List.of()));
    }

    /**
     * Null or unavailable snapshots are ignored entirely. An available one marks the timer present
     * even when its state is UNKNOWN.
     */
    private void observeBottleneck(BottleneckSnapshot snapshot) {
        if (snapshot == null || !snapshot.available()) {
            return;
        }
        this.timerAvailable = true;
        this.validBottleneckSamples = Math.max(this.validBottleneckSamples, snapshot.validSamples());
        BottleneckState state = snapshot.state();
        if (state != BottleneckState.UNKNOWN && state != BottleneckState.UNAVAILABLE) {
            this.bottleneckCounts.merge(state, 1, Integer::sum);
        }
    }

    /**
     * Picks the most-counted classified state. With no counts it returns UNKNOWN if a timer was
     * ever seen, and UNAVAILABLE otherwise.
     */
    private BottleneckState dominantBottleneck() {
        return this.bottleneckCounts.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(this.timerAvailable ? BottleneckState.UNKNOWN : BottleneckState.UNAVAILABLE);
    }

    /**
     * A null state is treated as UNKNOWN. CPU_BOUND puts the GPU offload features first, and
     * GPU_BOUND puts the budget reductions first and the GPU offloads last.
     */
    private static List<CalibrationFeature> featureOrder(BottleneckState state) {
        return switch (state == null ? BottleneckState.UNKNOWN : state) {
            case CPU_BOUND -> List.of(
                    CalibrationFeature.GPU_MOBS,
                    CalibrationFeature.GPU_PARTICLES,
                    CalibrationFeature.ENTITIES,
                    CalibrationFeature.BLOCK_ENTITIES,
                    CalibrationFeature.PARTICLES,
                    CalibrationFeature.ITEM_FRAMES);
            case GPU_BOUND -> List.of(
                    CalibrationFeature.PARTICLES,
                    CalibrationFeature.ENTITIES,
                    CalibrationFeature.BLOCK_ENTITIES,
                    CalibrationFeature.ITEM_FRAMES,
                    CalibrationFeature.GPU_PARTICLES,
                    CalibrationFeature.GPU_MOBS);
            default -> List.of(
                    CalibrationFeature.ENTITIES,
                    CalibrationFeature.PARTICLES,
                    CalibrationFeature.BLOCK_ENTITIES,
                    CalibrationFeature.GPU_PARTICLES,
                    CalibrationFeature.GPU_MOBS,
                    CalibrationFeature.ITEM_FRAMES);
        };
    }

    /**
     * A higher value means a smaller cut to the setting. Features without a tunable value all
     * score 1.0.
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
     * Fails when either side has no buckets. Otherwise it needs at least 1% average gain or 2% low
     * gain, no more than a 2% drop in low gain, and no more than a 3% rise in p99.
     */
    private static boolean acceptable(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        if (candidate == null || baseline == null
                || candidate.buckets().isEmpty() || baseline.buckets().isEmpty()) {
            return false;
        }
        double averageGain = candidate.averageGainPercent(baseline);
        double lowGain = candidate.lowGainPercent(baseline);
        return (averageGain >= 1.0D || lowGain >= 2.0D)
                && lowGain >= -2.0D
                && candidate.p99DeltaPercent(baseline) <= 3.0D;
    }

    /**
     * Stricter thresholds than acceptable (3% average or 5% low), and no null or empty check.
     */
    private static boolean acceptableFinal(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        double averageGain = candidate.averageGainPercent(baseline);
        double lowGain = candidate.lowGainPercent(baseline);
        return (averageGain >= 3.0D || lowGain >= 5.0D)
                && lowGain >= -2.0D
                && candidate.p99DeltaPercent(baseline) <= 3.0D;
    }

    /**
     * A null side gives -100, which fails every gain threshold used here.
     */
    private static double robustGain(CalibrationTrialMetrics candidate, CalibrationTrialMetrics baseline) {
        if (candidate == null || baseline == null) {
            return -100.0D;
        }
        return Math.min(candidate.averageGainPercent(baseline), candidate.lowGainPercent(baseline));
    }

    /**
     * Low gain weighs a little more than average gain, and any p99 increase subtracts in full. For
     * example, 4% average, 6% low and +2% p99 give 1.8 + 3.3 - 2 = 3.1.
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
     * Stage, bundles and clocks are left as they are. start sets the stage, bundles and clocks it
     * needs right after this call, and combinedCandidate is rebuilt before use.
     */
    private void clearState() {
        this.queue.clear();
        this.metrics.clear();
        this.featureTrials.clear();
        this.tested.clear();
        this.skipped.clear();
        this.bottleneckCounts.clear();
        this.currentSamples.reset();
        this.workload = CalibrationWorkloadSnapshot.empty();
        this.result = null;
        this.current = null;
        this.validBottleneckSamples = 0;
        this.searchTrials = 0;
        this.searchPass = 0;
        this.timerAvailable = false;
        this.resultReady = false;
    }
}
