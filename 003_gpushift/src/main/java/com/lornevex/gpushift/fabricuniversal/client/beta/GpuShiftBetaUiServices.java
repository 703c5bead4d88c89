/*
 * Holds one shared beta UI settings object, which callers reach through settings() to change
 * values and through config() to read them. initialize replaces it; otherwise an in-memory
 * DefaultSettings is used. The default's setters never modify the config object they read from:
 * each builds a new GpuShiftBetaUiConfig that copies the other values and changes one, then swaps
 * it into the field.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftWindowPosition;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GpuShiftBetaUiServices {
    /**
     * Shared by every caller of this class; starts as a fresh in-memory default so settings() and
     * config() work before initialize is called.
     */
    private static GpuShiftBetaUiSettings settings = new DefaultSettings();

    private GpuShiftBetaUiServices() {
    }

    public static void initialize(GpuShiftBetaUiSettings uiSettings) {
        // Passing null installs a brand-new default, so any values set on the previous settings
        // object are no longer reachable here.
        settings = uiSettings == null ? new DefaultSettings() : uiSettings;
    }

    public static GpuShiftBetaUiSettings settings() {
        return settings;
    }

    public static GpuShiftBetaUiConfig config() {
        // Delegates on every call instead of caching, so a config read after a setter reflects
        // that change.
        return settings.uiConfig();
    }

    /**
     * Keeps its values only in this object; nothing in this class writes them anywhere.
     */
    private static final class DefaultSettings implements GpuShiftBetaUiSettings {
        private GpuShiftBetaUiConfig config = GpuShiftBetaUiConfig.defaults();

        @Override
        public GpuShiftBetaUiConfig uiConfig() {
            return config;
        }

        @Override
        public void setUiBackgroundBlurEnabled(boolean enabled) {
            this.config = new GpuShiftBetaUiConfig(
                    enabled,
                    this.config.uiMaxOpenWindows(),
                    this.config.uiWindowPositions()
            );
        }

        @Override
        public void setUiMaxOpenWindows(int maxOpenWindows) {
            this.config = new GpuShiftBetaUiConfig(
                    this.config.uiBackgroundBlurEnabled(),
                    maxOpenWindows,
                    this.config.uiWindowPositions()
            );
        }

        @Override
        public void setUiWindowPosition(String id, int x, int y) {
            // Copies into a new map so the current config's map is left untouched; a LinkedHashMap
            // keeps id order, and putting an id that is already present replaces its entry without
            // moving it.
            Map<String, GpuShiftWindowPosition> positions = new LinkedHashMap<>(this.config.uiWindowPositions());
            positions.put(id, new GpuShiftWindowPosition(id, x, y));
            this.config = new GpuShiftBetaUiConfig(
                    this.config.uiBackgroundBlurEnabled(),
                    this.config.uiMaxOpenWindows(),
                    positions
            );
        }

        @Override
        public void setUiWindowBounds(String id, int x, int y, int width, int height) {
            Map<String, GpuShiftWindowPosition> positions = new LinkedHashMap<>(this.config.uiWindowPositions());
            // Unlike setUiWindowPosition, this stores width and height with the position.
            positions.put(id, new GpuShiftWindowPosition(id, x, y, width, height));
            this.config = new GpuShiftBetaUiConfig(
                    this.config.uiBackgroundBlurEnabled(),
                    this.config.uiMaxOpenWindows(),
                    positions
            );
        }
    }
}
