/*
 * Turns the loaded flags for sodium, embeddium and oculus into one CompatMode by priority. A
 * renderer paired with oculus wins first, embeddium beats sodium, then oculus alone, otherwise
 * STANDALONE. It never returns AUTO.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class CompatDetector {
    private CompatDetector() {
    }

    public static DetectedCompat detect(ModPresence presence) {
        boolean sodium = presence.isLoaded("sodium");
        boolean embeddium = presence.isLoaded("embeddium");
        boolean oculus = presence.isLoaded("oculus");
        CompatMode mode;

        // If sodium, embeddium and oculus are all loaded, the mode is EMBEDDIUM_OCULUS, while all
        // three loaded flags are still reported as true.
        if (embeddium && oculus) {
            mode = CompatMode.EMBEDDIUM_OCULUS;
        } else if (sodium && oculus) {
            mode = CompatMode.SODIUM_OCULUS;
        } else if (embeddium) {
            mode = CompatMode.EMBEDDIUM;
        } else if (sodium) {
            mode = CompatMode.SODIUM;
        } else if (oculus) {
            mode = CompatMode.OCULUS;
        } else {
            mode = CompatMode.STANDALONE;
        }

        return new DetectedCompat(sodium, embeddium, oculus, mode);
    }
}
