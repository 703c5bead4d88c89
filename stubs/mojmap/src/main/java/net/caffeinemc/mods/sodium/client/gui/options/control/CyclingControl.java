// Stand-in for Sodium's CyclingControl: the constructor GpuShift's SodiumOptionsApiBridge calls; it keeps the names it is given.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.Option;
import net.minecraft.network.chat.Component;

public class CyclingControl<T extends Enum<T>> {
    private final Component[] names;

    public CyclingControl(Option<T> option, Class<T> type, Component[] names) {
        this.names = names;
    }

    /** The label Sodium shows for a value: the name at the value's ordinal. */
    public Component label(Enum<?> value) {
        return this.names[value.ordinal()];
    }
}
