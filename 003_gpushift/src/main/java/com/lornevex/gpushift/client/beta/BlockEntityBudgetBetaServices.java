/*
 * Holds the process-wide BlockEntityBudgetBetaSettings in a static field, starting with an
 * in-memory default until initialize installs another implementation. Callers write through
 * settings() and read through config(), which passes the stored config through the GPU v2 UI
 * bridge so readers get the effective config rather than the raw stored one.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.core.BlockEntityBudgetConfig;

public final class BlockEntityBudgetBetaServices {
	private static BlockEntityBudgetBetaSettings settings = new DefaultSettings();

	private BlockEntityBudgetBetaServices() {
	}

	public static void initialize(BlockEntityBudgetBetaSettings betaSettings) {
		// Passing null installs a fresh in-memory default, dropping any values the previous
		// settings held.
		settings = betaSettings == null ? new DefaultSettings() : betaSettings;
	}

	public static BlockEntityBudgetBetaSettings settings() {
		return settings;
	}

	public static BlockEntityBudgetConfig config() {
		// Stored settings are not returned directly; the bridge's effectiveBlockEntityConfig
		// decides the config that callers act on.
		return GpuV2UiServices.bridge().effectiveBlockEntityConfig(settings.blockEntityBudgetConfig());
	}

	/**
	 * Keeps the config only in memory; each setter builds a new record that copies three fields
	 * from the current config and replaces the one being set.
	 */
	private static final class DefaultSettings implements BlockEntityBudgetBetaSettings {
		private BlockEntityBudgetConfig config = BlockEntityBudgetConfig.defaults();

		@Override
		public BlockEntityBudgetConfig blockEntityBudgetConfig() {
			return config;
		}

		@Override
		public void setBlockEntityBudgetEnabled(boolean enabled) {
			config = new BlockEntityBudgetConfig(
				enabled,
				config.blockEntityBudgetDistance(),
				config.itemFrameBudgetEnabled(),
				config.blockEntityBudgetDebugOverlay()
			);
		}

		@Override
		public void setBlockEntityBudgetDistance(int distance) {
			config = new BlockEntityBudgetConfig(
				config.blockEntityBudgetEnabled(),
				distance,
				config.itemFrameBudgetEnabled(),
				config.blockEntityBudgetDebugOverlay()
			);
		}

		@Override
		public void setItemFrameBudgetEnabled(boolean enabled) {
			config = new BlockEntityBudgetConfig(
				config.blockEntityBudgetEnabled(),
				config.blockEntityBudgetDistance(),
				enabled,
				config.blockEntityBudgetDebugOverlay()
			);
		}

		@Override
		public void setBlockEntityBudgetDebugOverlay(boolean enabled) {
			config = new BlockEntityBudgetConfig(
				config.blockEntityBudgetEnabled(),
				config.blockEntityBudgetDistance(),
				config.itemFrameBudgetEnabled(),
				enabled
			);
		}
	}
}
