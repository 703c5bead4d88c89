package com.lornevex.gpushift.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornevex.gpushift.neoforge.NeoForgeRuns;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * On the Forge start (no V2) the legacy GPU particle layer captures supported smoke and draws it through the
 * Tesselator after particles; unsupported flame falls back to vanilla; the overlay counts both; logout clears the layer.
 */
class ForgeParticleLayerTest {
    @TempDir
    Path gameDir;

    @Test
    void legacyLayerCapturesDrawsAndClearsOnLogout() {
        // 200 smoke and 50 flame particles. The second overlay follows a leave and a fresh join.
        HostResult run = NeoForgeRuns.run("forge", this.gameDir, Set.of(), "join", "seconds 0.2", "frames 1", "key ESCAPE",
                "spawn particle smoke 200 12", "spawn particle flame 50 12", "seconds 1.5", "overlay", "rendered",
                "leave", "join", "frames 1", "overlay");
        List<String> before = NeoForgeRuns.output(run, "overlay", 0);
        int active = before.stream().map(Pattern.compile("\\[overlay\\] GPU Part SAFE (\\d+)/8192")::matcher).filter(Matcher::matches)
                .mapToInt(found -> Integer.parseInt(found.group(1))).findFirst().orElseThrow();
        // More than half of the 200 smoke particles have to be captured.
        assertTrue(active > 100, run.log());
        // Both the captured count and the fallback count must be non-zero.
        assertTrue(before.stream().anyMatch(line -> line.matches("\\[overlay\\] GPU Cap [1-9]\\d* \\| Fallback [1-9]\\d*")), run.log());
        List<String> rendered = NeoForgeRuns.output(run, "rendered", 0);
        // Flame appears in vanilla's own particle count.
        assertTrue(rendered.stream().anyMatch(line -> line.matches("\\[rendered\\] .* particles [1-9]\\d* \\{FlameParticle=\\d+\\}")), run.log());
        // Every captured particle is one quad in the same frame.
        assertTrue(rendered.contains("[tesselator] " + 4 * active + " vertices drawn in the level render (after particles)"), run.log());
        // After logging out and back in, the layer is empty again.
        assertTrue(NeoForgeRuns.output(run, "overlay", 1).contains("[overlay] GPU Part SAFE 0/8192"), run.log());
    }
}
