/*
 * Supplies a diagnostics snapshot on demand, and a lambda can implement it.
 */
package com.lornevex.gpushift.fabricuniversal.core;

@FunctionalInterface
public interface BenchmarkDiagnosticsProvider {
    BenchmarkDiagnosticsSnapshot snapshot();
}
