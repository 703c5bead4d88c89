/*
 * Stores calibration state as pretty-printed JSON in the config directory. It holds a session
 * marker with the original vsync and frame limit, plus the last completed fingerprint, key and
 * result. beginSession, complete and clearSession each rewrite the whole file through a temporary
 * sibling and a move, and recoveryState reads the marker back for recovery at startup. load falls
 * back to defaults when the file is absent, empty or unreadable, and the methods that read or
 * change the data are synchronized.
 */
package com.lornevex.gpushift.gpuv2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.gpuv2.calibration.CalibrationSystemFingerprint;
import com.lornevex.gpushift.gpuv2.calibration.SmartCalibrationResult;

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

    static SmartCalibrationStore load(Path configDirectory) {
        Path path = configDirectory.resolve("gpushift-smart-calibration.json");
        Data data = new Data();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // A null parse result, as from an empty file, keeps the defaults.
                Data loaded = GSON.fromJson(reader, Data.class);
                if (loaded != null) {
                    data = loaded.normalized();
                }
            } catch (IOException | RuntimeException exception) {
                // A broken file is only logged; it stays on disk until the next save overwrites
                // it.
                GpuShift.LOGGER.warn("Failed to read Smart Calibration state {}, using defaults.", path, exception);
            }
        }
        return new SmartCalibrationStore(path, data);
    }

    /**
     * Saved immediately, so a crash during the session still leaves the original options on disk.
     */
    synchronized void beginSession(boolean originalVsync, int originalFpsLimit) {
        this.data.sessionActive = true;
        this.data.originalVsync = originalVsync;
        this.data.originalFpsLimit = originalFpsLimit;
        this.save();
    }

    synchronized RecoveryState recoveryState() {
        return new RecoveryState(this.data.sessionActive, this.data.originalVsync, this.data.originalFpsLimit);
    }

    synchronized void complete(CalibrationSystemFingerprint fingerprint, SmartCalibrationResult result) {
        this.data.sessionActive = false;
        // Stored as an ISO-8601 UTC instant string.
        this.data.lastCompletedAt = Instant.now().toString();
        this.data.lastFingerprint = fingerprint;
        this.data.lastFingerprintKey = fingerprint == null ? "" : fingerprint.key();
        this.data.lastResult = result;
        this.save();
    }

    /**
     * Skips the write when no session is marked, so repeated calls cost nothing.
     */
    synchronized void clearSession() {
        if (!this.data.sessionActive) {
            return;
        }
        this.data.sessionActive = false;
        this.save();
    }

    /**
     * Treated as stale when no fingerprint was ever stored; otherwise the decision is left to the
     * fingerprint comparison.
     */
    synchronized boolean lastResultStale(CalibrationSystemFingerprint current) {
        return this.data.lastFingerprint == null || this.data.lastFingerprint.materiallyDiffers(current);
    }

    Path path() {
        return this.path;
    }

    /**
     * Failures are logged, not thrown, so the in-memory data can be ahead of the file.
     */
    private void save() {
        try {
            Files.createDirectories(this.path.getParent());
            // Write to a sibling file first so an interrupted save never leaves a truncated state file.
            Path temporary = this.path.resolveSibling(this.path.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary)) {
                GSON.toJson(this.data.normalized(), writer);
            }
            try {
                // Tries an atomic replace first and falls back to a plain replace where the file
                // system cannot move atomically.
                Files.move(temporary, this.path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, this.path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            GpuShift.LOGGER.warn("Failed to save Smart Calibration state {}.", this.path, exception);
        }
    }

    record RecoveryState(boolean active, boolean originalVsync, int originalFpsLimit) {
    }

    /**
     * Gson maps these fields to JSON keys by name; fields missing from the file keep the defaults
     * shown here, such as a frame limit of 120.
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
         * Changes the object in place and returns it. The schema is forced to 1, a frame limit of
         * 0 or below becomes 1, and null strings become empty.
         */
        private Data normalized() {
            this.schema = 1;
            this.originalFpsLimit = Math.max(1, this.originalFpsLimit);
            this.lastCompletedAt = this.lastCompletedAt == null ? "" : this.lastCompletedAt;
            this.lastFingerprintKey = this.lastFingerprintKey == null ? "" : this.lastFingerprintKey;
            return this;
        }
    }
}
