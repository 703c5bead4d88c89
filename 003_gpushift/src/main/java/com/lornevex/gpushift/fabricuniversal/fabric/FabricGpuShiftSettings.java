/*
 * Keeps the client configuration as one JSON file in the Fabric config directory and serves it to
 * the rest of the mod. load() builds the single instance. It reads and normalizes the file, or
 * falls back to defaults. Each read method returns a fresh config record copied from the mutable
 * ConfigData. Each setter clamps or defaults its input, changes one field and then calls save().
 * save() normalizes everything again and rewrites the whole file. Every public method is
 * synchronized on the instance, so readers never see a half-applied change.
 */
package com.lornevex.gpushift.fabricuniversal.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.beta.BlockEntityBudgetBetaSettings;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuParticleBetaSettings;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaUiSettings;
import com.lornevex.gpushift.fabricuniversal.core.CompatMode;
import com.lornevex.gpushift.fabricuniversal.core.ConfigSnapshot;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftWindowPosition;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftWindowPositionCodec;
import com.lornevex.gpushift.fabricuniversal.core.Profile;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricGpuShiftSettings implements GpuShiftSettings, GpuParticleBetaSettings, GpuShiftBetaUiSettings, BlockEntityBudgetBetaSettings {
    /**
     * Pretty printing keeps the saved file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path path;
    /**
     * Replaced by normalized() on each save, although normalized() returns the same object after
     * fixing it in place.
     */
    private ConfigData data;

    private FabricGpuShiftSettings(Path path, ConfigData data) {
        this.path = path;
        this.data = data;
    }

    /**
     * On Gson creation, fields absent from the JSON keep the initializers in ConfigData, because
     * Gson builds the object through its no-argument constructor. Any values that are present are
     * then clamped by normalized().
     */
    public static FabricGpuShiftSettings load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(GpuShift.jsonConfigFileName());
        ConfigData data = new ConfigData();
        boolean readFailed = false;
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                ConfigData loaded = GSON.fromJson(reader, ConfigData.class);
                // fromJson returns null for an empty file, so data stays at the defaults built
                // above.
                if (loaded != null) {
                    data = loaded.normalized();
                }
            } catch (IOException | RuntimeException exception) {
                GpuShift.LOGGER.warn("Failed to read Fabric config {}, using defaults.", path, exception);
                // When a read fails, the defaults are used only in memory. The flag skips the save
                // below so the unreadable file is not overwritten.
                readFailed = true;
            }
        }
        FabricGpuShiftSettings settings = new FabricGpuShiftSettings(path, data);
        if (!readFailed) {
            // Writes the file when it was missing, empty or readable. This leaves it in normalized
            // form, so out-of-range values are corrected on disk as well.
            settings.save();
        }
        return settings;
    }

    @Override
    public synchronized ConfigSnapshot snapshot() {
        return new ConfigSnapshot(
                this.data.enabled,
                this.data.profile,
                this.data.overlayEnabled,
                this.data.adaptiveMode,
                this.data.compatMode,
                this.data.shaderAssistEnabled,
                this.data.particleBudgetScale,
                this.data.entityCullDistance,
                this.data.quickSetupShown,
                this.data.sodiumOptionsPageEnabled,
                this.data.smartEntityCulling,
                this.data.particleCategoryBudgeting,
                this.data.governorDebugCounters
        );
    }

    @Override
    public synchronized com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig gpuParticleConfig() {
        return new com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig(
                this.data.gpuParticleLayerEnabled,
                this.data.gpuParticleMode,
                this.data.gpuParticleMaxInstances,
                this.data.gpuParticleDebugOverlay
        );
    }

    @Override
    public synchronized GpuShiftBetaUiConfig uiConfig() {
        return new GpuShiftBetaUiConfig(
                this.data.uiBackgroundBlurEnabled,
                this.data.uiMaxOpenWindows,
                GpuShiftWindowPositionCodec.parse(this.data.uiWindowPositions)
        );
    }

    @Override
    public synchronized com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig blockEntityBudgetConfig() {
        return new com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig(
                this.data.blockEntityBudgetEnabled,
                this.data.blockEntityBudgetDistance,
                this.data.itemFrameBudgetEnabled,
                this.data.blockEntityBudgetDebugOverlay
        );
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.data.enabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setProfile(Profile profile) {
        this.data.profile = profile == null ? Profile.BALANCED : profile;
        this.save();
    }

    @Override
    public synchronized void setOverlayEnabled(boolean overlayEnabled) {
        this.data.overlayEnabled = overlayEnabled;
        this.save();
    }

    @Override
    public synchronized void setAdaptiveMode(boolean adaptiveMode) {
        this.data.adaptiveMode = adaptiveMode;
        this.save();
    }

    @Override
    public synchronized void setCompatMode(CompatMode compatMode) {
        this.data.compatMode = compatMode == null ? CompatMode.AUTO : compatMode;
        this.save();
    }

    @Override
    public synchronized void setShaderAssistEnabled(boolean shaderAssistEnabled) {
        this.data.shaderAssistEnabled = shaderAssistEnabled;
        this.save();
    }

    @Override
    public synchronized void setParticleBudgetScale(double particleBudgetScale) {
        // Out-of-range input is pinned to the nearest bound; for example, -0.2 becomes 0.0 and 1.5
        // becomes 1.0.
        this.data.particleBudgetScale = clamp(particleBudgetScale, 0.0D, 1.0D);
        this.save();
    }

    @Override
    public synchronized void setEntityCullDistance(int entityCullDistance) {
        // The int is widened, clamped and cast back. 1000 becomes 512 and 4 becomes 16, and values
        // within range pass through unchanged.
        this.data.entityCullDistance = (int) clamp(entityCullDistance, 16.0D, 512.0D);
        this.save();
    }

    @Override
    public synchronized void setSodiumOptionsPageEnabled(boolean enabled) {
        this.data.sodiumOptionsPageEnabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setSmartEntityCulling(boolean smartEntityCulling) {
        this.data.smartEntityCulling = smartEntityCulling;
        this.save();
    }

    @Override
    public synchronized void setParticleCategoryBudgeting(boolean particleCategoryBudgeting) {
        this.data.particleCategoryBudgeting = particleCategoryBudgeting;
        this.save();
    }

    @Override
    public synchronized void setGovernorDebugCounters(boolean governorDebugCounters) {
        this.data.governorDebugCounters = governorDebugCounters;
        this.save();
    }

    @Override
    public synchronized void toggleOverlay() {
        this.data.overlayEnabled = !this.data.overlayEnabled;
        this.save();
    }

    @Override
    public synchronized void markQuickSetupShown() {
        // Writes only on the first false-to-true change, so repeated calls do no disk I/O.
        if (!this.data.quickSetupShown) {
            this.data.quickSetupShown = true;
            this.save();
        }
    }

    @Override
    public synchronized void setGpuParticleLayerEnabled(boolean enabled) {
        this.data.gpuParticleLayerEnabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setGpuParticleMode(com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode mode) {
        this.data.gpuParticleMode = mode == null ? com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode.SAFE : mode;
        this.save();
    }

    @Override
    public synchronized void setGpuParticleMaxInstances(int maxInstances) {
        // For example, 100 becomes 256 and 100000 becomes 65536.
        this.data.gpuParticleMaxInstances = (int) clamp(maxInstances, 256.0D, 65536.0D);
        this.save();
    }

    @Override
    public synchronized void setGpuParticleDebugOverlay(boolean enabled) {
        this.data.gpuParticleDebugOverlay = enabled;
        this.save();
    }

    @Override
    public synchronized void setBlockEntityBudgetEnabled(boolean enabled) {
        this.data.blockEntityBudgetEnabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setBlockEntityBudgetDistance(int distance) {
        this.data.blockEntityBudgetDistance = (int) clamp(distance, 32.0D, 256.0D);
        this.save();
    }

    @Override
    public synchronized void setItemFrameBudgetEnabled(boolean enabled) {
        this.data.itemFrameBudgetEnabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setBlockEntityBudgetDebugOverlay(boolean enabled) {
        this.data.blockEntityBudgetDebugOverlay = enabled;
        this.save();
    }

    @Override
    public synchronized void applyBlockEntityBudgetConfig(com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig config) {
        // A null config resets all four block-entity fields to BlockEntityBudgetConfig.defaults().
        // The distance is not clamped here, but save() brings it into 32 to 256.
        com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig normalized = config == null
                ? com.lornevex.gpushift.fabricuniversal.core.BlockEntityBudgetConfig.defaults()
                : config;
        this.data.blockEntityBudgetEnabled = normalized.blockEntityBudgetEnabled();
        this.data.blockEntityBudgetDistance = normalized.blockEntityBudgetDistance();
        this.data.itemFrameBudgetEnabled = normalized.itemFrameBudgetEnabled();
        this.data.blockEntityBudgetDebugOverlay = normalized.blockEntityBudgetDebugOverlay();
        this.save();
    }

    @Override
    public synchronized void setUiBackgroundBlurEnabled(boolean enabled) {
        this.data.uiBackgroundBlurEnabled = enabled;
        this.save();
    }

    @Override
    public synchronized void setUiMaxOpenWindows(int maxOpenWindows) {
        // The limit stays between 1 and 6, so 0 becomes 1 and 10 becomes 6.
        this.data.uiMaxOpenWindows = (int) clamp(maxOpenWindows, 1.0D, 6.0D);
        this.save();
    }

    @Override
    public synchronized void setUiWindowPosition(String id, int x, int y) {
        // Positions are stored as one encoded string. Updating one window means decode, put and
        // re-encode. Putting an existing id replaces that entry, so each id keeps one position.
        Map<String, GpuShiftWindowPosition> positions = GpuShiftWindowPositionCodec.parse(this.data.uiWindowPositions);
        positions.put(id, new GpuShiftWindowPosition(id, x, y));
        this.data.uiWindowPositions = GpuShiftWindowPositionCodec.encode(positions);
        this.save();
    }

    @Override
    public synchronized void setUiWindowBounds(String id, int x, int y, int width, int height) {
        Map<String, GpuShiftWindowPosition> positions = GpuShiftWindowPositionCodec.parse(this.data.uiWindowPositions);
        // Same round trip as setUiWindowPosition, but the entry also carries a width and height.
        positions.put(id, new GpuShiftWindowPosition(id, x, y, width, height));
        this.data.uiWindowPositions = GpuShiftWindowPositionCodec.encode(positions);
        this.save();
    }

    @Override
    public synchronized void save() {
        // Normalizing before writing keeps the file within the same ranges the setters enforce,
        // including after applyBlockEntityBudgetConfig.
        this.data = this.data.normalized();
        try {
            // Creates the config directory if it is missing, so the first save works on a fresh
            // install.
            Files.createDirectories(this.path.getParent());
            try (Writer writer = Files.newBufferedWriter(this.path)) {
                GSON.toJson(this.data, writer);
            }
        } catch (IOException exception) {
            // An I/O failure is only logged. The in-memory values stay changed, and the next save
            // tries again.
            GpuShift.LOGGER.warn("Failed to save Fabric config {}.", this.path, exception);
        }
    }

    /**
     * Returns min when value is below it and max when above, otherwise value. The callers cast the
     * result back to int.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The JSON-mapped form of the settings. The field names are the JSON keys, and the
     * initializers are the defaults for a new or partial file.
     */
    private static final class ConfigData {
        boolean enabled = true;
        Profile profile = Profile.BALANCED;
        boolean overlayEnabled = true;
        boolean adaptiveMode = true;
        CompatMode compatMode = CompatMode.AUTO;
        boolean shaderAssistEnabled = true;
        double particleBudgetScale = 0.65D;
        int entityCullDistance = 96;
        boolean quickSetupShown = false;
        boolean sodiumOptionsPageEnabled = true;
        boolean smartEntityCulling = true;
        boolean particleCategoryBudgeting = true;
        boolean governorDebugCounters = false;
        boolean gpuParticleLayerEnabled = true;
        com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode gpuParticleMode = com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode.SAFE;
        int gpuParticleMaxInstances = 8192;
        boolean gpuParticleDebugOverlay = true;
        boolean blockEntityBudgetEnabled = true;
        int blockEntityBudgetDistance = 96;
        boolean itemFrameBudgetEnabled = true;
        boolean blockEntityBudgetDebugOverlay = true;
        boolean uiBackgroundBlurEnabled = true;
        int uiMaxOpenWindows = 4;
        /**
         * An empty string holds no saved window positions until setUiWindowPosition or
         * setUiWindowBounds adds one.
         */
        String uiWindowPositions = "";

        /**
         * Repairs the object in place and returns it. Null enums from the JSON get their defaults,
         * and numeric fields are clamped to the same bounds the setters use.
         */
        ConfigData normalized() {
            if (this.profile == null) {
                this.profile = Profile.BALANCED;
            }
            if (this.compatMode == null) {
                this.compatMode = CompatMode.AUTO;
            }
            if (this.gpuParticleMode == null) {
                this.gpuParticleMode = com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode.SAFE;
            }
            this.particleBudgetScale = clamp(this.particleBudgetScale, 0.0D, 1.0D);
            this.entityCullDistance = (int) clamp(this.entityCullDistance, 16.0D, 512.0D);
            this.gpuParticleMaxInstances = (int) clamp(this.gpuParticleMaxInstances, 256.0D, 65536.0D);
            this.blockEntityBudgetDistance = (int) clamp(this.blockEntityBudgetDistance, 32.0D, 256.0D);
            this.uiMaxOpenWindows = (int) clamp(this.uiMaxOpenWindows, 1.0D, 6.0D);
            // Decoding and re-encoding puts the position string into the codec's own form,
            // whatever text the file held.
            this.uiWindowPositions = GpuShiftWindowPositionCodec.encode(GpuShiftWindowPositionCodec.parse(this.uiWindowPositions));
            return this;
        }
    }
}
