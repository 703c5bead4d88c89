/*
 * Benchmark scenes, each with a readable label that displayName() returns.
 */
package com.lornevex.gpushift.core;

public enum BenchmarkScenario {
	STATIC("Static"),
	WORLD_FLYTHROUGH("World Flythrough"),
	VILLAGE("Village"),
	MOB_FARM("Mob Farm"),
	CUSTOM("Custom");

	private final String displayName;

	BenchmarkScenario(String displayName) {
		this.displayName = displayName;
	}

	public String displayName() {
		return displayName;
	}
}
