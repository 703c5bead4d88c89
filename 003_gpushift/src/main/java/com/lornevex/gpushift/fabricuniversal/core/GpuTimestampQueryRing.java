/*
 * Measures the GPU time of sampled frames without waiting on the GPU. beginFrame first polls
 * finished slots, then, on frames whose index is a multiple of sampleInterval, claims the next
 * slot and writes its start timestamp. endFrame writes the end timestamp into that same slot, so
 * it must be called before the next beginFrame, which drops the claim. poll reports at most one
 * finished slot per call, in milliseconds. When the provider is unsupported no queries are created
 * and every method does nothing or returns empty.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.util.OptionalDouble;

/**
 * Bounded timestamp-query ring that never blocks on GPU completion. Every {@code sampleInterval}-th frame
 * is sampled; the ring collects only when both timestamps are available at least {@code readDelay} frames
 * after submission.
 */
public final class GpuTimestampQueryRing implements AutoCloseable {
	public static final int DEFAULT_RING_SIZE = 8;
	public static final int DEFAULT_SAMPLE_INTERVAL = 4;
	public static final int DEFAULT_READ_DELAY = 3;

	private final GpuTimestampQueryProvider provider;
	private final Slot[] slots;
	private final int sampleInterval;
	private final int readDelay;
	/**
	 * Index of the next slot to try; it advances on every sampled frame, even when that slot is
	 * still pending and the frame goes unmeasured.
	 */
	private int writeIndex;
	private Slot recording;

	public GpuTimestampQueryRing(GpuTimestampQueryProvider provider) {
		this(provider, DEFAULT_RING_SIZE, DEFAULT_SAMPLE_INTERVAL, DEFAULT_READ_DELAY);
	}

	public GpuTimestampQueryRing(GpuTimestampQueryProvider provider, int ringSize, int sampleInterval, int readDelay) {
		if (provider == null || ringSize <= 0 || sampleInterval <= 0 || readDelay < 0) {
			throw new IllegalArgumentException("invalid query ring configuration");
		}
		this.provider = provider;
		this.sampleInterval = sampleInterval;
		this.readDelay = readDelay;
		this.slots = new Slot[ringSize];
		if (provider.supported()) {
			for (int index = 0; index < ringSize; index++) {
				this.slots[index] = new Slot(provider.createQuery(), provider.createQuery());
			}
		}
	}

	public OptionalDouble beginFrame(long frameIndex) {
		OptionalDouble completed = poll(frameIndex);
		this.recording = null;
		if (!this.provider.supported() || frameIndex % this.sampleInterval != 0L) {
			return completed;
		}
		Slot slot = this.slots[this.writeIndex];
		this.writeIndex = (this.writeIndex + 1) % this.slots.length;
		if (slot.pending) {
			return completed;
		}
		slot.pending = true;
		slot.submittedFrame = frameIndex;
		this.recording = slot;
		this.provider.writeTimestamp(slot.startQuery);
		return completed;
	}

	public void endFrame() {
		if (this.recording != null) {
			this.provider.writeTimestamp(this.recording.endQuery);
			this.recording = null;
		}
	}

	public OptionalDouble poll(long frameIndex) {
		if (!this.provider.supported()) {
			return OptionalDouble.empty();
		}
		for (Slot slot : this.slots) {
			// A slot is read only after readDelay frames have passed; with the default of 3, a
			// sample submitted at frame 8 is first checked at frame 11.
			if (slot == null || !slot.pending || frameIndex - slot.submittedFrame < this.readDelay) {
				continue;
			}
			if (!this.provider.resultAvailable(slot.startQuery) || !this.provider.resultAvailable(slot.endQuery)) {
				continue;
			}
			long start = this.provider.resultNanos(slot.startQuery);
			long end = this.provider.resultNanos(slot.endQuery);
			slot.pending = false;
			// The slot is freed even when end precedes start, but then no value is returned and
			// the loop moves on to the next slot. Timestamps 2_500_000 ns apart give 2.5 ms.
			if (end >= start) {
				return OptionalDouble.of((end - start) / 1_000_000.0);
			}
		}
		return OptionalDouble.empty();
	}

	/**
	 * Marks every slot free without deleting its queries, so the ring stays usable afterwards;
	 * close is what deletes them.
	 */
	public void reset() {
		for (Slot slot : this.slots) {
			if (slot != null) {
				slot.pending = false;
			}
		}
		this.recording = null;
		this.writeIndex = 0;
	}

	@Override
	public void close() {
		if (!this.provider.supported()) {
			return;
		}
		for (Slot slot : this.slots) {
			if (slot != null) {
				this.provider.deleteQuery(slot.startQuery);
				this.provider.deleteQuery(slot.endQuery);
				slot.pending = false;
			}
		}
		this.recording = null;
	}

	private static final class Slot {
		private final int startQuery;
		private final int endQuery;
		private boolean pending;
		private long submittedFrame;

		private Slot(int startQuery, int endQuery) {
			this.startQuery = startQuery;
			this.endQuery = endQuery;
		}
	}
}
