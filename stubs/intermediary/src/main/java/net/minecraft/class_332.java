// Stand-in for Minecraft's GuiGraphics (intermediary class_332): only what GpuShift calls; draws into the host canvas.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix4f;

import standin.host.Canvas;

public class class_332 {
    private final Canvas canvas;
    private final class_4587 pose = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public class_332(Canvas canvas) {
        this.canvas = canvas;
    }

    /** The text drawn with this GuiGraphics and not scissored away, in GUI coordinates (for the session's clickon and screen). */
    public List<Drawn> drawn() {
        return this.drawn;
    }

    public class_4587 method_51448() {
        return this.pose;
    }

    /**
     * Empty, since drawing here goes straight to the canvas, while GuiGraphics.flush ends its
     * buffered batch.
     */
    public void method_51452() {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Matrix4f m = this.pose.method_23760().method_23761();
        // Only the pose's translation is applied, truncated to whole pixels, so scale and rotation
        // are lost; GuiGraphics.fill transforms by the whole matrix and also swaps reversed
        // corners, which this stub does not.
        int dx = (int) m.m30();
        int dy = (int) m.m31();
        this.canvas.fill(x1 + dx, y1 + dy, x2 + dx, y2 + dy, color);
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51433(font, text.getString(), centerX - font.method_27525(text) / 2, y, color, true);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        Matrix4f m = this.pose.method_23760().method_23761();
        int gx = x + (int) m.m30();
        int gy = y + (int) m.m31();
        int[] clip = this.scissors.peek();
        if (clip == null || gx >= clip[0] && gy >= clip[1] && gx < clip[2] && gy + 4 < clip[3]) {
            this.drawn.add(new Drawn(text, gx, gy, font.method_1727(text)));
        }
        return this.canvas.drawString(text, gx, gy, color, shadow) - (int) m.m30();
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Matrix4f m = this.pose.method_23760().method_23761();
        int[] box = {x1 + (int) m.m30(), y1 + (int) m.m31(), x2 + (int) m.m30(), y2 + (int) m.m31()};
        int[] outer = this.scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]), Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        this.scissors.push(box);
        this.canvas.enableScissor(box[0], box[1], box[2], box[3]);
    }

    public void method_44380() {
        this.scissors.pop();
        int[] outer = this.scissors.peek();
        if (outer == null) {
            this.canvas.disableScissor();
        } else {
            this.canvas.enableScissor(outer[0], outer[1], outer[2], outer[3]);
        }
    }

    public record Drawn(String text, int x, int y, int width) {
    }
}
