/*
 * UNKNOWN means too few samples; UNAVAILABLE follows a markUnavailable() call.
 */
package com.lornevex.gpushift.core;

public enum BottleneckState {
    CPU_BOUND,
    GPU_BOUND,
    MIXED,
    HEADROOM,
    UNKNOWN,
    UNAVAILABLE
}
