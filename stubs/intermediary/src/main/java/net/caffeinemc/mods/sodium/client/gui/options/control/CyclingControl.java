// Stand-in for Sodium's CyclingControl: the constructor GpuShift's SodiumOptionsApiBridge calls; it keeps the names it is given.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.Option;
import net.minecraft.class_2561;

public class CyclingControl<T extends Enum<T>> {
    private final class_2561[] names;

    public CyclingControl(Option<T> option, Class<T> type, class_2561[] names) {
        this.names = names;
    }

    /** The label Sodium shows for a value: the name at the value's ordinal. */
    public class_2561 label(Enum<?> value) {
        return this.names[value.ordinal()];
    }
}
