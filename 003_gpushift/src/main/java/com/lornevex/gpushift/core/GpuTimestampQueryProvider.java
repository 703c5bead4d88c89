/*
 * Query calls made by GpuTimestampQueryRing, which treats resultNanos values as nanoseconds and
 * subtracts them.
 */
package com.lornevex.gpushift.core;

/** Source of GPU timestamp queries. */
public interface GpuTimestampQueryProvider
{
    boolean supported();

    int createQuery();

    void deleteQuery(int queryId);

    void writeTimestamp(int queryId);

    boolean resultAvailable(int queryId);

    long resultNanos(int queryId);
}
