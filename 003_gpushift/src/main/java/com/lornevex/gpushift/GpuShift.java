/*
 * Static holder for the mod's identity constants, shared logger and helpers deriving prefixed keys
 * and config file names from GpuShiftBuildConfig.
 */
package com.lornevex.gpushift;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GpuShift {
    public static final String MOD_ID = GpuShiftBuildConfig.MOD_ID;
    public static final String DISPLAY_NAME = GpuShiftBuildConfig.DISPLAY_NAME;
    public static final String CONFIG_FILE_BASENAME = GpuShiftBuildConfig.CONFIG_FILE_BASENAME;
    public static final Logger LOGGER = LoggerFactory.getLogger(DISPLAY_NAME);

    private GpuShift() {
    }

    /**
     * With MOD_ID "gpushift", key("overlay") returns "gpushift.overlay".
     */
    public static String key(String path) {
        return MOD_ID + "." + path;
    }

    /**
     * With basename "gpushift-client", this returns "gpushift-client.toml".
     */
    public static String tomlConfigFileName() {
        return CONFIG_FILE_BASENAME + ".toml";
    }

    public static String jsonConfigFileName() {
        return CONFIG_FILE_BASENAME + ".json";
    }
}
