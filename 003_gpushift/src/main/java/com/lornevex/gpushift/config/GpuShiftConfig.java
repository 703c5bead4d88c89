/*
 * Declares the client config entries with their defaults and allowed ranges, and exposes them as
 * records grouped by feature: general settings, GPU particles, block entity budget and desktop UI.
 * Every read and write passes through guards that first ask whether the spec is loaded. Before
 * loading, reads return each record's startup-safe or default value, writes are dropped, and one
 * debug line is logged. Writes that do run are then saved through the spec.
 */
package com.lornevex.gpushift.config;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleMode;
import com.lornevex.gpushift.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.core.GpuShiftWindowPositionCodec;
import com.lornevex.gpushift.core.Profile;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GpuShiftConfig {
    /**
     * Each define call below registers its entry on this builder as the static fields initialize
     * in textual order. SPEC must stay after every entry, because build() only includes entries
     * defined before it runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Shared by every guard, so the not-loaded message is logged once rather than on each read
     * made before loading.
     */
    private static final AtomicBoolean STARTUP_PAUSE_LOGGED = new AtomicBoolean();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Master switch for GpuShift client-side optimizations.")
            .translation("gpushift.configuration.enabled")
            .define("enabled", true);

    public static final ModConfigSpec.EnumValue<Profile> PROFILE = BUILDER
            .comment("Optimization profile.")
            .translation("gpushift.configuration.profile")
            .defineEnum("profile", Profile.BALANCED);

    public static final ModConfigSpec.BooleanValue OVERLAY_ENABLED = BUILDER
            .comment("Show the GpuShift diagnostic overlay.")
            .translation("gpushift.configuration.overlayEnabled")
            .define("overlayEnabled", true);

    public static final ModConfigSpec.BooleanValue ADAPTIVE_MODE = BUILDER
            .comment("Tighten render budgets when average frame time is high.")
            .translation("gpushift.configuration.adaptiveMode")
            .define("adaptiveMode", true);

    public static final ModConfigSpec.EnumValue<CompatMode> COMPAT_MODE = BUILDER
            .comment("Compatibility mode. AUTO keeps detected render-stack behavior.")
            .translation("gpushift.configuration.compatMode")
            .defineEnum("compatMode", CompatMode.AUTO);

    public static final ModConfigSpec.BooleanValue SHADER_ASSIST_ENABLED = BUILDER
            .comment("Enable safe GPU-assist state when no external shader stack is detected.")
            .translation("gpushift.configuration.shaderAssistEnabled")
            .define("shaderAssistEnabled", true);

    /**
     * Read as a double by snapshot(). The spec bounds it to 0.0 through 1.0, with 0.65 as the
     * default.
     */
    public static final ModConfigSpec.DoubleValue PARTICLE_BUDGET_SCALE = BUILDER
            .comment("Fraction of newly spawned client particles to keep while enabled.")
            .translation("gpushift.configuration.particleBudgetScale")
            .defineInRange("particleBudgetScale", 0.65D, 0.0D, 1.0D);

    public static final ModConfigSpec.IntValue ENTITY_CULL_DISTANCE = BUILDER
            .comment("Distance in blocks after which non-player living entities can be skipped.")
            .translation("gpushift.configuration.entityCullDistance")
            .defineInRange("entityCullDistance", 96, 16, 512);

    public static final ModConfigSpec.BooleanValue QUICK_SETUP_SHOWN = BUILDER
            .comment("Whether the first-run quick setup screen has already been shown on this client.")
            .translation("gpushift.configuration.quickSetupShown")
            .define("quickSetupShown", false);

    public static final ModConfigSpec.BooleanValue SODIUM_OPTIONS_PAGE_ENABLED = BUILDER
            .comment("Add a GpuShift page to Sodium or Embeddium options when Sodium Options API is installed.")
            .translation("gpushift.configuration.sodiumOptionsPageEnabled")
            .define("sodiumOptionsPageEnabled", true);

    public static final ModConfigSpec.BooleanValue SMART_ENTITY_CULLING = BUILDER
            .comment("Use Governor v2 smart entity culling with importance checks and hysteresis.")
            .translation("gpushift.configuration.smartEntityCulling")
            .define("smartEntityCulling", true);

    public static final ModConfigSpec.BooleanValue PARTICLE_CATEGORY_BUDGETING = BUILDER
            .comment("Budget cosmetic particles separately while protecting weather and critical particles.")
            .translation("gpushift.configuration.particleCategoryBudgeting")
            .define("particleCategoryBudgeting", true);

    public static final ModConfigSpec.BooleanValue GOVERNOR_DEBUG_COUNTERS = BUILDER
            .comment("Show Governor v2 skipped/protected counters in the GpuShift overlay.")
            .translation("gpushift.configuration.governorDebugCounters")
            .define("governorDebugCounters", false);

    public static final ModConfigSpec.BooleanValue GPU_PARTICLE_LAYER_ENABLED = BUILDER
            .comment("Capture safe cosmetic particles into the GPU Particle Layer.")
            .translation("gpushift.beta.gpuParticles.enabled")
            .define("gpuParticleLayerEnabled", true);

    /**
     * Feeds gpuParticleConfig() together with the entries on either side that share the
     * gpuParticle prefix.
     */
    public static final ModConfigSpec.EnumValue<GpuParticleMode> GPU_PARTICLE_MODE = BUILDER
            .comment("SAFE disables GPU Particle Layer under shader stacks; FORCE keeps it enabled.")
            .translation("gpushift.beta.gpuParticles.mode")
            .defineEnum("gpuParticleMode", GpuParticleMode.SAFE);

    public static final ModConfigSpec.IntValue GPU_PARTICLE_MAX_INSTANCES = BUILDER
            .comment("Maximum particles held by the GPU Particle Layer.")
            .translation("gpushift.beta.gpuParticles.maxInstances")
            .defineInRange("gpuParticleMaxInstances", 8192, 256, 65536);

    public static final ModConfigSpec.BooleanValue GPU_PARTICLE_DEBUG_OVERLAY = BUILDER
            .comment("Show GPU Particle Layer capture/fallback counters in the overlay.")
            .translation("gpushift.beta.gpuParticles.debug")
            .define("gpuParticleDebugOverlay", true);

    /**
     * This entry and the next three are the four values read by blockEntityBudgetConfig().
     */
    public static final ModConfigSpec.BooleanValue BLOCK_ENTITY_BUDGET_ENABLED = BUILDER
            .comment("Skip far decorative vanilla block entity render under frame pressure.")
            .translation("gpushift.beta.blockEntities.enabled")
            .define("blockEntityBudgetEnabled", true);

    public static final ModConfigSpec.IntValue BLOCK_ENTITY_BUDGET_DISTANCE = BUILDER
            .comment("Distance after which budgetable block entities can be skipped.")
            .translation("gpushift.beta.blockEntities.distance")
            .defineInRange("blockEntityBudgetDistance", 96, 32, 256);

    public static final ModConfigSpec.BooleanValue ITEM_FRAME_BUDGET_ENABLED = BUILDER
            .comment("Skip far ordinary item frame rendering under frame pressure.")
            .translation("gpushift.beta.blockEntities.itemFrames")
            .define("itemFrameBudgetEnabled", true);

    public static final ModConfigSpec.BooleanValue BLOCK_ENTITY_BUDGET_DEBUG_OVERLAY = BUILDER
            .comment("Show block entity/item frame budget counters in the overlay.")
            .translation("gpushift.beta.blockEntities.debug")
            .define("blockEntityBudgetDebugOverlay", true);

    public static final ModConfigSpec.BooleanValue UI_BACKGROUND_BLUR_ENABLED = BUILDER
            .comment("Blur the world behind the draggable GpuShift desktop.")
            .translation("gpushift.beta.ui.backgroundBlur")
            .define("uiBackgroundBlurEnabled", true);

    public static final ModConfigSpec.IntValue UI_MAX_OPEN_WINDOWS = BUILDER
            .comment("Maximum content windows open in the GpuShift desktop.")
            .translation("gpushift.beta.ui.maxWindows")
            .defineInRange("uiMaxOpenWindows", 4, 1, 6);

    /**
     * Held as a single string and turned into positions by GpuShiftWindowPositionCodec.parse
     * inside uiConfig().
     */
    public static final ModConfigSpec.ConfigValue<String> UI_WINDOW_POSITIONS = BUILDER
            .comment("Saved draggable desktop window positions.")
            .translation("gpushift.beta.ui.windowPositions")
            .define("uiWindowPositions", "");

    /**
     * Built from all entries above. Its loaded state gates every accessor in this class.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private GpuShiftConfig() {
    }

    public static boolean isLoaded() {
        return SPEC.isLoaded();
    }

    /**
     * All thirteen reads happen inside one guarded supplier. Before loading, the whole record is
     * ConfigSnapshot.startupSafe() rather than a mix of real and fallback values. Arguments are
     * positional, so their order must match ConfigSnapshot's constructor; two swapped booleans
     * would still compile.
     */
    public static ConfigSnapshot snapshot() {
        return readIfLoaded(() -> new ConfigSnapshot(
                ENABLED.getAsBoolean(),
                PROFILE.get(),
                OVERLAY_ENABLED.getAsBoolean(),
                ADAPTIVE_MODE.getAsBoolean(),
                COMPAT_MODE.get(),
                SHADER_ASSIST_ENABLED.getAsBoolean(),
                PARTICLE_BUDGET_SCALE.getAsDouble(),
                ENTITY_CULL_DISTANCE.getAsInt(),
                QUICK_SETUP_SHOWN.getAsBoolean(),
                SODIUM_OPTIONS_PAGE_ENABLED.getAsBoolean(),
                SMART_ENTITY_CULLING.getAsBoolean(),
                PARTICLE_CATEGORY_BUDGETING.getAsBoolean(),
                GOVERNOR_DEBUG_COUNTERS.getAsBoolean()), ConfigSnapshot.startupSafe());
    }

    /**
     * Same guard as snapshot(). Before loading it returns GpuParticleLayerConfig.startupSafe();
     * after loading, max instances lies between 256 and 65536.
     */
    public static GpuParticleLayerConfig gpuParticleConfig() {
        return readIfLoaded(() -> new GpuParticleLayerConfig(
                GPU_PARTICLE_LAYER_ENABLED.getAsBoolean(),
                GPU_PARTICLE_MODE.get(),
                GPU_PARTICLE_MAX_INSTANCES.getAsInt(),
                GPU_PARTICLE_DEBUG_OVERLAY.getAsBoolean()), GpuParticleLayerConfig.startupSafe());
    }

    /**
     * The window-position parse runs inside the guarded supplier. An IllegalStateException or
     * NullPointerException it throws while the spec is loaded is rethrown, not replaced by
     * defaults().
     */
    public static GpuShiftBetaUiConfig uiConfig() {
        return readIfLoaded(() -> new GpuShiftBetaUiConfig(
                UI_BACKGROUND_BLUR_ENABLED.getAsBoolean(),
                UI_MAX_OPEN_WINDOWS.getAsInt(),
                GpuShiftWindowPositionCodec.parse(UI_WINDOW_POSITIONS.get())), GpuShiftBetaUiConfig.defaults());
    }

    public static BlockEntityBudgetConfig blockEntityBudgetConfig() {
        return readIfLoaded(() -> new BlockEntityBudgetConfig(
                BLOCK_ENTITY_BUDGET_ENABLED.getAsBoolean(),
                BLOCK_ENTITY_BUDGET_DISTANCE.getAsInt(),
                ITEM_FRAME_BUDGET_ENABLED.getAsBoolean(),
                BLOCK_ENTITY_BUDGET_DEBUG_OVERLAY.getAsBoolean()), BlockEntityBudgetConfig.startupSafe());
    }

    /**
     * The explicit check keeps a not-loaded config from flipping the false fallback into an
     * enabled write. If the spec unloads between the check and the read, the write is still
     * dropped by mutateIfLoaded.
     */
    public static void toggleOverlay() {
        if (!isLoaded()) {
            logStartupPause();
            return;
        }
        setOverlayEnabled(!readIfLoaded(OVERLAY_ENABLED::getAsBoolean, false));
    }

    /**
     * Sets and saves in one step. Both are skipped, with a single log line, when the spec is not
     * loaded.
     */
    public static void setOverlayEnabled(boolean enabled) {
        mutateAndSave(() -> OVERLAY_ENABLED.set(enabled));
    }

    /**
     * The fallback of true makes a not-loaded config look as if setup was already shown, so
     * nothing is written. Once loaded, only the first call finds false and saves; later calls do
     * nothing.
     */
    public static void markQuickSetupShown() {
        if (!readIfLoaded(QUICK_SETUP_SHOWN::getAsBoolean, true)) {
            mutateAndSave(() -> QUICK_SETUP_SHOWN.set(true));
        }
    }

    /**
     * An IllegalStateException or NullPointerException from save is rethrown if the spec is still
     * loaded, since that is a real failure. It is only swallowed when the spec stopped being
     * loaded during the call.
     */
    public static void save() {
        if (!isLoaded()) {
            logStartupPause();
            return;
        }
        try {
            SPEC.save();
        } catch (IllegalStateException | NullPointerException exception) {
            if (isLoaded()) throw exception;
            logStartupPause();
        }
    }

    /**
     * Returns true only when the mutation ran without throwing. A false result tells callers such
     * as mutateAndSave not to save.
     */
    public static boolean mutateIfLoaded(Runnable mutation) {
        if (!isLoaded()) {
            logStartupPause();
            return false;
        }
        try {
            mutation.run();
            return true;
        } catch (IllegalStateException | NullPointerException exception) {
            if (isLoaded()) throw exception;
            logStartupPause();
            return false;
        }
    }

    /**
     * Saves only after a successful mutation. save() checks the loaded state again itself.
     */
    public static void mutateAndSave(Runnable mutation) {
        if (mutateIfLoaded(mutation)) {
            save();
        }
    }

    /**
     * Checks isLoaded both before the read and after a failure, to tell a spec that was unloaded
     * mid-read apart from a real error. For example, toggleOverlay's read returns false before
     * loading. After loading, it returns the stored value, and a failure while still loaded
     * propagates.
     */
    private static <T> T readIfLoaded(Supplier<T> reader, T fallback) {
        if (!isLoaded()) {
            logStartupPause();
            return fallback;
        }
        try {
            return reader.get();
        } catch (IllegalStateException | NullPointerException exception) {
            if (isLoaded()) throw exception;
            logStartupPause();
            return fallback;
        }
    }

    /**
     * compareAndSet from false to true succeeds for exactly one caller, even across threads. The
     * flag is never reset, so the message appears once per class load.
     */
    private static void logStartupPause() {
        if (STARTUP_PAUSE_LOGGED.compareAndSet(false, true)) {
            GpuShift.LOGGER.debug("GpuShift config is not loaded yet; client optimizations remain paused.");
        }
    }
}
