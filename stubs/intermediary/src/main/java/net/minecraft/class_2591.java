// Stand-in for Minecraft's BlockEntityType (intermediary class_2591): only what GpuShift calls.
package net.minecraft;

public class class_2591 {
    private final class_2960 key;

    public class_2591(class_2960 key) {
        this.key = key;
    }

    public static class_2960 method_11033(class_2591 type) {
        return type.key;
    }
}
