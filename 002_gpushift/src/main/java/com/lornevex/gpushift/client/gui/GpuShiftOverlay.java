/*
 * Draws the runtime's overlay lines in the top-left corner over a translucent box sized to the
 * widest line. Nothing is drawn while the GUI is hidden or no font is loaded.
 */
package com.lornevex.gpushift.client.gui;

import com.lornevex.gpushift.client.GpuShiftClientRuntime;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class GpuShiftOverlay {
    private static final int LEFT = 8;
    private static final int TOP = 8;
    private static final int LINE_HEIGHT = 10;
    private static final int TEXT_COLOR = 0xFFDDEEFF;
    private static final int BACKGROUND = 0x88000000;

    private GpuShiftOverlay() {
    }

    public static void render(GuiGraphics graphics, GpuShiftClientRuntime runtime) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.font == null) {
            return;
        }
        List<Component> lines = runtime.overlayLines();
        // The box is the widest line plus 8 pixels wide and 10 pixels per line plus 6 high,
        // starting 3 pixels above and left of the text. With no lines it is still drawn, 11 by 9
        // pixels.
        int width = lines.stream().mapToInt(minecraft.font::width).max().orElse(0) + 8;
        int height = lines.size() * LINE_HEIGHT + 6;
        graphics.fill(LEFT - 3, TOP - 3, LEFT + width, TOP + height, BACKGROUND);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(minecraft.font, lines.get(i), LEFT, TOP + i * LINE_HEIGHT, TEXT_COLOR, true);
        }
    }
}
