// Stand-in for Minecraft's Options (Mojang names): only what GpuShift reads and sets.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /**
     * Starts false here; Minecraft defaults vsync to true.
     */
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(false);
    /**
     * Minecraft defaults this to 120, not 260.
     */
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(260);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    public List<String> resourcePacks = new ArrayList<>(List.of("vanilla"));
    public boolean hideGui;

    public OptionInstance<Boolean> enableVsync() {
        return this.enableVsync;
    }

    public OptionInstance<Integer> framerateLimit() {
        return this.framerateLimit;
    }

    public OptionInstance<Integer> renderDistance() {
        return this.renderDistance;
    }

    public OptionInstance<Integer> simulationDistance() {
        return this.simulationDistance;
    }
}
