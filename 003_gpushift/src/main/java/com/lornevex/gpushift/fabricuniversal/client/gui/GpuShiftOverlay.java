/*
 * Draws a block of lines from the runtime near the top-left corner: render takes the lines from
 * the runtime, sizes a backing rectangle from the largest method_27525 value among them and the
 * line count, draws it, then draws each line below the one before. The class holds only layout
 * constants and cannot be instantiated.
 */
package com.lornevex.gpushift.fabricuniversal.client.gui;

import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class GpuShiftOverlay {
    private static final int LEFT = 8;
    private static final int TOP = 8;
    private static final int LINE_HEIGHT = 10;
    private static final int TEXT_COLOR = 0xFFDDEEFF;
    private static final int BACKGROUND = 0x88000000;

    private GpuShiftOverlay() {
    }

    public static void render(class_332 graphics, GpuShiftClientRuntime runtime) {
        class_310 minecraft = class_310.method_1551();
        // Returns early when field_1842 is set or field_1772 is null, because field_1772 is needed
        // below to measure and draw every line.
        if (minecraft.field_1690.field_1842 || minecraft.field_1772 == null) {
            return;
        }

        List<class_2561> lines = runtime.overlayLines();
        // With no lines, orElse(0) gives width 8 and height 6, so the rectangle spans 5..16 by
        // 5..14; three lines with a widest value of 100 span 5..116 by 5..44.
        int width = lines.stream().mapToInt(minecraft.field_1772::method_27525).max().orElse(0) + LEFT;
        int height = lines.size() * LINE_HEIGHT + 6;
        graphics.method_25294(5, 5, LEFT + width, TOP + height, BACKGROUND);
        for (int i = 0; i < lines.size(); i++) {
            graphics.method_51439(minecraft.field_1772, lines.get(i), LEFT, TOP + i * LINE_HEIGHT, TEXT_COLOR, true);
        }
    }
}
