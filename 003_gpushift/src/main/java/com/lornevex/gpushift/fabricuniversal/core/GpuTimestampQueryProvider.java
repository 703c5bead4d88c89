package com.lornevex.gpushift.fabricuniversal.core;

/** Backend boundary for GPU timestamp query creation and result collection. */
public interface GpuTimestampQueryProvider {
	/**
	 * When false, GpuTimestampQueryRing creates, writes and deletes no queries.
	 */
	boolean supported();

	int createQuery();

	void deleteQuery(int query);

	void writeTimestamp(int query);

	boolean resultAvailable(int query);

	long resultNanos(int query);
}
