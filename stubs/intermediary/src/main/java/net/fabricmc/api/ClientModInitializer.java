// Stand-in for Fabric Loader's ClientModInitializer: only what GpuShift names.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
