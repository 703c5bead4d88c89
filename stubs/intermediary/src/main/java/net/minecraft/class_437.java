// Stand-in for Minecraft's Screen (intermediary class_437): only what GpuShift calls or overrides.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    public class_310 field_22787;
    public class_327 field_22793;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Minecraft.setScreen and window resizes call this. */
    public final void method_25423(class_310 minecraft, int width, int height) {
        this.field_22787 = minecraft;
        this.field_22793 = minecraft.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    protected void method_41843() {
        this.widgets.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    public List<class_339> widgets() {
        return this.widgets;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        for (class_339 widget : this.widgets) {
            widget.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * A flat fill; Minecraft's Screen draws a gradient or blurred menu background.
     */
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    /**
     * Any button sets the drag target; Minecraft's Screen drags only with the left button.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                this.dragging = widget;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.dragging != null && this.dragging.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        class_339 widget = this.dragging;
        this.dragging = null;
        return widget != null && widget.method_25406(mouseX, mouseY, button);
    }

    /**
     * Always false; Minecraft's Screen passes scrolls to the child under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {
    }
}
