// Stand-in for Sodium's OptionStorage: what GpuShift's SodiumOptionsApiBridge implements (getData, save).
package net.caffeinemc.mods.sodium.client.gui.options.storage;

public interface OptionStorage<T> {
    T getData();

    void save();
}
