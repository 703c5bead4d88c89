/*
 * Three ordered confidence levels for a benchmark result, lowest first.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkConfidence {
    LOW,
    MEDIUM,
    HIGH
}
