// Stand-in for Minecraft's Font (intermediary class_327): only what GpuShift calls; the host canvas's monospace font.
package net.minecraft;

import standin.host.Canvas;

public class class_327 {
    public int method_1727(String text) {
        return text.length() * Canvas.CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / Canvas.CHAR_WIDTH)));
    }
}
