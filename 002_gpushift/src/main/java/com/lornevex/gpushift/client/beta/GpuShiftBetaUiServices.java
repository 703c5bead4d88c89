/*
 * Holds one process-wide UI settings object, from which screens read the beta UI config.
 * initialize installs a supplied implementation, or an in-memory default when given null, so
 * settings() never returns null.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.core.GpuShiftWindowPosition;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GpuShiftBetaUiServices {
    private static GpuShiftBetaUiSettings settings = new DefaultSettings();

    private GpuShiftBetaUiServices() {
    }

    public static void initialize(GpuShiftBetaUiSettings uiSettings) {
        settings = uiSettings == null ? new DefaultSettings() : uiSettings;
    }

    public static GpuShiftBetaUiSettings settings() {
        return settings;
    }

    public static GpuShiftBetaUiConfig config() {
        return settings.uiConfig();
    }

    /**
     * In-memory fallback. Each setter replaces the stored config with a new one built from the
     * current values with one field changed, so a config obtained earlier is not altered by these
     * setters.
     */
    private static final class DefaultSettings implements GpuShiftBetaUiSettings {
        private GpuShiftBetaUiConfig config = GpuShiftBetaUiConfig.defaults();

        @Override
        public GpuShiftBetaUiConfig uiConfig() {
            return config;
        }

        @Override
        public void setUiBackgroundBlurEnabled(boolean enabled) {
            config = new GpuShiftBetaUiConfig(enabled, config.uiMaxOpenWindows(), config.uiWindowPositions());
        }

        @Override
        public void setUiMaxOpenWindows(int maxOpenWindows) {
            config = new GpuShiftBetaUiConfig(config.uiBackgroundBlurEnabled(), maxOpenWindows, config.uiWindowPositions());
        }

        @Override
        public void setUiWindowPosition(String id, int x, int y) {
            // Copied into a LinkedHashMap so entries keep their order. Putting an existing id
            // replaces its position where it stands; a new id goes last.
            Map<String, GpuShiftWindowPosition> positions = new LinkedHashMap<>(config.uiWindowPositions());
            positions.put(id, new GpuShiftWindowPosition(id, x, y));
            config = new GpuShiftBetaUiConfig(config.uiBackgroundBlurEnabled(), config.uiMaxOpenWindows(), positions);
        }
    }
}
