// Stand-in for Minecraft's InputConstants (intermediary class_3675): only what GpuShift names.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        field_1668
    }
}
