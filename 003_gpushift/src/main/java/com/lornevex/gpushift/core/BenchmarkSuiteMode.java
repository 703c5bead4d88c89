/*
 * Two benchmark run modes; no behavior is attached here.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkSuiteMode {
    SIMPLE,
    SCENARIO_SUITE
}
