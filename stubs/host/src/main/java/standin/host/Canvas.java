// Stand-in host core: the Java2D image the worlds' GuiGraphics draw into, in GUI-scaled coordinates, with a monospace font.
package standin.host;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;

public final class Canvas {
    /** GUI units a character advances. */
    public static final int CHAR_WIDTH = 6;
    /** GUI units from one line to the next. */
    public static final int LINE_HEIGHT = 9;

    private final BufferedImage image;
    private final Graphics2D g;
    private final double guiScale;
    private final Deque<AffineTransform> poses = new ArrayDeque<>();
    private final List<String> strings = new ArrayList<>();

    public Canvas(int width, int height, double guiScale) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.guiScale = guiScale;
        this.g = this.image.createGraphics();
        this.g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 8));
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        this.beginFrame();
    }

    /** Clears the image and the strings drawn; the host calls it before each frame. */
    public void beginFrame() {
        this.g.setTransform(new AffineTransform());
        this.g.setClip(null);
        this.g.setBackground(Color.BLACK);
        this.g.clearRect(0, 0, this.image.getWidth(), this.image.getHeight());
        this.g.scale(this.guiScale, this.guiScale);
        this.poses.clear();
        this.strings.clear();
    }

    public int width() {
        return this.image.getWidth();
    }

    public int height() {
        return this.image.getHeight();
    }

    public int guiWidth() {
        return (int) Math.ceil(this.image.getWidth() / this.guiScale);
    }

    public int guiHeight() {
        return (int) Math.ceil(this.image.getHeight() / this.guiScale);
    }

    public BufferedImage image() {
        return this.image;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        this.g.setColor(new Color(argb, true));
        this.g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A one-unit frame just inside the rectangle x0,y0 - x1,y1. */
    public void outline(int x0, int y0, int x1, int y1, int argb) {
        this.fill(x0, y0, x1, y0 + 1, argb);
        this.fill(x0, y1 - 1, x1, y1, argb);
        this.fill(x0, y0 + 1, x0 + 1, y1 - 1, argb);
        this.fill(x1 - 1, y0 + 1, x1, y1 - 1, argb);
    }

    /** Draws text with its top-left at x,y; returns the x where it ends. */
    public int drawString(String text, int x, int y, int argb, boolean shadow) {
        this.strings.add(text);
        if ((argb & 0xFC000000) == 0) {
            argb |= 0xFF000000;
        }
        if (shadow) {
            this.glyphs(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        }
        this.glyphs(text, x, y, argb);
        return x + this.textWidth(text) + (shadow ? 1 : 0);
    }

    private void glyphs(String text, int x, int y, int argb) {
        this.g.setColor(new Color(argb, true));
        int[] cps = text.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) {
            this.g.drawString(new String(cps, i, 1), x + i * CHAR_WIDTH, y + 7);
        }
    }

    /** Width in GUI units. */
    public int textWidth(String text) {
        // Every code point counts as six units here, whereas Minecraft's font gives each glyph its
        // own advance.
        return (int) text.codePoints().count() * CHAR_WIDTH;
    }

    public int lineHeight() {
        return LINE_HEIGHT;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        this.g.setClip(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void disableScissor() {
        this.g.setClip(null);
    }

    public void push() {
        this.poses.push(this.g.getTransform());
    }

    public void pop() {
        this.g.setTransform(this.poses.pop());
    }

    public void translate(double dx, double dy) {
        this.g.translate(dx, dy);
    }

    /** The strings drawn since the frame began, in drawing order. */
    public List<String> strings() {
        return List.copyOf(this.strings);
    }

    public void screenshot(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(this.image, "png", file.toFile());
    }
}
