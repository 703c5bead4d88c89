/*
 * Package-private compile-time constants that GpuShift copies into its public identity fields.
 */
package com.lornevex.gpushift;

final class GpuShiftBuildConfig {
    static final String MOD_ID = "gpushift";
    static final String DISPLAY_NAME = "GpuShift";
    static final String CONFIG_FILE_BASENAME = "gpushift-client";

    private GpuShiftBuildConfig() {
    }
}
