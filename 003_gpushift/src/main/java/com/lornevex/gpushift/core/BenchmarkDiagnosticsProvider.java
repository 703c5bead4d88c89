/*
 * Supplies a diagnostics snapshot on demand; usable as a lambda.
 */
package com.lornevex.gpushift.core;

@FunctionalInterface
public interface BenchmarkDiagnosticsProvider {
    BenchmarkDiagnosticsSnapshot snapshot();
}
