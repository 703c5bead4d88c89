// Stand-in for Minecraft's TextureManager (intermediary class_1060): only what GpuShift calls; each location gets a 1x1 white GL texture.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 location) {
        return this.textures.computeIfAbsent(location, key -> new class_1044());
    }
}
