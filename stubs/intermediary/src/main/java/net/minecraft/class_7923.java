// Stand-in for Minecraft's BuiltInRegistries (intermediary class_7923): only what GpuShift calls.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1299> field_41177 = type -> type.key;

    private class_7923() {
    }
}
