// Stand-in for Minecraft's Tesselator (intermediary class_289): only what GpuShift calls.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    public static class_289 method_1348() {
        return INSTANCE;
    }

    public class_287 begin() {
        return new class_287();
    }
}
