// Stand-in for Sodium's SliderControl: the constructor GpuShift's SodiumOptionsApiBridge calls.
package net.caffeinemc.mods.sodium.client.gui.options.control;

import net.caffeinemc.mods.sodium.client.gui.options.Option;

public class SliderControl {
    /**
     * Nothing is checked here; Sodium's constructor rejects a max not above min.
     */
    public SliderControl(Option<Integer> option, int min, int max, int interval, ControlValueFormatter mode) {
    }
}
