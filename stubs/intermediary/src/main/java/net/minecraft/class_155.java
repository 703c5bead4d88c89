// Stand-in for Minecraft's SharedConstants (intermediary class_155): only what GpuShift calls.
package net.minecraft;

public final class class_155 {
    private class_155() {
    }

    /**
     * Always 1.21.1 here, whereas Minecraft reports the version of the running game.
     */
    public static class_6489 method_16673() {
        return () -> "1.21.1";
    }
}
