/*
 * Two-valued benchmark mode switch, SIMPLE or SCENARIO_SUITE.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum BenchmarkSuiteMode {
	SIMPLE,
	SCENARIO_SUITE
}
