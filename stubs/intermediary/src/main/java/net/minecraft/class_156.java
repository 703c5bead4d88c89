// Stand-in for Minecraft's Util (intermediary class_156): only what GpuShift calls. Opening a path is printed, not launched.
package net.minecraft;

import java.nio.file.Path;

import standin.intermediary.IntermediaryWorld;

public final class class_156 {
    private class_156() {
    }

    public static class_158 method_668() {
        return new class_158();
    }

    public static final class class_158 {
        public void method_60932(Path path) {
            IntermediaryWorld.print("open " + path);
        }
    }
}
