// Stand-in for Sodium's ControlValueFormatter: the two factories GpuShift's SodiumOptionsApiBridge calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.minecraft.network.chat.Component;

public interface ControlValueFormatter {
    Component format(int value);

    static ControlValueFormatter percentage() {
        return value -> Component.literal(value + "%");
    }

    static ControlValueFormatter number() {
        return value -> Component.literal(String.valueOf(value));
    }
}
