// Stand-in for Minecraft's BlockEntity (intermediary class_2586): only what GpuShift calls.
package net.minecraft;

public class class_2586 {
    private final class_2591 type;
    private final class_2338 pos;
    public class_1937 level;

    /**
     * Takes a level; Minecraft's BlockEntity takes a block state.
     */
    public class_2586(class_2591 type, class_2338 pos, class_1937 level) {
        this.type = type;
        this.pos = pos;
        this.level = level;
    }

    public class_1937 method_10997() {
        return this.level;
    }

    public class_2338 method_11016() {
        return this.pos;
    }

    public class_2591 method_11017() {
        return this.type;
    }
}
