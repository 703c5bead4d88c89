/*
 * Describes the game, hardware and display setup that a calibration ran on. The constructor
 * normalizes the fields, and key hashes all eighteen of them into one exact-match identifier.
 * materiallyDiffers is a looser comparison: it tolerates small changes in resolution and render
 * distance, and it ignores simulation distance, VSync and the frame limit.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2.calibration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** Stable identity used to decide whether a calibration result can be reused. */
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
     * Strings are trimmed and null becomes empty. Thread count, size and frame limit are clamped
     * to at least 1, and both distances to at least 2, so key and materiallyDiffers never meet
     * null and pixel counts stay positive.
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

    public String key() {
        // Fields are joined with '|' in declaration order; changing that order, the separator or
        // any field's formatting changes every key produced.
        String canonical = String.join("|",
                minecraftVersion,
                loader,
                Integer.toString(cpuThreads),
                gpuVendor,
                gpuRenderer,
                openGlVersion,
                Boolean.toString(instancingSupported),
                Boolean.toString(timerQueriesSupported),
                Integer.toString(width),
                Integer.toString(height),
                Integer.toString(renderDistance),
                Integer.toString(simulationDistance),
                Boolean.toString(vsync),
                Integer.toString(fpsLimit),
                shaderStack,
                modelStack,
                resourcePackHash,
                compatModsHash
        );
        try {
            // The key is the SHA-256 digest of the UTF-8 text, written as 64 lowercase hex
            // characters.
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256")
                            .digest(canonical.getBytes(StandardCharsets.UTF_8))
            );
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }

    public boolean materiallyDiffers(CalibrationSystemFingerprint other) {
        if (other == null) return true;
        // Pixel counts are computed in long, so the product of two large ints cannot overflow.
        long pixels = (long) width * height;
        long otherPixels = (long) other.width * other.height;
        // The change is relative to this fingerprint's pixel count. 1920x1080 against 1600x900
        // differs by 633600 of 2073600 pixels, about 30.6%, which is over the 20% limit.
        double pixelDelta = Math.abs(pixels - otherPixels) / (double) Math.max(1L, pixels);
        // Any single mismatch counts as a material difference. Render distance may move by up to
        // 4, so 12 against 16 still matches but 12 against 17 does not.
        return !minecraftVersion.equals(other.minecraftVersion)
                || !loader.equals(other.loader)
                || cpuThreads != other.cpuThreads
                || !gpuVendor.equals(other.gpuVendor)
                || !gpuRenderer.equals(other.gpuRenderer)
                || !openGlVersion.equals(other.openGlVersion)
                || instancingSupported != other.instancingSupported
                || timerQueriesSupported != other.timerQueriesSupported
                || pixelDelta > 0.20
                || Math.abs(renderDistance - other.renderDistance) > 4
                || !shaderStack.equals(other.shaderStack)
                || !modelStack.equals(other.modelStack)
                || !resourcePackHash.equals(other.resourcePackHash)
                || !compatModsHash.equals(other.compatModsHash);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
