package com.lornevex.gpushift.fabricuniversal.core;

/** Backend capabilities relevant to the V2 renderer. */
public record GpuV2Capabilities(
	boolean instancedDraw,
	boolean textureBuffer,
	boolean timerQuery
) {
	/**
	 * timerQuery is not required; instanced draw plus texture buffer are enough.
	 */
	public boolean rendererSupported() {
		return this.instancedDraw && this.textureBuffer;
	}
}
