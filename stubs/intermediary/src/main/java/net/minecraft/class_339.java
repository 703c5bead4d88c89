// Stand-in for Minecraft's AbstractWidget (intermediary class_339): only what GpuShift calls or overrides.
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    public int method_25368() {
        return this.field_22758;
    }

    public int method_25364() {
        return this.field_22759;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.field_22758 && mouseY < this.y + this.field_22759;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_48579(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void method_47399(class_6382 output);

    protected void method_37021(class_6382 output) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Ignores active and visible and plays no click sound, unlike AbstractWidget.mouseClicked.
        if (button == 0 && method_25405(mouseX, mouseY)) {
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag and release run for any button here, while AbstractWidget handles only a valid
        // click button and returns false otherwise.
        method_25349(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        method_25357(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
    }

    public void method_25357(double mouseX, double mouseY) {
    }
}
