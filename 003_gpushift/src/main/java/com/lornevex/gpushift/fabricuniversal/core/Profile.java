/*
 * Quality tiers that drive frame-time targets and budget clamps in PerformanceController.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum Profile {
	QUALITY,
	BALANCED,
	PERFORMANCE;
}
