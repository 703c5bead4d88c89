// Stand-in for Sodium's OptionPage: the constructor GpuShift's SodiumOptionsApiBridge calls; the options screen reads it.
package net.caffeinemc.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;

import net.minecraft.class_2561;

public class OptionPage {
    private final class_2561 name;
    private final ImmutableList<OptionGroup> groups;

    public OptionPage(class_2561 name, ImmutableList<OptionGroup> groups) {
        this.name = name;
        this.groups = groups;
    }

    public class_2561 getName() {
        return this.name;
    }

    public ImmutableList<OptionGroup> getGroups() {
        return this.groups;
    }
}
