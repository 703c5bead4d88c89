/*
 * The three presets. The performance controller maps each to a target frame time and clamps by
 * QUALITY and PERFORMANCE; null counts as BALANCED.
 */
package com.lornevex.gpushift.core;

public enum Profile {
	QUALITY,
	BALANCED,
	PERFORMANCE
}
