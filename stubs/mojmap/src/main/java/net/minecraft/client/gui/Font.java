// Stand-in for Minecraft's Font (Mojang names): the host canvas's monospace font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import standin.host.Canvas;

public class Font {
    public final int lineHeight = Canvas.LINE_HEIGHT;

    /**
     * Fixed width per code point here; Minecraft measures each glyph.
     */
    public int width(String text) {
        return (int) text.codePoints().count() * Canvas.CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / Canvas.CHAR_WIDTH));
        return text.substring(0, chars);
    }
}
