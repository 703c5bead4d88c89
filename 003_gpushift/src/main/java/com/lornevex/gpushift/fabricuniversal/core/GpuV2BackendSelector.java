/*
 * Decides whether the V2 renderer is used, with null inputs defaulting to AUTO and SAFE. It
 * returns true only when the mode is not VANILLA, the capabilities allow rendering, the renderers
 * are ready, and either no shader stack is active or the compatibility mode is FORCE.
 */
package com.lornevex.gpushift.fabricuniversal.core;

/** Pure policy for V2 renderer activation. */
public final class GpuV2BackendSelector {
	private GpuV2BackendSelector() {
	}

	public static boolean useV2(
		GpuParticleBackendMode requestedMode,
		GpuV2Capabilities capabilities,
		boolean renderersReady,
		boolean shaderStackActive,
		GpuParticleMode compatibilityMode
	) {
		GpuParticleBackendMode mode = requestedMode == null ? GpuParticleBackendMode.AUTO : requestedMode;
		GpuParticleMode compatMode = compatibilityMode == null ? GpuParticleMode.SAFE : compatibilityMode;
		if (mode == GpuParticleBackendMode.VANILLA || capabilities == null || !capabilities.rendererSupported()) {
			return false;
		}
		if (!renderersReady) {
			return false;
		}
		return !shaderStackActive || compatMode == GpuParticleMode.FORCE;
	}
}
