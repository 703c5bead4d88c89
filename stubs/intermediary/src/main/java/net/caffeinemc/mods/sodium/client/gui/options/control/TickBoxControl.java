// Stand-in for Sodium's TickBoxControl: the constructor GpuShift's SodiumOptionsApiBridge calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.Option;

public class TickBoxControl {
    public TickBoxControl(Option<Boolean> option) {
    }
}
