// Stand-in for Minecraft's Window (intermediary class_1041): only what GpuShift calls, plus the GUI size the screens get.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private final double guiScale;

    public class_1041(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int method_4489() {
        return this.width;
    }

    public int method_4506() {
        return this.height;
    }

    public int guiWidth() {
        return (int) Math.ceil(this.width / this.guiScale);
    }

    public int guiHeight() {
        return (int) Math.ceil(this.height / this.guiScale);
    }
}
