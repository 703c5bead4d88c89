/*
 * Screen that shows the outcome of an auto-tune run: benchmark FPS figures, the recommended
 * settings, and buttons to apply them, open the report folder or go back. method_25426 computes
 * the panel geometry into fields and creates the buttons; renderPanel uses those fields and reads
 * the latest recommendation and benchmark result from the client runtime each frame. The buttons
 * are kept in their own list and drawn after the panel so they appear on top of it.
 */
package com.lornevex.gpushift.fabricuniversal.client.gui;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.core.AutoTuneRecommendation;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkRunResult;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GpuShiftAutoTuneResultScreen extends class_437 {
    private static final int PREFERRED_PANEL_WIDTH = 520;
    private static final int PREFERRED_PANEL_HEIGHT = 300;
    private static final int BUTTON_HEIGHT = 20;
    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED_TEXT = 0xFFB7B7B7;
    /**
     * Gold text colour written as a negative int; it has the same 0xFF alpha byte as the other
     * colours.
     */
    private static final int GOLD = -10678;
    private static final int GREEN = 0xFF8FE88F;
    private static final int PANEL = 0xFA080808;
    private static final int SECTION = 0xEA181818;
    private static final int BORDER_DARK = 0xFF050505;
    private static final int BORDER_LIGHT = 0xFF626262;

    /**
     * Screen restored when this one closes.
     */
    private final class_437 parent;

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    private final List<class_4185> buttons = new ArrayList<>();

    public GpuShiftAutoTuneResultScreen(class_437 parent) {
        super(class_2561.method_43471(GpuShift.key("autotune.title")));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Init can run again, for example when the window is resized, so the list is cleared
        // first; otherwise it would keep buttons from earlier passes.
        this.buttons.clear();

        // Preferred 520 wide, shrunk to fit the window with a 14-pixel margin on each side but
        // never below 360. With a 400-wide window: min(520, 372) = 372; with 300: max(360, 272) =
        // 360, wider than the window.
        this.panelWidth = Math.max(360, Math.min(PREFERRED_PANEL_WIDTH, this.field_22789 - 28));
        // Height uses the same clamp, between 270 and 300 with a 10-pixel margin on each side.
        this.panelHeight = Math.max(270, Math.min(PREFERRED_PANEL_HEIGHT, this.field_22790 - 20));
        this.panelLeft = (this.field_22789 - this.panelWidth) / 2;
        // Top is kept at least 10 pixels down even when the clamped panel is taller than the
        // window.
        this.panelTop = Math.max(10, (this.field_22790 - this.panelHeight) / 2);

        // Three buttons share the inner width: 14 padding on each side plus two 8-pixel gaps makes
        // 44. For a 520 panel: (520 - 44) / 3 = 158.
        int buttonWidth = (this.panelWidth - 44) / 3;
        int buttonY = this.panelTop + this.panelHeight - 36;
        int x = this.panelLeft + 14;

        // Read once here; the apply button checks this captured value, so a recommendation that
        // appears after init is not applied until the screen is initialised again. The runtime
        // call itself applies whatever the runtime holds at click time.
        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();

        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("autotune.apply")), button -> {
            if (recommendation != null) {
                runtime().applyAutoTuneRecommendation();
            }
            // Closes the screen whether or not anything was applied.
            method_25419();
        }).method_46434(x, buttonY, buttonWidth, BUTTON_HEIGHT).method_46431());

        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("autotune.openReport")), button -> {
            try {
                // Creates the folder first so there is something to open; a failure is ignored and
                // the open is still attempted.
                Files.createDirectories(runtime().benchmarkOutputDirectory());
            } catch (IOException ignored) {
            }
            class_156.method_668().method_60932(runtime().benchmarkOutputDirectory());
        }).method_46434(x + buttonWidth + 8, buttonY, buttonWidth, BUTTON_HEIGHT).method_46431());

        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("autotune.ignore")), button -> method_25419())
                .method_46434(x + (buttonWidth + 8) * 2, buttonY, buttonWidth, BUTTON_HEIGHT).method_46431());
    }

    private void addButton(class_4185 button) {
        // Registers the button with the screen through method_37063 and keeps the returned widget
        // so method_25394 can draw it after the panel.
        this.buttons.add(this.method_37063(button));
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background first, then the panel, then the buttons, so the buttons are
        // not covered by the panel fill.
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        renderPanel(guiGraphics);

        for (class_4185 button : this.buttons) {
            button.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void method_25419() {
        // If no client reference has been set, closing does nothing and the screen stays open.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void renderPanel(class_332 guiGraphics) {
        fillBordered(guiGraphics, this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, PANEL);
        // One-pixel-tall highlight strip inset 3 pixels from the panel's top edge.
        guiGraphics.method_25294(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3, this.panelTop + 4, 0xFF777777);

        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.panelTop + 14, 0xFFFFFFFF);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471(GpuShift.key("autotune.subtitle")), this.field_22789 / 2, this.panelTop + 28, MUTED_TEXT);

        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();
        BenchmarkRunResult result = runtime().benchmark().lastResult();

        // Both values are needed; if either is missing only the placeholder message is drawn and
        // both sections are skipped.
        if (recommendation == null || result == null) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471(GpuShift.key("autotune.noResult")), this.field_22789 / 2, this.panelTop + 92, MUTED_TEXT);
            return;
        }

        int contentLeft = this.panelLeft + 14;
        int contentWidth = this.panelWidth - 28;
        int y = this.panelTop + 50;
        // The 98-pixel section holds a title plus five rows, starting 22 below its top at 14-pixel
        // spacing (22 + 5 × 14 = 92).
        renderSection(guiGraphics, contentLeft, y, contentWidth, 98, class_2561.method_43471(GpuShift.key("autotune.section.result")));

        int lineY = y + 22;
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("benchmark.result.duration")),
                class_2561.method_43470((result.totalDurationMillis() / 1000L) + " sec"));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("benchmark.result.offAvgFps")),
                class_2561.method_43470(format(result.offStats().averageFps())));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("benchmark.result.onAvgFps")),
                class_2561.method_43470(format(result.onStats().averageFps())));
        lineY = drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("autotune.delta")),
                class_2561.method_43470(result.compactSummary()));
        drawLine(guiGraphics, contentLeft + 8, lineY, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("autotune.low1")),
                class_2561.method_43470(String.format(Locale.ROOT, "OFF %.0f / ON %.0f",
                        result.offStats().onePercentLowFps(),
                        result.onStats().onePercentLowFps())));

        // 108 = the first section's 98-pixel height plus a 10-pixel gap.
        y += 108;
        renderSection(guiGraphics, contentLeft, y, contentWidth, 96, class_2561.method_43471(GpuShift.key("autotune.section.recommendation")));
        y += 22;
        y = drawLine(guiGraphics, contentLeft + 8, y, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("autotune.recommended")),
                class_2561.method_43470(recommendedSummary(recommendation)));
        y = drawLine(guiGraphics, contentLeft + 8, y, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("configuration.shaderAssistEnabled")),
                class_2561.method_43471(GpuShift.key(recommendation.shaderAssistEnabled() ? "config.on" : "config.off")));
        y = drawLine(guiGraphics, contentLeft + 8, y, contentWidth - 16,
                class_2561.method_43471(GpuShift.key("autotune.confidence")),
                class_2561.method_43471(confidenceKey(recommendation)));
        // The reason text is wrapped to at most two 12-pixel lines just below the last row; the
        // shader-safe notice is placed beneath those two lines.
        drawWrapped(guiGraphics, class_2561.method_43471(recommendation.reasonTranslationKey()), contentLeft + 8, y + 2, contentWidth - 16, 2, GREEN);
        if (recommendation.shaderSafeMode()) {
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471(GpuShift.key("autotune.shaderSafe")), contentLeft + 8, y + 28, GOLD, false);
        }
    }

    private void renderSection(class_332 guiGraphics, int x, int y, int width, int height, class_2561 title) {
        fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
        guiGraphics.method_51439(this.field_22793, title, x + 6, y + 5, GOLD, false);
    }

    private int drawLine(class_332 guiGraphics, int x, int y, int width, class_2561 label, class_2561 value) {
        // The label gets the left half minus an 8-pixel gap and the value gets the right half,
        // each clipped with an ellipsis; the return value is the y for the next row.
        guiGraphics.method_51439(this.field_22793, fitToWidth(label, width / 2 - 8), x, y, MUTED_TEXT, false);
        guiGraphics.method_51439(this.field_22793, fitToWidth(value, width / 2), x + width / 2, y, TEXT, false);
        return y + 14;
    }

    private void drawWrapped(class_332 guiGraphics, class_2561 text, int x, int y, int width, int maxLines, int color) {
        String remaining = text.getString();
        // Stops after maxLines lines or once all text is used.
        for (int line = 0; line < maxLines && !remaining.isBlank(); line++) {
            String part = this.field_22793.method_27523(remaining, width);
            // If not even one character fits in the width, stop, because the loop would otherwise
            // make no progress.
            if (part.isBlank()) {
                return;
            }
            // Drops the characters just drawn and any leading whitespace so the next line does not
            // start with a space.
            remaining = remaining.substring(part.length()).stripLeading();
            // On the last allowed line with text still left over, the line is cut shorter so "..."
            // fits within the width.
            if (line == maxLines - 1 && !remaining.isBlank()) {
                String suffix = "...";
                int suffixWidth = this.field_22793.method_1727(suffix);
                part = this.field_22793.method_27523(part, Math.max(0, width - suffixWidth)) + suffix;
            }
            guiGraphics.method_51433(this.field_22793, part, x, y + line * 12, color, false);
        }
    }

    private class_2561 fitToWidth(class_2561 text, int maxWidth) {
        String value = text.getString();
        // Text that fits is returned as is, keeping its styling; clipped text becomes a new
        // literal made from the plain string plus "...".
        if (this.field_22793.method_1727(value) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = this.field_22793.method_1727(suffix);
        String clipped = this.field_22793.method_27523(value, Math.max(0, maxWidth - suffixWidth));
        return class_2561.method_43470(clipped + suffix);
    }

    private static void fillBordered(class_332 guiGraphics, int x1, int y1, int x2, int y2, int color) {
        // Three nested fills: a 1-pixel dark outer edge, a 1-pixel light inner edge, then the body
        // colour.
        guiGraphics.method_25294(x1, y1, x2, y2, BORDER_DARK);
        guiGraphics.method_25294(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        guiGraphics.method_25294(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    private static String recommendedSummary(AutoTuneRecommendation recommendation) {
        // A disabled recommendation shows just this text, regardless of its profile, scale or
        // distance.
        if (!recommendation.enabled()) {
            return "GpuShift OFF";
        }
        // Example: a scale of 0.75 and a distance of 48 give "<profile> | 75% | 48m", with the
        // profile printed through its string form.
        return String.format(Locale.ROOT, "%s | %.0f%% | %dm",
                recommendation.profile(),
                recommendation.particleBudgetScale() * 100.0,
                recommendation.entityCullDistance());
    }

    private static String confidenceKey(AutoTuneRecommendation recommendation) {
        // Builds the key from the enum constant name in lower case; a constant HIGH would give the
        // key for "autotune.confidence.high".
        return GpuShift.key("autotune.confidence." + recommendation.confidence().name().toLowerCase(Locale.ROOT));
    }

    private static String format(double value) {
        // Rounds to a whole number using the root locale, so 59.6 prints as "60" on every system
        // locale.
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static GpuShiftClientRuntime runtime() {
        return GpuShiftClientRuntime.INSTANCE;
    }
}
