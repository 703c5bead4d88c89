/*
 * Confidence attached to an auto-tune recommendation, from LOW to HIGH.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public enum AutoTuneConfidence {
    LOW,
    MEDIUM,
    HIGH
}
