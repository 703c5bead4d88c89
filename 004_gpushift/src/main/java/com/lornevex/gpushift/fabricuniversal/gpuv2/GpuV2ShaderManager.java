/*
 * Holds two shader programs, one for particles and one for mobs, along with a status text for
 * each. reload() closes both, then builds each in its own try block, so one failing leaves the
 * other usable; a failed shader stays null and its status holds the exception's simple class name.
 * Every method locks the instance.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.lornevex.gpushift.fabricuniversal.GpuShift;

import java.io.IOException;

import net.minecraft.class_290;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

final class GpuV2ShaderManager implements AutoCloseable {
    private class_5944 particleShader;
    private class_5944 mobShader;
    /**
     * Becomes "Ready" after a successful load, or the exception's simple class name after a
     * failure.
     */
    private String particleFailureReason = "Shader has not loaded yet";
    private String mobFailureReason = "Shader has not loaded yet";

    synchronized void reload(class_5912 resources) {
        // The old programs are closed before the new ones are built, so a failed load leaves null
        // rather than a stale shader.
        close();
        try {
            particleShader = new class_5944(resources, "gpushift_gpu_particle_v2", class_290.field_1592);
            particleFailureReason = "Ready";
        } catch (IOException | RuntimeException exception) {
            particleShader = null;
            particleFailureReason = exception.getClass().getSimpleName();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 shader failed to load; using vanilla particles.", exception);
        }
        try {
            mobShader = new class_5944(resources, "gpushift_gpu_mob_v2", class_290.field_1577);
            mobFailureReason = "Ready";
        } catch (IOException | RuntimeException exception) {
            mobShader = null;
            mobFailureReason = exception.getClass().getSimpleName();
            GpuShift.LOGGER.warn("GPU Mob Layer shader failed to load; using vanilla mob bases.", exception);
        }
    }

    synchronized class_5944 shader() {
        return particleShader;
    }

    synchronized class_5944 mobShader() {
        return mobShader;
    }

    synchronized boolean ready() {
        return particleShader != null;
    }

    synchronized boolean mobReady() {
        return mobShader != null;
    }

    synchronized String status() {
        return particleFailureReason;
    }

    synchronized String mobStatus() {
        return mobFailureReason;
    }

    @Override
    public synchronized void close() {
        // Each field is nulled after closing, so ready() and mobReady() report false and a second
        // close() does nothing; the status texts are not touched.
        if (particleShader != null) {
            particleShader.close();
            particleShader = null;
        }
        if (mobShader != null) {
            mobShader.close();
            mobShader = null;
        }
    }
}
