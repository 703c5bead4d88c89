/*
 * Checks BenchmarkController's phase machine and its paired-loop verdict, using BenchmarkDriver's
 * short options of a 1 s warmup and a 15 s capture per pass. Frames are fed with explicit
 * nanosecond times, so each test controls exactly when a phase boundary is crossed. Loop, phase
 * and the on/off override are read back as a single string.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.lornevex.gpushift.fabricuniversal.core.BenchmarkDriver.*;
import static org.junit.jupiter.api.Assertions.*;

class BenchmarkControllerTest {
    /**
     * Each frame lasts 10 ms and carries the driver's fixed counters, and this overload is called
     * without a diagnostics provider.
     */
    private static void frame(BenchmarkController controller, long nowNanos) {
        controller.recordFrame(nowNanos, 10.0D, COUNTERS, null, LOADER, null);
    }

    /**
     * A null override prints as null, as it does after DONE or CANCELLED.
     */
    private static String state(BenchmarkController controller) {
        return controller.loop() + ":" + controller.phase() + ":" + controller.enabledOverride();
    }

    /**
     * Runs as many loops as there are on-times, so loop i is timed with onMillis[i - 1].
     */
    private static BenchmarkDiagnosticsResult diagnostics(double offMillis, double[] onMillis, BenchmarkDiagnosticsProvider provider) {
        return run(shortOptions(onMillis.length), offMillis, onMillis, null, null, provider).lastResult().diagnostics();
    }

    @Test
    void singleLoopWarmsUpAndCapturesOffThenOnAndFinishes() {
        BenchmarkController controller = new BenchmarkController();
        controller.setOptions(shortOptions(1));
        controller.start(0L);
        // Half a second in, the run is still inside the 1 s warmup.
        frame(controller, SECOND / 2L);
        assertEquals("1:WARMUP_OFF:false", state(controller));
        assertTrue(controller.samples().isEmpty(), "warmup frames are not captured");
        // Once 1 s has passed the warmup ends and the off capture begins.
        frame(controller, SECOND);
        assertEquals("1:CAPTURE_OFF:false", state(controller));
        // Options are ignored while the run is active, so loops stays 1.
        controller.setOptions(shortOptions(3));
        assertEquals(1, controller.options().loops(), "options are fixed while running");
        // The 15 s capture that began at 1 s ends at 16 s, so the controller moves to the on
        // warmup and forces GpuShift on.
        frame(controller, 16L * SECOND);
        assertEquals("1:WARMUP_ON:true", state(controller));
        frame(controller, 17L * SECOND);
        assertEquals("1:CAPTURE_ON:true", state(controller));
        assertEquals(List.of(BenchmarkPhase.CAPTURE_OFF, BenchmarkPhase.CAPTURE_ON),
                controller.samples().stream().map(BenchmarkSample::phase).toList());
        // At 32 s the on capture (17 s to 32 s) is complete, and the run ends as DONE with the
        // override cleared.
        frame(controller, 32L * SECOND);
        assertEquals("1:DONE:null", state(controller));
        assertFalse(controller.running());
        // The total duration is the 32 s from start to the last frame, given in milliseconds.
        assertEquals(32_000L, controller.lastResult().totalDurationMillis());
    }

    @Test
    void loopsAlternateOffFirstAndOnFirst() {
        BenchmarkController controller = new BenchmarkController();
        controller.setOptions(shortOptions(3));
        long now = 0L;
        controller.start(now);
        List<String> states = new ArrayList<>(List.of(state(controller)));
        while (controller.running()) {
            // Each frame jumps exactly to the next phase boundary, so each frame causes one
            // transition.
            now += controller.remainingMillis(now) * 1_000_000L;
            frame(controller, now);
            states.add(state(controller));
        }
        // Loop 1 runs off then on, loop 2 runs on then off, and loop 3 runs off then on again.
        assertEquals(List.of(
                "1:WARMUP_OFF:false", "1:CAPTURE_OFF:false", "1:WARMUP_ON:true", "1:CAPTURE_ON:true",
                "2:WARMUP_ON:true", "2:CAPTURE_ON:true", "2:WARMUP_OFF:false", "2:CAPTURE_OFF:false",
                "3:WARMUP_OFF:false", "3:CAPTURE_OFF:false", "3:WARMUP_ON:true", "3:CAPTURE_ON:true",
                "3:DONE:null"), states);
    }

    @Test
    void cancelStopsTheRunAndClearsTheOverride() {
        BenchmarkController controller = new BenchmarkController();
        controller.setOptions(shortOptions(1));
        controller.start(0L);
        frame(controller, SECOND);
        // The cancel comes after the frame at 1 s has been captured, and that one sample is kept.
        controller.cancel();
        assertEquals("1:CANCELLED:null", state(controller));
        assertFalse(controller.running());
        // Later frames, even one far past any phase end, change nothing: the phase stays
        // CANCELLED, there is one sample and no result.
        frame(controller, 2L * SECOND);
        frame(controller, 60L * SECOND);
        assertEquals(BenchmarkPhase.CANCELLED, controller.phase());
        assertEquals(1, controller.samples().size());
        assertNull(controller.lastResult());
    }

    @Test
    void pairedLoopsGiveVerdictAndConfidence() {
        // Off at 20 ms and on at 10 ms in both loops means 50 FPS against 100 FPS, which is +100%
        // with HIGH confidence.
        BenchmarkDiagnosticsResult faster = diagnostics(20.0D, new double[]{10.0D, 10.0D}, WORKLOAD);
        assertEquals("BENEFIT/HIGH/100.0", faster.verdict() + "/" + faster.confidence() + "/" + faster.pairedDeltaPercent());
        // +100% and +90.5%: the loops agree within five points.
        BenchmarkDiagnosticsResult spread = diagnostics(20.0D, new double[]{10.0D, 10.5D}, WORKLOAD);
        assertEquals("BENEFIT/MEDIUM", spread.verdict() + "/" + spread.confidence());
        BenchmarkDiagnosticsResult slower = diagnostics(10.0D, new double[]{20.0D, 20.0D}, WORKLOAD);
        // Doubling the frame time halves the FPS, 100 to 50, which gives -50% and a REGRESSION.
        assertEquals("REGRESSION/HIGH/-50.0", slower.verdict() + "/" + slower.confidence() + "/" + slower.pairedDeltaPercent());
    }

    @Test
    void verdictStaysCautiousWithoutAgreementWorkloadOrDifference() {
        // 10 ms and 18 ms against 20 ms give +100% and about +11%, too far apart to agree, so the
        // verdict is INCONCLUSIVE/LOW.
        BenchmarkDiagnosticsResult disagreeing = diagnostics(20.0D, new double[]{10.0D, 18.0D}, WORKLOAD);
        assertEquals("INCONCLUSIVE/LOW", disagreeing.verdict() + "/" + disagreeing.confidence());
        // Without a diagnostics provider no workload is present, so the verdict is INCONCLUSIVE
        // even though confidence is HIGH.
        BenchmarkDiagnosticsResult idle = diagnostics(20.0D, new double[]{10.0D, 10.0D}, null);
        assertEquals("INCONCLUSIVE/HIGH", idle.verdict() + "/" + idle.confidence());
        assertTrue(idle.notes().contains("No eligible GpuShift workload was present in this scene."));
        // 20 ms to 19.8 ms is about +1%, under the 3% neutral range.
        BenchmarkDiagnosticsResult close = diagnostics(20.0D, new double[]{19.8D, 19.8D}, WORKLOAD);
        assertEquals(BenchmarkVerdict.NEUTRAL, close.verdict());
        assertTrue(close.notes().contains("The measured difference is within the neutral range (under 3%)."));
    }
}
