/*
 * Three confidence levels for benchmark results, from LOW to HIGH.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum BenchmarkConfidence {
    LOW,
    MEDIUM,
    HIGH
}
