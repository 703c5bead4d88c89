package com.lornevex.gpushift.gpuv2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.core.GpuMobMode;
import com.lornevex.gpushift.core.GpuParticleBackendMode;
import com.lornevex.gpushift.core.GpuV2BetaConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps the GPU V2 beta settings in a pretty-printed JSON file in the config directory. Every
 * setter writes the whole file at once. Reads and writes are synchronized on the store.
 */
final class GpuV2BetaSettingsStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path path;
    private Data data;

    private GpuV2BetaSettingsStore(Path path, Data data) {
        this.path = path;
        this.data = data;
    }

    static GpuV2BetaSettingsStore load(Path configDirectory) {
        Path path = configDirectory.resolve("gpushift-gpu-v2-beta.json");
        Data data = new Data();
        // When the read fails, the file is not saved over, so a file that could not be read is not
        // replaced with defaults. Otherwise the normalized values are written back, which also
        // creates the file on first run.
        boolean readFailed = false;
        if (Files.isRegularFile(path)){
            try (Reader reader = Files.newBufferedReader(path)){
                Data loaded = GSON.fromJson(reader, Data.class);
                // Gson gives null for an empty file, and the defaults are kept then.
                if (loaded != null){
                    data = loaded.normalized();
                }
            } catch (IOException | RuntimeException exception){
                GpuShift.LOGGER.warn("Failed to read GPU V2 beta config {}, using defaults.", path, exception);
                readFailed = true;
            }
        }
        GpuV2BetaSettingsStore store = new GpuV2BetaSettingsStore(path, data);
        if (!readFailed){
            store.save();
        }
        return store;
    }

    synchronized GpuV2BetaConfig snapshot(){
        return new GpuV2BetaConfig(
                data.backend,
                data.bottleneckDetectorEnabled,
                data.gpuMobLayerEnabled,
                data.gpuMobMode,
                data.gpuMobStartDistance,
                data.gpuMobMaxInstances,
                data.gpuMobDebugOverlay
        );
    }

    synchronized void setBackend(GpuParticleBackendMode backend){
        data.backend = backend == null ? GpuParticleBackendMode.AUTO : backend;
        save();
    }

    synchronized void setBottleneckDetectorEnabled(boolean enabled){
        data.bottleneckDetectorEnabled = enabled;
        save();
    }

    synchronized void setGpuMobLayerEnabled(boolean enabled){
        data.gpuMobLayerEnabled = enabled;
        save();
    }

    synchronized void setGpuMobMode(GpuMobMode mode){
        data.gpuMobMode = mode == null ? GpuMobMode.SAFE : mode;
        save();
    }

    synchronized void setGpuMobMaxInstances(int maxInstances){
        // Clamped to 128..8192, the same bounds as normalized(). For example, 10000 becomes 8192
        // and 0 becomes 128.
        data.gpuMobMaxInstances = Math.max(128, Math.min(8192, maxInstances));
        save();
    }

    synchronized void setGpuMobDebugOverlay(boolean enabled){
        data.gpuMobDebugOverlay = enabled;
        save();
    }

    synchronized void setGpuMobStartDistance(int distance){
        // Clamped to 16..128, so 8 becomes 16 and 200 becomes 128.
        data.gpuMobStartDistance = Math.max(16,
                Math.min(128, distance));
        save();
    }

    /**
     * A null config means defaults. Values are stored as given, and save() then clamps them in
     * place through normalized().
     */
    synchronized void apply(GpuV2BetaConfig config){
        GpuV2BetaConfig safeConfig = config == null ? GpuV2BetaConfig.defaults() : config;
        data.backend = safeConfig.backend();
        data.bottleneckDetectorEnabled = safeConfig.bottleneckDetectorEnabled();
        data.gpuMobLayerEnabled = safeConfig.gpuMobLayerEnabled();
        data.gpuMobMode = safeConfig.gpuMobMode();
        data.gpuMobStartDistance = safeConfig.gpuMobStartDistance();
        data.gpuMobMaxInstances = safeConfig.gpuMobMaxInstances();
        data.gpuMobDebugOverlay = safeConfig.gpuMobDebugOverlay();
        save();
    }

    /**
     * A write failure is only logged. The in-memory values stay and the caller is not told.
     */
    synchronized void save(){
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)){
                GSON.toJson(data.normalized(), writer);
            }
        } catch (IOException exception){
            GpuShift.LOGGER.warn("Failed to save GPU V2 beta config {}.", path, exception);
        }
    }

    private static final class Data {
        private GpuParticleBackendMode backend = GpuParticleBackendMode.AUTO;
        private boolean bottleneckDetectorEnabled = true;
        private boolean gpuMobLayerEnabled = true;
        private GpuMobMode gpuMobMode = GpuMobMode.SAFE;
        private int gpuMobStartDistance = 32;
        private int gpuMobMaxInstances = 2048;
        private boolean gpuMobDebugOverlay = true;

        /**
         * Replaces null enums with their defaults and clamps the ints. This changes this instance
         * in place, so saving also corrects the live values.
         */
        private Data normalized(){
            if (backend == null){
                backend = GpuParticleBackendMode.AUTO;
            }
            if (gpuMobMode == null){
                gpuMobMode = GpuMobMode.SAFE;
            }
            gpuMobStartDistance = Math.max(16,
                    Math.min(128, gpuMobStartDistance));
            gpuMobMaxInstances = Math.max(128, Math.min(8192, gpuMobMaxInstances));
            return this;
        }
    }
}
