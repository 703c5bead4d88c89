// Stand-in for Blaze3D's Window: the host's GLFW window size.
package com.mojang.blaze3d.platform;

public record Window(int getWidth, int getHeight, double getGuiScale) {
    public int getGuiScaledWidth() {
        return (int) Math.ceil(this.getWidth / this.getGuiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(this.getHeight / this.getGuiScale);
    }
}
