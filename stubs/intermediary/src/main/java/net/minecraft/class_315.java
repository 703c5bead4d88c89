// Stand-in for Minecraft's Options (intermediary class_315): only what GpuShift calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads no options.txt; Minecraft's Options loads its saved values when constructed.
 */
public class class_315 {
    public boolean field_1842;
    public final List<String> field_1887 = new ArrayList<>(List.of("vanilla"));
    private final class_7172<Boolean> enableVsync = new class_7172<>(true);
    private final class_7172<Integer> framerateLimit = new class_7172<>(120);
    private final class_7172<Integer> renderDistance = new class_7172<>(12);
    private final class_7172<Integer> simulationDistance = new class_7172<>(12);

    public class_7172<Boolean> method_42433() {
        return this.enableVsync;
    }

    public class_7172<Integer> method_42524() {
        return this.framerateLimit;
    }

    public class_7172<Integer> method_42503() {
        return this.renderDistance;
    }

    public class_7172<Integer> method_42510() {
        return this.simulationDistance;
    }
}
