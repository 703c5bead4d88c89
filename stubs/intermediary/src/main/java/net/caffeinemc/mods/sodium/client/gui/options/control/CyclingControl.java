// Stand-in for Sodium's CyclingControl: the constructor GpuShift's SodiumOptionsApiBridge calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.Option;
import net.minecraft.class_2561;

public class CyclingControl<T extends Enum<T>> {
    public CyclingControl(Option<T> option, Class<T> type, class_2561[] names) {
    }
}
