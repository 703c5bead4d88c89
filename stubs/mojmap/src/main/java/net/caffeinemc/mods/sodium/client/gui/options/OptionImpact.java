// Stand-in for Sodium's OptionImpact: only the constant GpuShift's SodiumOptionsApiBridge names.
package net.caffeinemc.mods.sodium.client.gui.options;

public enum OptionImpact {
    LOW
}
