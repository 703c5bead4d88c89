/*
 * Compatibility modes with display labels. AUTO is never returned by CompatDetector, and
 * DetectedCompat.fromMode maps it to STANDALONE.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum CompatMode {
    AUTO("Auto"),
    STANDALONE("Standalone"),
    SODIUM("Sodium"),
    EMBEDDIUM("Embeddium"),
    OCULUS("Oculus"),
    SODIUM_OCULUS("Sodium + Oculus"),
    EMBEDDIUM_OCULUS("Embeddium + Oculus");

    private final String displayName;

    CompatMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
