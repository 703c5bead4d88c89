// Stand-in for Sodium's Option (the type GpuShift's SodiumOptionsApiBridge looks up and passes to groups and controls).
package net.caffeinemc.mods.sodium.client.gui.options;

public interface Option<T> {
}
