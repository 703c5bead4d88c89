/*
 * Registers the options page at most once, loading the bridge class by name so that a missing
 * Sodium or options API becomes a logged error instead of a failure in this class. The decider
 * sees the detected mods and the page setting. attempted is set only after the decider approves,
 * so a refusal allows a later call to try again, while a failed registration does not.
 */
package com.lornevex.gpushift.client.sodium;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.ModPresence;
import com.lornevex.gpushift.core.SodiumOptionsIntegrationDecider;

public final class SodiumOptionsIntegration {
    private static boolean attempted;

    private SodiumOptionsIntegration() {
    }

    public static void tryRegister(ModPresence presence) {
        if (attempted) {
            return;
        }

        boolean pageEnabled = pageEnabledOrDefault();
        if (!SodiumOptionsIntegrationDecider.shouldRegister(presence, pageEnabled)) {
            return;
        }

        attempted = true;
        try {
            // Reflection keeps the bridge's Sodium references out of this class.
            // InvocationTargetException wraps errors thrown by register, and LinkageError catches
            // class-loading failures such as NoClassDefFoundError.
            Class.forName("com.lornevex.gpushift.client.sodium.SodiumOptionsApiBridge")
                    .getMethod("register")
                    .invoke(null);
            GpuShift.LOGGER.info("GpuShift registered Sodium/Embeddium options page.");
        } catch (ReflectiveOperationException | LinkageError error) {
            GpuShift.LOGGER.warn("GpuShift could not register the Sodium/Embeddium options page.", error);
        }
    }

    /**
     * Same fallback as the bridge's pageEnabled: settings that can't be read count as enabled.
     */
    private static boolean pageEnabledOrDefault() {
        try {
            return GpuShiftClientServices.settings().snapshot().sodiumOptionsPageEnabled();
        } catch (IllegalStateException | NullPointerException ignored) {
            return true;
        }
    }
}
