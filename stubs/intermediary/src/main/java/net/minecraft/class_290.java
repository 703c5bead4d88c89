// Stand-in for Minecraft's DefaultVertexFormat (intermediary class_290): only what GpuShift names.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1592 = new class_293("POSITION");
    public static final class_293 field_1577 = new class_293("POSITION_TEX_COLOR_NORMAL");

    private class_290() {
    }
}
