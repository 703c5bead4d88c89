/*
 * Thins a stream of calls by keeping them in proportion to the scale, carrying the remainder from
 * one call to the next.
 */
package com.lornevex.gpushift.fabricuniversal.core;

public final class ParticleBudgetGate {
	private double carry;

	public boolean shouldKeep(double particleBudgetScale) {
		if (particleBudgetScale >= 1.0D) {
			this.carry = 0.0D;
			return true;
		}

		if (particleBudgetScale <= 0.0D) {
			this.carry = 0.0D;
			return false;
		}

		// At 0.25 the carry reaches 1.0 on every fourth call, and that call is kept.
		this.carry += particleBudgetScale;
		if (this.carry >= 1.0D) {
			this.carry -= 1.0D;
			return true;
		}

		return false;
	}
}
