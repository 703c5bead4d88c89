// Stand-in for Minecraft's VertexFormat (intermediary class_293): only what GpuShift names.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    public String name() {
        return this.name;
    }

    public enum class_5596 {
        field_27379,
        field_27382
    }
}
