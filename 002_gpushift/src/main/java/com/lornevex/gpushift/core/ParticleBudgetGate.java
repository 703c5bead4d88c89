/*
 * Thins particles by carrying fractional credit: each call adds the scale, and a particle is kept
 * whenever the total reaches 1.0. Example with 0.4: 0.4 drop, 0.8 drop, 1.2 keep (0.2 left), 0.6
 * drop, 1.0 keep, so 2 of 5 are kept.
 */
package com.lornevex.gpushift.core;

public final class ParticleBudgetGate {
	private double carry;

	public boolean shouldKeep(double particleBudgetScale) {
		// A scale outside the open range 0 to 1 resets the carry, so a later fractional scale
		// starts from zero.
		if (particleBudgetScale >= 1.0) {
			this.carry = 0.0;
			return true;
		}
		if (particleBudgetScale <= 0.0) {
			this.carry = 0.0;
			return false;
		}

		this.carry += particleBudgetScale;
		if (this.carry >= 1.0) {
			this.carry -= 1.0;
			return true;
		}
		return false;
	}
}
