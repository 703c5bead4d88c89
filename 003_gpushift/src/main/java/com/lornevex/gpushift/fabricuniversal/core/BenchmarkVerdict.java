/*
 * Outcome labels a benchmark comparison can take: benefit, neutral, regression or inconclusive.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum BenchmarkVerdict {
	BENEFIT,
	NEUTRAL,
	REGRESSION,
	INCONCLUSIVE
}
