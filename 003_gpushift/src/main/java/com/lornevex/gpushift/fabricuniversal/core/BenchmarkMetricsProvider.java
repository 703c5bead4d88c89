/*
 * Supplies the current metrics on demand, and a lambda can implement it.
 */
package com.lornevex.gpushift.fabricuniversal.core;

@FunctionalInterface
public interface BenchmarkMetricsProvider {
    BenchmarkMetrics currentMetrics();
}
