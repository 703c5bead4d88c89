/*
 * Describes the hardware, window and game setup that a calibration result was measured on. The
 * constructor turns null strings into empty strings, trims them and clamps the numbers, so equal
 * setups reported slightly differently compare equal. key gives an exact identity as a SHA-256 hex
 * string over every component. materiallyDiffers is a looser test that ignores some fields and
 * tolerates small resolution and render-distance changes.
 */
package com.lornevex.gpushift.gpuv2.calibration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public record CalibrationSystemFingerprint(
        String minecraftVersion,
        String loader,
        int cpuThreads,
        String gpuVendor,
        String gpuRenderer,
        String openGlVersion,
        boolean instancingSupported,
        boolean timerQueriesSupported,
        int width,
        int height,
        int renderDistance,
        int simulationDistance,
        boolean vsync,
        int fpsLimit,
        String shaderStack,
        String modelStack,
        String resourcePackHash,
        String compatModsHash
) {
    /**
     * Width, height, CPU threads and fps limit are raised to at least 1, and both distances to at
     * least 2, so a reported 0 fingerprints the same as 1 or 2.
     */
    public CalibrationSystemFingerprint {
        minecraftVersion = clean(minecraftVersion);
        loader = clean(loader);
        cpuThreads = Math.max(1, cpuThreads);
        gpuVendor = clean(gpuVendor);
        gpuRenderer = clean(gpuRenderer);
        openGlVersion = clean(openGlVersion);
        width = Math.max(1, width);
        height = Math.max(1, height);
        renderDistance = Math.max(2, renderDistance);
        simulationDistance = Math.max(2, simulationDistance);
        fpsLimit = Math.max(1, fpsLimit);
        shaderStack = clean(shaderStack);
        modelStack = clean(modelStack);
        resourcePackHash = clean(resourcePackHash);
        compatModsHash = clean(compatModsHash);
    }

    /**
     * Unlike materiallyDiffers, the key includes vsync, the fps limit and the simulation distance,
     * so toggling vsync alone yields a new key.
     */
    public String key() {
        String canonical = String.join("|",
                this.minecraftVersion,
                this.loader,
                Integer.toString(this.cpuThreads),
                this.gpuVendor,
                this.gpuRenderer,
                this.openGlVersion,
                Boolean.toString(this.instancingSupported),
                Boolean.toString(this.timerQueriesSupported),
                Integer.toString(this.width),
                Integer.toString(this.height),
                Integer.toString(this.renderDistance),
                Integer.toString(this.simulationDistance),
                Boolean.toString(this.vsync),
                Integer.toString(this.fpsLimit),
                this.shaderStack,
                this.modelStack,
                this.resourcePackHash,
                this.compatModsHash
        );
        try {
            // The 32-byte digest is rendered as 64 lowercase hex characters.
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8))
            );
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform is required to provide SHA-256, so this branch is not expected
            // to run.
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }

    /**
     * A null argument counts as different; vsync, fps limit and simulation distance are not
     * compared here.
     */
    public boolean materiallyDiffers(CalibrationSystemFingerprint other) {
        if (other == null) {
            return true;
        }
        long pixels = (long) this.width * (long) this.height;
        long otherPixels = (long) other.width * (long) other.height;
        // The change is measured against this fingerprint's pixel count, so the test is not
        // symmetric: 1000 vs 1250 pixels gives 0.25 (differs) from the smaller side but 0.20
        // (same) from the larger one.
        double pixelDelta = Math.abs(pixels - otherPixels) / (double) Math.max(1L, pixels);
        // Render distance may move by up to 4 chunks: 12 vs 16 counts as the same, 12 vs 17
        // differs.
        return !this.minecraftVersion.equals(other.minecraftVersion)
                || !this.loader.equals(other.loader)
                || this.cpuThreads != other.cpuThreads
                || !this.gpuVendor.equals(other.gpuVendor)
                || !this.gpuRenderer.equals(other.gpuRenderer)
                || !this.openGlVersion.equals(other.openGlVersion)
                || this.instancingSupported != other.instancingSupported
                || this.timerQueriesSupported != other.timerQueriesSupported
                || pixelDelta > 0.20D
                || Math.abs(this.renderDistance - other.renderDistance) > 4
                || !this.shaderStack.equals(other.shaderStack)
                || !this.modelStack.equals(other.modelStack)
                || !this.resourcePackHash.equals(other.resourcePackHash)
                || !this.compatModsHash.equals(other.compatModsHash);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
