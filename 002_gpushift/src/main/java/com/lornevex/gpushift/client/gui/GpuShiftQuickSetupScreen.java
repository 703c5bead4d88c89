/*
 * Shows a quick setup panel. init lays out four buttons on a centered panel and pairs each with a
 * help text. render draws the panel, its sections, the buttons and a help bar whose text follows
 * the hovered button. Closing the screen, starting auto tune, opening the full settings or being
 * replaced all go through markShown, which records in the shared settings that the screen was
 * seen, at most once per instance. The layout fields are computed in init and read by the render
 * helpers, so init must run before any render call.
 */
package com.lornevex.gpushift.client.gui;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.client.GpuShiftKeyMappings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GpuShiftQuickSetupScreen extends Screen {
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
     * Each button paired with its hover help, in the order added. render draws buttons only from
     * this list, and renderHelp shows the help of the first one under the cursor.
     */
    private final List<HelpButton> buttons = new ArrayList<HelpButton>();

    /**
     * Guards markShown so the settings are told only once per screen instance, even though
     * onClose, removed and two button actions all call it.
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
        super(Component.translatable(GpuShift.key("quickSetup.title")));
    }

    @Override
    protected void init() {
        // init can run again on the same instance, so the old pairs must go; otherwise help
        // lookups and drawing would still see stale buttons.
        buttons.clear();

        // Width is clamped to 320..420 and leaves 14 pixels on each side when there is room. For
        // example, a 380-wide window gives min(420, 352) = 352. Any window narrower than 348 keeps
        // the panel at 320.
        panelWidth = Math.max(320, Math.min(PANEL_WIDTH, this.width - 28));
        panelHeight = PANEL_HEIGHT;
        panelLeft = (this.width - panelWidth) / 2;
        // Centered vertically but never closer than 10 pixels to the top. The height is fixed at
        // 300, so the panel extends past the bottom of windows shorter than 320.
        panelTop = Math.max(10, (this.height - panelHeight) / 2);
        contentLeft = panelLeft + 12;
        contentWidth = panelWidth - 24;
        // The help bar sits 8 pixels above the panel's bottom edge: with panelTop 10, helpY = 10 +
        // 300 - 24 - 8 = 278.
        helpY = panelTop + panelHeight - HELP_HEIGHT - 8;

        // Two columns share a 28-pixel budget for margins and the gap. At contentWidth 396 each
        // button is 184 wide: the left one spans contentLeft+8..192, the right one
        // contentLeft+204..388, leaving a 12-pixel gap and an 8-pixel right margin.
        int buttonWidth = (contentWidth - 28) / 2;
        // These offsets must match the ones renderPanel uses, or the buttons drift out of their
        // section boxes. Buttons sit 26 pixels below each section top, under the section title.
        int row1Y = panelTop + 144;
        int row2Y = panelTop + 210;

        // The label is read again after toggling so the button text follows the new overlay state.
        addButton(Button.builder(toggleOverlayLabel(), button -> {
                    GpuShiftClientServices.settings().toggleOverlay();
                    button.setMessage(toggleOverlayLabel());
                }).bounds(contentLeft + 8, row1Y + 26, buttonWidth, BUTTON_HEIGHT).build(),
                Component.translatable(GpuShift.key("quickSetup.help.overlay")));

        addButton(Button.builder(Component.translatable(GpuShift.key("quickSetup.autoTune")), button -> {
                    markShown();
                    // markShown runs first, so the flag is recorded whether or not tuning starts.
                    // The screen closes only when startAutoTune reports success.
                    if (GpuShiftClientRuntime.INSTANCE.startAutoTune() && this.minecraft != null) {
                        this.minecraft.setScreen(null);
                    }
                }).bounds(contentLeft + 20 + buttonWidth, row1Y + 26, buttonWidth, BUTTON_HEIGHT).build(),
                Component.translatable(GpuShift.key("quickSetup.help.calibration")));

        addButton(Button.builder(Component.translatable(GpuShift.key("quickSetup.fullSettings")), button -> {
                    markShown();
                    // markShown comes first because the config screen takes over from this one.
                    GpuShiftClientRuntime.INSTANCE.openConfigScreen(this);
                }).bounds(contentLeft + 8, row2Y + 26, buttonWidth, BUTTON_HEIGHT).build(),
                Component.translatable(GpuShift.key("quickSetup.help.fullSettings")));

        addButton(Button.builder(Component.translatable(GpuShift.key("quickSetup.done")), button -> onClose())
                        .bounds(contentLeft + 20 + buttonWidth, row2Y + 26, buttonWidth, BUTTON_HEIGHT).build(),
                Component.translatable(GpuShift.key("quickSetup.help.done")));
    }

    /**
     * addRenderableWidget registers the button for input and returns it, so the same instance is
     * stored next to its help.
     */
    private void addButton(Button button, Component help) {
        buttons.add(new HelpButton(addRenderableWidget(button), help));
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Does not call super.render, so buttons are drawn only by the loop below. They are drawn
     * after the panel so they appear on top, and the help bar comes last.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderPanel(guiGraphics);
        for (HelpButton button : buttons) {
            button.button().render(guiGraphics, mouseX, mouseY, partialTick);
        }
        renderHelp(guiGraphics, mouseX, mouseY);
    }

    /**
     * Records the flag before leaving. The null check skips the screen change when no client is
     * attached.
     */
    @Override
    public void onClose() {
        markShown();
        if (this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    @Override
    public void removed() {
        // Being replaced by another screen also counts as shown.
        markShown();
    }

    private void renderPanel(GuiGraphics guiGraphics) {
        fillBordered(guiGraphics, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL);
        // A one-pixel highlight line just inside the top border.
        guiGraphics.fill(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 4, 0xFF777777);
        guiGraphics.drawCenteredString(font, this.title, this.width / 2, panelTop + 14, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(font, Component.translatable(GpuShift.key("quickSetup.intro")), this.width / 2,
                panelTop + 30, MUTED_TEXT);

        // The key section spans 52..128 below the panel top, ending before the first button row at
        // 144.
        int sectionY = panelTop + 52;
        renderSection(guiGraphics, contentLeft, sectionY, contentWidth, 76,
                Component.translatable(GpuShift.key("quickSetup.section.keys")));
        // The label is the bound key's name as plain text. The value is a translated sentence that
        // includes the key, clipped to fit.
        drawValueLine(guiGraphics, contentLeft + 8, sectionY + 24,
                Component.literal(GpuShiftKeyMappings.TOGGLE_OVERLAY.getTranslatedKeyMessage().getString()),
                Component.translatable(GpuShift.key("quickSetup.overlayKey"), GpuShiftKeyMappings.TOGGLE_OVERLAY.getTranslatedKeyMessage()));
        drawValueLine(guiGraphics, contentLeft + 8, sectionY + 42,
                Component.literal(GpuShiftKeyMappings.OPEN_SETTINGS.getTranslatedKeyMessage().getString()),
                Component.translatable(GpuShift.key("quickSetup.settingsKey"), GpuShiftKeyMappings.OPEN_SETTINGS.getTranslatedKeyMessage()));

        // Must match row1Y and row2Y in init. Each section is 58 high, so row 1 covers 144..202
        // and row 2 covers 210..268, where the help bar begins.
        int row1Y = panelTop + 144;
        renderSection(guiGraphics, contentLeft, row1Y, contentWidth, BUTTON_HEIGHT + 38,
                Component.translatable(GpuShift.key("quickSetup.section.primary")));

        int row2Y = panelTop + 210;
        renderSection(guiGraphics, contentLeft, row2Y, contentWidth, BUTTON_HEIGHT + 38,
                Component.translatable(GpuShift.key("quickSetup.section.control")));
    }

    private void renderSection(GuiGraphics guiGraphics, int x, int y, int width, int height, Component title) {
        fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
        guiGraphics.drawString(font, title, x + 6, y + 5, GOLD, false);
    }

    private void drawValueLine(GuiGraphics guiGraphics, int x, int y, Component label, Component value) {
        guiGraphics.drawString(font, label, x, y, GOLD, false);
        // Values start 78 pixels right of the label and are clipped to contentWidth - 86, which is
        // 310 pixels at the full 396 width.
        guiGraphics.drawString(font, fitToWidth(value, contentWidth - 86), x + 78, y, TEXT, false);
    }

    /**
     * Falls back to the default help when no button is hovered; otherwise the first hovered button
     * in list order wins.
     */
    private void renderHelp(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Component help = Component.translatable(GpuShift.key("quickSetup.help.default"));
        for (HelpButton button : buttons) {
            if (button.button().isMouseOver(mouseX, mouseY)) {
                help = button.help();
                break;
            }
        }
        int x2 = contentLeft + contentWidth;
        fillBordered(guiGraphics, contentLeft, helpY, x2, helpY + HELP_HEIGHT, 0xD0161616);
        // A small square icon box on the left of the bar, with the glyph centered in it. Text
        // begins at +26, after the icon, and is clipped so 36 pixels of the bar stay free.
        guiGraphics.fill(contentLeft + 8, helpY + 6, contentLeft + 18, helpY + 18, 0xFF2577A8);
        guiGraphics.drawCenteredString(font, Component.literal("i"), contentLeft + 13, helpY + 7, 0xFFFFFFFF);
        guiGraphics.drawString(font, fitToWidth(help, x2 - contentLeft - 36), contentLeft + 26, helpY + 8, 0xFFE8E8E8, false);
    }

    /**
     * Returns the original component when it fits, which keeps its styling. Otherwise it returns
     * plain text cut to maxWidth minus the ellipsis width, followed by the ellipsis, and styling
     * is lost. Math.max keeps the width non-negative when maxWidth is smaller than the ellipsis.
     */
    private Component fitToWidth(Component text, int maxWidth) {
        String value = text.getString();
        if (font.width(value) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = font.width(suffix);
        String clipped = font.plainSubstrByWidth(value, Math.max(0, maxWidth - suffixWidth));
        return Component.literal(clipped + suffix);
    }

    private void markShown() {
        if (markedShown) {
            return;
        }
        markedShown = true;
        GpuShiftClientServices.settings().markQuickSetupShown();
    }

    /**
     * Draws three nested rectangles, each inset one pixel further: a dark outer edge, a light
     * inner edge, then the fill. The area must be larger than 4 pixels each way for any fill to
     * show.
     */
    private static void fillBordered(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        guiGraphics.fill(x1, y1, x2, y2, BORDER_DARK);
        guiGraphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        guiGraphics.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    /**
     * Reads the overlay flag from a fresh settings snapshot on each call, so the label reflects
     * changes made elsewhere.
     */
    private static Component toggleOverlayLabel() {
        return Component.translatable(GpuShiftClientServices.settings().snapshot().overlayEnabled()
                ? GpuShift.key("quickSetup.overlayOn")
                : GpuShift.key("quickSetup.overlayOff"));
    }

    /**
     * Pairs a registered button with the text the help bar shows while that button is hovered.
     */
    private record HelpButton(Button button, Component help) {
    }
}
