/*
 * Persists Smart Calibration state as pretty-printed JSON in gpushift-smart-calibration.json in
 * the config directory. It holds a session flag with the original vsync and FPS limit for crash
 * recovery, and the last completed result with its fingerprint. Each mutator is synchronized and
 * rewrites the whole file at once through a temporary file moved over the target. Read and write
 * failures are logged, never thrown, so a bad file falls back to defaults.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.CalibrationSystemFingerprint;
import com.lornevex.gpushift.fabricuniversal.gpuv2.calibration.SmartCalibrationResult;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

final class SmartCalibrationStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path path;
    private Data data;

    private SmartCalibrationStore(Path path, Data data) {
        this.path = path;
        this.data = data;
    }

    /**
     * A missing file, a JSON null, or any read or parse error leaves fresh defaults. Loaded data
     * is normalized before use.
     */
    static SmartCalibrationStore load(Path configDirectory) {
        Path path = configDirectory.resolve("gpushift-smart-calibration.json");
        Data data = new Data();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                Data loaded = GSON.fromJson(reader, Data.class);
                if (loaded != null) data = loaded.normalized();
            } catch (IOException | RuntimeException ex) {
                GpuShift.LOGGER.warn("Failed to read Smart Calibration state {}, using defaults.", path, ex);
            }
        }
        return new SmartCalibrationStore(path, data);
    }

    /**
     * Saved at once, so a crash before finishSession or abort still leaves the flag and originals
     * on disk.
     */
    synchronized void beginSession(boolean originalVsync, int originalFpsLimit) {
        data.sessionActive = true;
        data.originalVsync = originalVsync;
        data.originalFpsLimit = originalFpsLimit;
        save();
    }

    synchronized RecoveryState recoveryState() {
        return new RecoveryState(data.sessionActive, data.originalVsync, data.originalFpsLimit);
    }

    synchronized void complete(CalibrationSystemFingerprint fingerprint, SmartCalibrationResult result) {
        data.sessionActive = false;
        data.lastCompletedAt = Instant.now().toString();
        data.lastFingerprint = fingerprint;
        data.lastFingerprintKey = fingerprint == null ? "" : fingerprint.key();
        data.lastResult = result;
        save();
    }

    /**
     * Skips the write when no session is flagged, so repeated calls from the different end paths
     * do not touch the file.
     */
    synchronized void clearSession() {
        if (!data.sessionActive) return;
        data.sessionActive = false;
        save();
    }

    /**
     * Stale when no fingerprint has been stored, or when the stored one materially differs from
     * current by CalibrationSystemFingerprint's own rule.
     */
    synchronized boolean lastResultStale(CalibrationSystemFingerprint current) {
        return data.lastFingerprint == null || data.lastFingerprint.materiallyDiffers(current);
    }

    Path path() {
        return path;
    }

    /**
     * Called only from synchronized methods. Writes normalized data to a ".tmp" sibling, then
     * moves it over the file, using an atomic move where the file system supports it. On
     * IOException the in-memory data is kept and only a warning is logged.
     */
    private void save() {
        try {
            Files.createDirectories(path.getParent());
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary)) {
                GSON.toJson(data.normalized(), writer);
            }
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            GpuShift.LOGGER.warn("Failed to save Smart Calibration state {}.", path, ex);
        }
    }

    record RecoveryState(boolean active, boolean originalVsync, int originalFpsLimit) {}

    /**
     * Field names are the JSON keys. originalFpsLimit defaults to 120 and schema to 1.
     */
    private static final class Data {
        private int schema = 1;
        private boolean sessionActive;
        private boolean originalVsync;
        private int originalFpsLimit = 120;
        private String lastCompletedAt = "";
        private String lastFingerprintKey = "";
        private CalibrationSystemFingerprint lastFingerprint;
        private SmartCalibrationResult lastResult;

        /**
         * Mutates in place and returns this. It forces schema 1, raises an FPS limit of 0 or below
         * to 1, and turns null strings into "".
         */
        private Data normalized() {
            schema = 1;
            originalFpsLimit = Math.max(1, originalFpsLimit);
            lastCompletedAt = lastCompletedAt == null ? "" : lastCompletedAt;
            lastFingerprintKey = lastFingerprintKey == null ? "" : lastFingerprintKey;
            return this;
        }
    }
}
