/*
 * Outcomes the analyzer assigns; INCONCLUSIVE also covers missing data.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkVerdict {
    BENEFIT,
    NEUTRAL,
    REGRESSION,
    INCONCLUSIVE
}
