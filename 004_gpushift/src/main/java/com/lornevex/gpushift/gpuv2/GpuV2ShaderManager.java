/*
 * Holds the two shader programs the V2 layers draw with, one for particles and one for mobs.
 * reload loads both from a resource provider and records, for each, either "Ready" or the simple
 * class name of the exception that stopped it. Every accessor is synchronized, so a reader waits
 * for a reload to finish instead of catching it between close and reassignment.
 */
package com.lornevex.gpushift.gpuv2;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.lornevex.gpushift.GpuShift;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;

final class GpuV2ShaderManager implements AutoCloseable {
    private ShaderInstance particleShader;
    private ShaderInstance mobShader;
    /**
     * The status strings report this text until the first reload.
     */
    private String particleFailureReason = "Shader has not loaded yet";
    private String mobFailureReason = "Shader has not loaded yet";

    synchronized void reload(ResourceProvider resources){
        // Old programs are closed first, so a load that fails leaves that shader null rather than
        // stale.
        close();
        // Each shader has its own try block, so a failure in one still lets the other load.
        try {
            this.particleShader = new ShaderInstance(
                    resources,
                    "gpushift_gpu_particle_v2",
                    DefaultVertexFormat.POSITION
            );
            this.particleFailureReason = "Ready";
        } catch (IOException | RuntimeException exception){
            this.particleShader = null;
            this.particleFailureReason = exception.getClass().getSimpleName();
            GpuShift.LOGGER.warn("GPU Particle Layer V2 shader failed to load; using vanilla particles.", exception);
        }

        try {
            this.mobShader = new ShaderInstance(
                    resources,
                    "gpushift_gpu_mob_v2",
                    DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL
            );
            this.mobFailureReason = "Ready";
        } catch (IOException | RuntimeException exception){
            this.mobShader = null;
            this.mobFailureReason = exception.getClass().getSimpleName();
            GpuShift.LOGGER.warn("GPU Mob Layer shader failed to load; using vanilla mob bases.", exception);
        }
    }

    synchronized ShaderInstance shader(){
        return particleShader;
    }

    synchronized ShaderInstance mobShader(){
        return mobShader;
    }

    /**
     * Reflects only the particle shader; mobReady covers the mob shader.
     */
    synchronized boolean ready(){
        return particleShader != null;
    }

    synchronized boolean mobReady(){
        return mobShader != null;
    }

    synchronized String status(){
        return particleFailureReason;
    }

    synchronized String mobStatus(){
        return mobFailureReason;
    }

    @Override
    public synchronized void close(){
        if (particleShader != null){
            particleShader.close();
            particleShader = null;
        }
        if (mobShader != null){
            mobShader.close();
            mobShader = null;
        }
    }
}
