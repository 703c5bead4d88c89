/*
 * Builds a centered panel with three titled sections and a help strip whose text follows the
 * button under the mouse. method_25426 computes the layout fields and registers four buttons, each
 * stored with its help text in the buttons list. method_25394 draws the background, the panel,
 * those buttons and then the help strip, using the same fields. method_25419, method_25432 and the
 * auto-tune and full-settings buttons all call markShown, which writes to settings at most once
 * per screen instance.
 */
package com.lornevex.gpushift.fabricuniversal.client.gui;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftKeyMappings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GpuShiftQuickSetupScreen extends class_437 {
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 300;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HELP_HEIGHT = 24;

    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED_TEXT = 0xFFB7B7B7;
    private static final int GOLD = 0xFFFFD64A;
    private static final int PANEL = 0xEE101010;
    private static final int SECTION = 0xD01B1B1B;
    private static final int BORDER_DARK = 0xFF050505;
    private static final int BORDER_LIGHT = 0xFF626262;

    /**
     * Filled in method_25426 in insertion order; it is cleared first so a repeated method_25426
     * call does not add duplicates.
     */
    private final List<HelpButton> buttons = new ArrayList<>();
    /**
     * Set by the first markShown call so that later calls skip the settings write.
     */
    private boolean markedShown;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentWidth;
    private int helpY;

    public GpuShiftQuickSetupScreen() {
        super(class_2561.method_43471(GpuShift.key("quickSetup.title")));
    }

    @Override
    protected void method_25426() {
        buttons.clear();
        // Clamps field_22789 - 28 to 320..420: 500 gives 420 and 380 gives 352, while 300 gives
        // 320 and a panelLeft of -10.
        panelWidth = Math.max(320, Math.min(PANEL_WIDTH, field_22789 - 28));
        panelHeight = PANEL_HEIGHT;
        panelLeft = (field_22789 - panelWidth) / 2;
        // Any field_22790 below 320 pins panelTop at 10 instead of the centered value; panelHeight
        // is always 300.
        panelTop = Math.max(10, (field_22790 - panelHeight) / 2);
        contentLeft = panelLeft + 12;
        contentWidth = panelWidth - 24;
        // Places the help strip 8 pixels above the panel bottom, at panelTop + 300 - 24 - 8 =
        // panelTop + 268.
        helpY = panelTop + panelHeight - HELP_HEIGHT - 8;

        // With contentWidth 396 each button is 184 wide; left buttons start 8 in, right ones 204
        // in, leaving 12 between them and 8 at the right.
        int rowButtonWidth = (contentWidth - 28) / 2;
        // These offsets must match primaryY and controlY in renderPanel; each button sits 26 below
        // its section top and ends 46 below it, inside the 58-pixel section.
        int primaryY = panelTop + 144;
        int controlY = panelTop + 210;

        // After toggling, the label is read again from settings so that it shows the new state.
        addButton(class_4185.method_46430(toggleOverlayLabel(), button -> {
            GpuShiftClientServices.settings().toggleOverlay();
            button.method_25355(toggleOverlayLabel());
        }).method_46434(contentLeft + 8, primaryY + 26, rowButtonWidth, BUTTON_HEIGHT).method_46431(),
                class_2561.method_43471(GpuShift.key("quickSetup.help.overlay")));

        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("quickSetup.autoTune")), button -> {
            // markShown runs first; the screen is set to null only when startAutoTune returns true
            // and field_22787 is present, so otherwise this screen stays open.
            markShown();
            if (GpuShiftClientRuntime.INSTANCE.startAutoTune() && field_22787 != null) {
                field_22787.method_1507(null);
            }
        }).method_46434(contentLeft + 20 + rowButtonWidth, primaryY + 26, rowButtonWidth, BUTTON_HEIGHT).method_46431(),
                class_2561.method_43471(GpuShift.key("quickSetup.help.calibration")));

        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("quickSetup.fullSettings")), button -> {
            markShown();
            GpuShiftClientRuntime.INSTANCE.openConfigScreen(this);
        }).method_46434(contentLeft + 8, controlY + 26, rowButtonWidth, BUTTON_HEIGHT).method_46431(),
                class_2561.method_43471(GpuShift.key("quickSetup.help.fullSettings")));

        // Uses the same method_25419 path as any other close, so the shown flag is recorded here
        // too.
        addButton(class_4185.method_46430(class_2561.method_43471(GpuShift.key("quickSetup.done")), button -> method_25419())
                .method_46434(contentLeft + 20 + rowButtonWidth, controlY + 26, rowButtonWidth, BUTTON_HEIGHT).method_46431(),
                class_2561.method_43471(GpuShift.key("quickSetup.help.done")));
    }

    private void addButton(class_4185 button, class_2561 help) {
        // Keeps the object that method_37063 returns, so drawing and hit tests use the registered
        // buttons.
        buttons.add(new HelpButton(method_37063(button), help));
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Later calls draw over earlier ones, so the help strip comes last and the buttons come
        // after the panel.
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        renderPanel(guiGraphics);
        for (HelpButton button : buttons) {
            button.button().method_25394(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderHelp(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void method_25419() {
        // markShown runs even when field_22787 is null.
        markShown();
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    @Override
    public void method_25432() {
        // A markShown call from an earlier path leaves this one with nothing to write.
        markShown();
    }

    private void renderPanel(class_332 guiGraphics) {
        fillBordered(guiGraphics, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL);
        // A 1-pixel-high strip inset 3 pixels from the panel's sides, drawn over the panel fill.
        guiGraphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 4, 0xFF777777);

        guiGraphics.method_27534(field_22793, field_22785, field_22789 / 2, panelTop + 14, 0xFFFFFFFF);
        guiGraphics.method_27534(field_22793,
                class_2561.method_43471(GpuShift.key("quickSetup.intro")),
                field_22789 / 2, panelTop + 30, MUTED_TEXT);

        // The key section ends at panelTop + 128; the primary section (144..202) and control
        // section (210..268) end where the help strip begins.
        int keysY = panelTop + 52;
        renderSection(guiGraphics, contentLeft, keysY, contentWidth, 76,
                class_2561.method_43471(GpuShift.key("quickSetup.section.keys")));
        // The gold column shows the mapping's own string, and the value column shows the
        // translated text formatted with that mapping.
        drawValueLine(guiGraphics, contentLeft + 8, keysY + 24,
                class_2561.method_43470(GpuShiftKeyMappings.TOGGLE_OVERLAY.method_16007().getString()),
                class_2561.method_43469(GpuShift.key("quickSetup.overlayKey"), GpuShiftKeyMappings.TOGGLE_OVERLAY.method_16007()));
        drawValueLine(guiGraphics, contentLeft + 8, keysY + 42,
                class_2561.method_43470(GpuShiftKeyMappings.OPEN_SETTINGS.method_16007().getString()),
                class_2561.method_43469(GpuShift.key("quickSetup.settingsKey"), GpuShiftKeyMappings.OPEN_SETTINGS.method_16007()));

        int primaryY = panelTop + 144;
        renderSection(guiGraphics, contentLeft, primaryY, contentWidth, 58,
                class_2561.method_43471(GpuShift.key("quickSetup.section.primary")));

        int controlY = panelTop + 210;
        renderSection(guiGraphics, contentLeft, controlY, contentWidth, 58,
                class_2561.method_43471(GpuShift.key("quickSetup.section.control")));
    }

    private void renderSection(class_332 guiGraphics, int x, int y, int width, int height, class_2561 title) {
        fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
        guiGraphics.method_51439(field_22793, title, x + 6, y + 5, GOLD, false);
    }

    private void drawValueLine(class_332 guiGraphics, int x, int y, class_2561 label, class_2561 value) {
        guiGraphics.method_51439(field_22793, label, x, y, GOLD, false);
        // With x = contentLeft + 8, the value starts at contentLeft + 86 and its clip width ends
        // it at contentLeft + contentWidth.
        guiGraphics.method_51439(field_22793, fitToWidth(value, contentWidth - 86), x + 78, y, TEXT, false);
    }

    private void renderHelp(class_332 guiGraphics, int mouseX, int mouseY) {
        // The default text stays unless a button's method_25405 check passes for the mouse
        // position; the first match in list order wins.
        class_2561 help = class_2561.method_43471(GpuShift.key("quickSetup.help.default"));
        for (HelpButton button : buttons) {
            if (button.button().method_25405(mouseX, mouseY)) {
                help = button.help();
                break;
            }
        }

        int x1 = contentLeft;
        int x2 = contentLeft + contentWidth;
        fillBordered(guiGraphics, x1, helpY, x2, helpY + HELP_HEIGHT, 0xD0161616);
        guiGraphics.method_25294(x1 + 8, helpY + 6, x1 + 18, helpY + 18, 0xFF2577A8);
        guiGraphics.method_27534(field_22793, class_2561.method_43470("i"), x1 + 13, helpY + 7, 0xFFFFFFFF);
        // The text starts at x1 + 26, and its clip width keeps it 10 pixels short of x2.
        guiGraphics.method_51439(field_22793, fitToWidth(help, x2 - x1 - 36), x1 + 26, helpY + 8, 0xFFE8E8E8, false);
    }

    /**
     * Returns the input unchanged when method_1727 of its string fits maxWidth; otherwise it
     * builds a new literal from the string cut by method_27523, followed by "...".
     */
    private class_2561 fitToWidth(class_2561 text, int maxWidth) {
        String value = text.getString();
        if (field_22793.method_1727(value) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = field_22793.method_1727(suffix);
        // Math.max keeps the cut width from going negative when maxWidth is smaller than the width
        // of "...".
        String clipped = field_22793.method_27523(value, Math.max(0, maxWidth - suffixWidth));
        return class_2561.method_43470(clipped + suffix);
    }

    private void markShown() {
        if (!markedShown) {
            markedShown = true;
            GpuShiftClientServices.settings().markQuickSetupShown();
        }
    }

    /**
     * Makes three nested method_25294 calls, each inset one pixel more: BORDER_DARK on the full
     * box, BORDER_LIGHT one pixel in, then the given color two pixels in.
     */
    private static void fillBordered(class_332 guiGraphics, int x1, int y1, int x2, int y2, int color) {
        guiGraphics.method_25294(x1, y1, x2, y2, BORDER_DARK);
        guiGraphics.method_25294(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        guiGraphics.method_25294(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    /**
     * Reads a fresh settings snapshot on each call, so a call made after toggleOverlay returns the
     * other key.
     */
    private static class_2561 toggleOverlayLabel() {
        return class_2561.method_43471(GpuShiftClientServices.settings().snapshot().overlayEnabled()
                ? GpuShift.key("quickSetup.overlayOn")
                : GpuShift.key("quickSetup.overlayOff"));
    }

    /**
     * Pairs a registered button with the text renderHelp shows while that button's method_25405
     * check passes.
     */
    private record HelpButton(class_4185 button, class_2561 help) {
    }
}
