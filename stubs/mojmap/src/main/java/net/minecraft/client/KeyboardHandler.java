// Stand-in for Minecraft's KeyboardHandler (Mojang names): holds the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        // Kept in a field here; Minecraft writes it to the GLFW clipboard.
        this.clipboard = text;
    }

    public String getClipboard() {
        return this.clipboard;
    }
}
