// Stand-in for Minecraft's Level (intermediary class_1937): only what GpuShift calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    public final Map<Integer, class_1297> entities = new HashMap<>();
    private final class_5321 dimension;

    public class_1937(class_5321 dimension) {
        this.dimension = dimension;
    }

    public class_1297 method_8469(int id) {
        return this.entities.get(id);
    }

    public class_5321 method_27983() {
        return this.dimension;
    }
}
