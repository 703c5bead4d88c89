/*
 * Budget classes for particles. The budget controller only thins COSMETIC; WEATHER and CRITICAL
 * always pass.
 */
package com.lornevex.gpushift.core;

public enum ParticleCategory {
	COSMETIC,
	WEATHER,
	CRITICAL
}
