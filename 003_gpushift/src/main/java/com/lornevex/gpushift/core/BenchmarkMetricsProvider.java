/*
 * Gives the current BenchmarkMetrics on demand and can be written as a lambda.
 */
package com.lornevex.gpushift.core;

@FunctionalInterface
public interface BenchmarkMetricsProvider {
    BenchmarkMetrics currentMetrics();
}
