// Stand-in for Sodium's OptionGroup: createBuilder().add(option).build(), as GpuShift's SodiumOptionsApiBridge calls it.
package net.caffeinemc.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;

public class OptionGroup {
    private final ImmutableList<Option<?>> options;

    private OptionGroup(ImmutableList<Option<?>> options) {
        this.options = options;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public ImmutableList<Option<?>> getOptions() {
        return this.options;
    }

    public static final class Builder {
        private final ImmutableList.Builder<Option<?>> options = ImmutableList.builder();

        public Builder add(Option<?> option) {
            this.options.add(option);
            return this;
        }

        public OptionGroup build() {
            // An empty group builds here, whereas Sodium's build rejects a group with no options.
            return new OptionGroup(this.options.build());
        }
    }
}
