/*
 * Single-method source of the current BottleneckSnapshot, usable as a lambda.
 */
package com.lornevex.gpushift.fabricuniversal.client;

import com.lornevex.gpushift.fabricuniversal.core.BottleneckSnapshot;

@FunctionalInterface
public interface GpuBottleneckProvider {
    BottleneckSnapshot snapshot();
}
