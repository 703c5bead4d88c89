// Stand-in for Sodium's ControlValueFormatter: the two factories GpuShift's SodiumOptionsApiBridge calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.minecraft.class_2561;

public interface ControlValueFormatter {
    class_2561 format(int value);

    static ControlValueFormatter percentage() {
        return value -> class_2561.method_43470(value + "%");
    }

    static ControlValueFormatter number() {
        return value -> class_2561.method_43470(String.valueOf(value));
    }
}
