/*
 * Ranks how much an auto-tune recommendation can be relied on.
 */
package com.lornevex.gpushift.core;

public enum AutoTuneConfidence {
    LOW,
    MEDIUM,
    HIGH
}
