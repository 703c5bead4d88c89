/*
 * Single-method supplier of a BottleneckSnapshot, usable as a lambda.
 */
package com.lornevex.gpushift.client;

import com.lornevex.gpushift.core.BottleneckSnapshot;

@FunctionalInterface
public interface GpuBottleneckProvider {
    BottleneckSnapshot snapshot();
}
