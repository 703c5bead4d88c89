// Stand-in for Sodium's OptionPage: the constructor GpuShift's SodiumOptionsApiBridge calls; the options screen reads it.
package net.caffeinemc.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;

import net.minecraft.network.chat.Component;

public class OptionPage {
    private final Component name;
    private final ImmutableList<OptionGroup> groups;

    public OptionPage(Component name, ImmutableList<OptionGroup> groups) {
        this.name = name;
        this.groups = groups;
    }

    public Component getName() {
        return this.name;
    }

    public ImmutableList<OptionGroup> getGroups() {
        return this.groups;
    }
}
