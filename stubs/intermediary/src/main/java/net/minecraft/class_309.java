// Stand-in for Minecraft's KeyboardHandler (intermediary class_309): only what GpuShift calls.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /**
     * Stored in a field here, whereas Minecraft sets the system clipboard through GLFW.
     */
    public void method_1455(String text) {
        this.clipboard = text;
    }

    public String clipboard() {
        return this.clipboard;
    }
}
