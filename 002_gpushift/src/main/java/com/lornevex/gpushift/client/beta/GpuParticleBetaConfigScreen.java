/*
 * Shows a centred, non-pausing panel for the GPU particle layer. It offers toggles for the layer
 * and its debug overlay, a SAFE/FORCE mode switch, and -/+ buttons that step the instance cap by
 * 1024. Every button reads the current value from GpuParticleBetaServices, writes the change
 * through its settings object, and then calls rebuildWidgets. That runs init again, so the labels
 * show the new state. render draws the backdrop and panel itself, and then only the buttons kept
 * in the local list.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GpuParticleBetaConfigScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 190;
    private static final int PANEL = 0xEE101010;
    private static final int BORDER = 0xFF626262;
    private static final int GOLD = 0xFFFFD64A;

    private final Screen parent;
    /**
     * Local list of the widgets added in init. render draws from this list and does not call the
     * superclass render, so a widget added without addButton would get input but would not be
     * drawn.
     */
    private final List<Button> buttons = new ArrayList<>();

    public GpuParticleBetaConfigScreen(Screen parent) {
        super(Component.translatable(GpuShift.key("beta.gpuParticles.title")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Cleared first because rebuildWidgets runs init again after every click. Without this,
        // the old buttons would stay in the list and be drawn under the new ones.
        buttons.clear();
        // Centres the 360x190 panel; for example, a 480x270 GUI gives left 60 and top 40.
        // renderPanel repeats the same calculation, so the buttons and the panel stay aligned.
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;
        int buttonWidth = 150;
        // This snapshot only sets the initial labels. The click handlers call config() again, so
        // they act on the value current at click time.
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();

        addButton(Button.builder(
                        toggleText(GpuShift.key("beta.gpuParticles.enabled"), config.gpuParticleLayerEnabled()),
                        button -> {
                            GpuParticleBetaServices.settings().setGpuParticleLayerEnabled(
                                    !GpuParticleBetaServices.config().gpuParticleLayerEnabled());
                            rebuildWidgets();
                        })
                .bounds(left + 20, top + 44, buttonWidth, 20)
                .build());

        addButton(Button.builder(Component.literal("Mode: " + config.gpuParticleMode()), button -> {
                    // Alternates between the two modes: SAFE becomes FORCE, and any other value,
                    // including null, becomes SAFE.
                    GpuParticleMode next = GpuParticleBetaServices.config().gpuParticleMode() == GpuParticleMode.SAFE
                            ? GpuParticleMode.FORCE
                            : GpuParticleMode.SAFE;
                    GpuParticleBetaServices.settings().setGpuParticleMode(next);
                    rebuildWidgets();
                })
                .bounds(left + 190, top + 44, buttonWidth, 20)
                .build());

        addButton(Button.builder(Component.literal("-"), button -> {
                    GpuParticleBetaServices.settings().setGpuParticleMaxInstances(
                            GpuParticleBetaServices.config().gpuParticleMaxInstances() - 1024);
                    rebuildWidgets();
                })
                .bounds(left + 20, top + 78, 30, 20)
                .build());

        addButton(Button.builder(Component.literal("+"), button -> {
                    GpuParticleBetaServices.settings().setGpuParticleMaxInstances(
                            GpuParticleBetaServices.config().gpuParticleMaxInstances() + 1024);
                    rebuildWidgets();
                })
                .bounds(left + 310, top + 78, 30, 20)
                .build());

        addButton(Button.builder(
                        toggleText(GpuShift.key("beta.gpuParticles.debug"), config.gpuParticleDebugOverlay()),
                        button -> {
                            GpuParticleBetaServices.settings().setGpuParticleDebugOverlay(
                                    !GpuParticleBetaServices.config().gpuParticleDebugOverlay());
                            rebuildWidgets();
                        })
                .bounds(left + 20, top + 112, buttonWidth, 20)
                .build());

        // Done leaves through onClose, which returns to the parent screen.
        addButton(Button.builder(Component.translatable(GpuShift.key("config.done")), button -> onClose())
                .bounds(left + 190, top + 112, buttonWidth, 20)
                .build());
    }

    /**
     * Registers the widget with the screen for input handling and also keeps it in the local list
     * for drawing.
     */
    private void addButton(Button button) {
        buttons.add(addRenderableWidget(button));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn in this order so the panel fill covers the background and the buttons sit on top
        // of the panel.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderPanel(graphics);
        for (Button button : buttons) {
            button.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to whichever screen opened this one; a null parent is passed straight to
        // setScreen.
        minecraft.setScreen(parent);
    }

    private void renderPanel(GuiGraphics graphics) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        // The vertical offsets match the button rows: title at top+12, subtitle at top+28, count
        // at top+84 between the -/+ buttons at top+78, and help text at top+150 below the last row
        // at top+112.
        graphics.drawCenteredString(font, title, width / 2, top + 12, 0xFFFFFFFF);
        graphics.drawString(font, Component.translatable(GpuShift.key("beta.gpuParticles.subtitle")),
                left + 20, top + 28, GOLD, false);
        // Read on every frame, so the count reflects a change as soon as it is stored.
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        graphics.drawCenteredString(font, Component.literal(config.gpuParticleMaxInstances() + " max GPU particles"),
                width / 2, top + 84, 0xFFECECEC);
        graphics.drawString(font, Component.translatable(GpuShift.key("beta.gpuParticles.help")), left + 20, top + 150,
                0xFFB7B7B7, false);
    }

    /**
     * Builds the label key, a literal ": ", and then the translated config.on or config.off key,
     * depending on value.
     */
    private static Component toggleText(String key, boolean value) {
        return Component.translatable(key)
                .append(Component.literal(": "))
                .append(Component.translatable(GpuShift.key(value ? "config.on" : "config.off")));
    }
}
