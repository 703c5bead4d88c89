/*
 * Describes the client's system and mod setup for Smart Calibration. fingerprint gathers GL
 * strings, processor count, window size, several video options and mod presence into a
 * CalibrationSystemFingerprint, reducing the option list and compat-mod list to SHA-256 hex.
 * eligibility decides which feature groups may be trialled, from renderer support, loaded mods,
 * status text and fallback ratios. Both read mod presence through
 * GpuShiftClientServices.modPresence().
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBackendServices;
import com.lornevex.gpushift.fabricuniversal.core.GpuMobLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerStats;
import com.lornevex.gpushift.fabricuniversal.core.GpuV2StatusSnapshot;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationEligibility;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationSystemFingerprint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.class_155;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

final class SmartCalibrationEnvironment {
    /**
     * Every listed id that is loaded feeds the compat hash. MODEL_STACKS and BLOCK_ENTITY_STACKS
     * hold ids from this list that eligibility checks on their own.
     */
    private static final List<String> COMPAT_MODS = List.of(
            "sodium", "embeddium", "iris", "oculus", "optifine",
            "entity_model_features", "entity_texture_features", "emf", "etf", "fbp", "betterblockentities",
            "better_block_entities", "bbe", "obe", "enhancedblockentities", "fastitemframes"
    );
    private static final List<String> MODEL_STACKS = List.of("entity_model_features", "entity_texture_features", "emf", "etf", "optifine");
    private static final List<String> BLOCK_ENTITY_STACKS = List.of("betterblockentities", "better_block_entities", "bbe", "obe", "enhancedblockentities");

    private SmartCalibrationEnvironment() {
    }

    static CalibrationSystemFingerprint fingerprint(GpuV2Runtime runtime) {
        class_310 minecraft = class_310.method_1551();
        String vendor = glString(GL11.GL_VENDOR);
        String renderer = glString(GL11.GL_RENDERER);
        String version = glString(GL11.GL_VERSION);
        // "unknown" when field_1724 is null; otherwise "shader-stack" when iris or oculus is
        // loaded. Unlike eligibility, this check does not include optifine.
        String shaderStack = minecraft.field_1724 == null ? "unknown"
                : GpuShiftClientServices.modPresence().isLoaded("iris")
                || GpuShiftClientServices.modPresence().isLoaded("oculus")
                ? "shader-stack" : "none";
        String modelStack = joinedPresence(MODEL_STACKS);
        // The list is joined with "|" and hashed, so the fingerprint holds a 64-character value of
        // fixed length. A change in order or content changes the hash.
        String packs = hash(String.join("|", minecraft.field_1690.field_1887));
        String compat = hash(joinedPresence(COMPAT_MODS));
        return new CalibrationSystemFingerprint(
                class_155.method_16673().method_48019(),
                GpuShiftClientServices.platform().loaderName(),
                Runtime.getRuntime().availableProcessors(),
                vendor,
                renderer,
                version,
                runtime.capabilities().rendererSupported(),
                runtime.capabilities().timerQuery(),
                minecraft.method_22683().method_4489(),
                minecraft.method_22683().method_4506(),
                minecraft.field_1690.method_42503().method_41753(),
                minecraft.field_1690.method_42510().method_41753(),
                minecraft.field_1690.method_42433().method_41753(),
                minecraft.field_1690.method_42524().method_41753(),
                shaderStack,
                modelStack,
                packs,
                compat
        );
    }

    /**
     * The first two flags both need renderer support, no iris, oculus or optifine, no "error" in
     * the capability status, and a healthy fallback ratio. The second also rules out any
     * model-stack mod. The third rules out any block-entity mod, and the fourth rules out
     * fastitemframes.
     */
    static CalibrationEligibility eligibility(GpuV2Runtime runtime) {
        boolean shaderStack = loaded("iris") || loaded("oculus") || loaded("optifine");
        boolean modelStack = MODEL_STACKS.stream().anyMatch(SmartCalibrationEnvironment::loaded);
        boolean blockStack = BLOCK_ENTITY_STACKS.stream().anyMatch(SmartCalibrationEnvironment::loaded);
        GpuV2StatusSnapshot status = runtime.status();
        GpuParticleLayerStats particles = GpuParticleBackendServices.stats();
        GpuMobLayerStats mobs = runtime.mobStatus();
        boolean resourceError = status.capabilityStatus().toLowerCase().contains("error");
        boolean particleFallbackHealthy = healthyFallbackRatio(
                particles.active(), particles.capturedTotal(), particles.fallbackTotal(), 64L);
        boolean mobFallbackHealthy = healthyFallbackRatio(
                mobs.active(), mobs.capturedTotal(), mobs.fallbackTotal(), 32L);
        return new CalibrationEligibility(
                runtime.capabilities().rendererSupported() && !shaderStack && !resourceError && particleFallbackHealthy,
                runtime.capabilities().rendererSupported() && !shaderStack && !modelStack && !resourceError && mobFallbackHealthy,
                !blockStack,
                !loaded("fastitemframes")
        );
    }

    /**
     * Healthy when the layer is inactive, has fewer samples than the minimum, or falls back on
     * under 75% of them. Example with minimum 64: captured 20 and fallback 60 gives 60/80 = 0.75,
     * which is not below 0.75, so it is unhealthy. Fallback 50 gives 50/70 ≈ 0.71, which is
     * healthy.
     */
    private static boolean healthyFallbackRatio(boolean active, long captured, long fallback, long minimumSamples) {
        long total = Math.max(0L, captured) + Math.max(0L, fallback);
        return !active || total < minimumSamples || (double) fallback / total < 0.75;
    }

    private static boolean loaded(String modId) {
        return GpuShiftClientServices.modPresence().isLoaded(modId);
    }

    private static String joinedPresence(List<String> ids) {
        // Sorting keeps the result independent of list order: iris and sodium loaded give
        // "iris,sodium". Returns "none" when no id is loaded.
        return ids.stream().filter(SmartCalibrationEnvironment::loaded).sorted().reduce((a, b) -> a + "," + b).orElse("none");
    }

    /**
     * Returns "unknown" when glGetString returns null or throws a RuntimeException, so
     * fingerprinting does not fail on GL errors.
     */
    private static String glString(int name) {
        try {
            String value = GL11.glGetString(name);
            return value == null ? "unknown" : value;
        } catch (RuntimeException ex) {
            return "unknown";
        }
    }

    /**
     * Null is hashed as an empty string, and the output is lowercase hex. SHA-256 is required on
     * every Java platform, so the IllegalStateException branch should not occur.
     */
    private static String hash(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("SHA-256 is unavailable", ex);
        }
    }
}
