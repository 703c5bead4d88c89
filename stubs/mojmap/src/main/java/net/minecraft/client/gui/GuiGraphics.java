// Stand-in for Minecraft's GuiGraphics (Mojang names): draws into the host canvas and remembers where each text went.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import standin.host.Canvas;

public class GuiGraphics {
    private final Canvas canvas;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();

    public GuiGraphics(Canvas canvas) {
        this.canvas = canvas;
    }

    public PoseStack pose() {
        return this.pose;
    }

    /**
     * Empty in this stub; Minecraft's flush draws the batched buffers at once.
     */
    public void flush() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.canvas.fill(x1 + dx(), y1 + dy(), x2 + dx(), y2 + dy(), color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        this.canvas.outline(x + dx(), y + dy(), x + width + dx(), y + height + dy(), color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int left = x + dx();
        int top = y + dy();
        int[] clip = this.scissors.peek();
        boolean visible = clip == null || (left < clip[2] && left + font.width(text) > clip[0] && top < clip[3] && top + 8 > clip[1]);
        this.texts.add(new Text(text, left, top, font.width(text), visible));
        return this.canvas.drawString(text, left, top, color, shadow) - dx();
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = this.scissors.peek();
        int[] clip = outer == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        this.scissors.push(clip);
        this.canvas.enableScissor(clip[0], clip[1], Math.max(clip[0], clip[2]), Math.max(clip[1], clip[3]));
    }

    public void disableScissor() {
        this.scissors.pop();
        int[] outer = this.scissors.peek();
        if (outer == null) {
            this.canvas.disableScissor();
        } else {
            this.canvas.enableScissor(outer[0], outer[1], Math.max(outer[0], outer[2]), Math.max(outer[1], outer[3]));
        }
    }

    /** Texts drawn through this GuiGraphics, in GUI coordinates, for the session's screen/overlay/clickon commands. */
    public List<Text> texts() {
        return this.texts;
    }

    /**
     * Only the pose's translation reaches the canvas, so scaling or rotating the PoseStack does
     * not change GUI drawing here, unlike Minecraft, which transforms by the whole matrix.
     */
    private int dx() {
        return (int) this.pose.last().pose().m30();
    }

    private int dy() {
        return (int) this.pose.last().pose().m31();
    }

    public record Text(String text, int x, int y, int width, boolean visible) {
    }
}
