/*
 * Immutable per-frame render limits and timing diagnostics. A null or blank source code becomes
 * BAL+STD, and the short constructor fills the balanced target with zero timing. neutral() uses
 * scale 1.0, which the governor treats as no culling, together with the largest int distance and
 * the code OFF.
 */
package com.lornevex.gpushift.core;

public record RenderBudget(
	double particleBudgetScale,
	int entityCullDistance,
	boolean shaderAssistActive,
	double targetFrameMillis,
	double emaFrameMillis,
	double framePressure,
	String sourceCode
) {
	public RenderBudget(double particleBudgetScale, int entityCullDistance, boolean shaderAssistActive) {
		this(particleBudgetScale, entityCullDistance, shaderAssistActive, 16.7, 0.0, 0.0, "BAL+STD");
	}

	public RenderBudget {
		sourceCode = sourceCode == null || sourceCode.isBlank() ? "BAL+STD" : sourceCode;
	}

	public static RenderBudget neutral() {
		return new RenderBudget(1.0, Integer.MAX_VALUE, false, 16.7, 0.0, 0.0, "OFF");
	}
}
