/*
 * Shows the last benchmark result beside the auto-tune recommendation and offers three actions:
 * apply the recommendation, open the benchmark output folder, or go back. Both values are read
 * from the client runtime on every frame, and a no-result message is drawn instead when either is
 * missing. init lays out a centered panel and the buttons. render draws the background, then the
 * panel text, then the buttons from the screen's own list. Closing returns to the screen that
 * opened this one, and the game keeps running while it is shown.
 */
package com.lornevex.gpushift.client.gui;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BenchmarkRunResult;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GpuShiftAutoTuneResultScreen extends Screen {
    /**
     * Preferred sizes; init shrinks them to fit the screen but never below 360 by 270.
     */
    private static final int PREFERRED_PANEL_WIDTH = 520;
    private static final int PREFERRED_PANEL_HEIGHT = 300;
    private static final int BUTTON_HEIGHT = 20;

    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED_TEXT = 0xFFB7B7B7;
    private static final int GOLD = 0xFFFFD64A;
    private static final int GREEN = 0xFF8FE88F;
    private static final int PANEL = 0xFA080808;
    private static final int SECTION = 0xEA181818;
    private static final int BORDER_DARK = 0xFF050505;
    private static final int BORDER_LIGHT = 0xFF626262;

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Panel geometry, recomputed in init on each open and resize, then used by renderPanel.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Buttons drawn explicitly in render, because render does not call the superclass render.
     */
    private final List<Button> buttons = new ArrayList<>();

    public GpuShiftAutoTuneResultScreen(Screen parent) {
        super(Component.translatable(GpuShift.key("autotune.title")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on resize; clearing first keeps buttons from the previous layout out of
        // the list that render draws.
        this.buttons.clear();
        // Width is the preferred 520, capped at screen width minus 28 but at least 360: a 400-wide
        // screen gives 372, and a 300-wide one gives 360 with a left edge of -30. Height works the
        // same way with 300, minus 20 and 270, and the top stays at 10 or more.
        this.panelWidth = Math.max(360, Math.min(PREFERRED_PANEL_WIDTH, this.width - 28));
        this.panelHeight = Math.max(270, Math.min(PREFERRED_PANEL_HEIGHT, this.height - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = Math.max(10, (this.height - this.panelHeight) / 2);
        // Three equal buttons with 14 pixels of margin on each side and two 8-pixel gaps (28 + 16
        // = 44). For a 372-wide panel each button is 328 / 3 = 109 wide.
        int buttonWidth = (this.panelWidth - 44) / 3;
        int buttonY = this.panelTop + this.panelHeight - 36;
        int x = this.panelLeft + 14;
        // Captured once here, so Apply acts on whether a recommendation existed when the layout
        // was built, not when it is clicked.
        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();
        addButton(Button.builder(Component.translatable(GpuShift.key("autotune.apply")), button -> {
            if (recommendation != null) {
                runtime().applyAutoTuneRecommendation();
            }
            onClose();
        }).bounds(x, buttonY, buttonWidth, BUTTON_HEIGHT).build());
        addButton(Button.builder(Component.translatable(GpuShift.key("autotune.openReport")), button -> {
            // The folder is created first so there is something to open. A creation failure is
            // ignored, and opening is still attempted.
            try {
                Files.createDirectories(runtime().benchmarkOutputDirectory());
            } catch (IOException ignored) {
            }
            Util.getPlatform().openPath(runtime().benchmarkOutputDirectory());
        }).bounds(x + buttonWidth + 8, buttonY, buttonWidth, BUTTON_HEIGHT).build());
        addButton(Button.builder(Component.translatable(GpuShift.key("autotune.ignore")), button -> onClose())
                .bounds(x + (buttonWidth + 8) * 2, buttonY, buttonWidth, BUTTON_HEIGHT).build());
    }

    private void addButton(Button button) {
        this.buttons.add(this.addRenderableWidget(button));
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Panel before buttons, so the buttons are drawn on top of it.
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderPanel(guiGraphics);
        for (Button button : this.buttons) {
            button.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void renderPanel(GuiGraphics guiGraphics) {
        fillBordered(guiGraphics, this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, PANEL);
        // One-pixel highlight line just inside the top border.
        guiGraphics.fill(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3, this.panelTop + 4, 0xFF777777);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.panelTop + 14, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.translatable(GpuShift.key("autotune.subtitle")), this.width / 2, this.panelTop + 28, MUTED_TEXT);

        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        // Both values are needed; without either, only the no-result message is drawn and both
        // sections are skipped.
        if (recommendation == null || result == null) {
            guiGraphics.drawCenteredString(this.font, Component.translatable(GpuShift.key("autotune.noResult")), this.width / 2, this.panelTop + 92, MUTED_TEXT);
            return;
        }

        int contentLeft = this.panelLeft + 14;
        int contentWidth = this.panelWidth - 28;
        // The result section starts 50 pixels below the panel top, with five rows beginning 22
        // pixels in. Each drawLine returns the y of the next row, 14 pixels lower.
        int y = this.panelTop + 50;
        renderSection(guiGraphics, contentLeft, y, contentWidth, 98, Component.translatable(GpuShift.key("autotune.section.result")));
        int lineY = y + 22;
        // Milliseconds become whole seconds by integer division, so 12999 ms reads 12 sec.
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("benchmark.result.duration")), Component.literal(result.totalDurationMillis() / 1000L + " sec"));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("benchmark.result.offAvgFps")), Component.literal(format(result.offStats().averageFps())));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("benchmark.result.onAvgFps")), Component.literal(format(result.onStats().averageFps())));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("autotune.delta")), Component.literal(result.compactSummary()));
        drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("autotune.low1")), Component.literal(String.format(Locale.ROOT, "OFF %.0f / ON %.0f", result.offStats().onePercentLowFps(), result.onStats().onePercentLowFps())));

        // The second section begins 10 pixels after the 98-pixel first one. After three rows,
        // lineY is 64 below its top; the reason text then wraps onto at most two 12-pixel lines,
        // and the shader-safe note sits 28 below lineY.
        y += 108;
        renderSection(guiGraphics, contentLeft, y, contentWidth, 96, Component.translatable(GpuShift.key("autotune.section.recommendation")));
        lineY = y + 22;
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("autotune.recommended")), Component.literal(recommendedSummary(recommendation)));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("configuration.shaderAssistEnabled")), Component.translatable(GpuShift.key(recommendation.shaderAssistEnabled() ? "config.on" : "config.off")));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16, Component.translatable(GpuShift.key("autotune.confidence")), Component.translatable(confidenceKey(recommendation)));
        drawWrapped(guiGraphics, Component.translatable(recommendation.reasonTranslationKey()), contentLeft + 8, lineY + 2, contentWidth - 16, 2, GREEN);
        if (recommendation.shaderSafeMode()) {
            guiGraphics.drawString(this.font, Component.translatable(GpuShift.key("autotune.shaderSafe")), contentLeft + 8, lineY + 28, GOLD, false);
        }
    }

    private void renderSection(GuiGraphics guiGraphics, int x, int y, int width, int height, Component title) {
        fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
        guiGraphics.drawString(this.font, title, x + 6, y + 5, GOLD, false);
    }

    /**
     * The label gets the left half of the width minus 8 pixels of gap, and the value starts at the
     * midpoint. For width 476 the label is clipped to 230 pixels and the value starts 238 to the
     * right.
     */
    private int drawLine(GuiGraphics guiGraphics, int x, int y, int width, Component label, Component value) {
        guiGraphics.drawString(this.font, fitToWidth(label, width / 2 - 8), x, y, MUTED_TEXT, false);
        guiGraphics.drawString(this.font, fitToWidth(value, width / 2), x + width / 2, y, TEXT, false);
        return y + 14;
    }

    /**
     * Splits the plain string into at most maxLines lines of the given pixel width, dropping
     * leading spaces at each break. If text is still left after the last allowed line, that line
     * is shortened to make room for "..." and the ellipsis is appended. Only the component's
     * string is drawn, so its styling is not kept.
     */
    private void drawWrapped(GuiGraphics guiGraphics, Component text, int x, int y, int width, int maxLines, int color) {
        String remaining = text.getString();
        for (int line = 0; line < maxLines && !remaining.isBlank(); line++) {
            String part = this.font.plainSubstrByWidth(remaining, width);
            // Stops when not even one character fits, instead of drawing empty lines.
            if (part.isBlank()) {
                return;
            }
            remaining = remaining.substring(part.length()).stripLeading();
            if (line == maxLines - 1 && !remaining.isBlank()) {
                String suffix = "...";
                int suffixWidth = this.font.width(suffix);
                part = this.font.plainSubstrByWidth(part, Math.max(0, width - suffixWidth)) + suffix;
            }
            guiGraphics.drawString(this.font, part, x, y + line * 12, color, false);
        }
    }

    /**
     * Returns the component unchanged when it fits. Otherwise it returns a plain literal clipped
     * so the text plus "..." fits in maxWidth; this drops the original styling, and a width below
     * the ellipsis width leaves only "...".
     */
    private Component fitToWidth(Component text, int maxWidth) {
        String value = text.getString();
        if (this.font.width(value) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        String clipped = this.font.plainSubstrByWidth(value, Math.max(0, maxWidth - suffixWidth));
        return Component.literal(clipped + suffix);
    }

    /**
     * Three nested fills, each inset by one pixel: the dark outer edge, the light inner edge, then
     * the body color, giving a two-pixel border.
     */
    private static void fillBordered(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        guiGraphics.fill(x1, y1, x2, y2, BORDER_DARK);
        guiGraphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        guiGraphics.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    /**
     * A disabled recommendation reads "GpuShift OFF". Otherwise the profile's text is followed by
     * the particle budget as a percent and the cull distance: a scale of 0.75 and a distance of 48
     * end in "| 75% | 48m".
     */
    private static String recommendedSummary(AutoTuneRecommendation recommendation) {
        if (!recommendation.enabled()) {
            return "GpuShift OFF";
        }
        return String.format(
                Locale.ROOT,
                "%s | %.0f%% | %dm",
                recommendation.profile(),
                recommendation.particleBudgetScale() * 100.0D,
                recommendation.entityCullDistance()
        );
    }

    /**
     * Builds the translation key from the confidence constant's name in lower case, so each
     * constant needs a matching autotune.confidence entry.
     */
    private static String confidenceKey(AutoTuneRecommendation recommendation) {
        return GpuShift.key("autotune.confidence." + recommendation.confidence().name().toLowerCase(Locale.ROOT));
    }

    /**
     * Rounds to a whole number with no decimals, so 59.6 becomes 60.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static GpuShiftClientRuntime runtime() {
        return GpuShiftClientRuntime.INSTANCE;
    }
}
