/*
 * Settings screen for the beta GPU particle layer, centred on a 360 by 190 panel. Init lays out
 * six buttons that write straight into GpuParticleBetaServices.settings() and then call
 * method_41843; drawing paints the panel, title, subtitle, instance count and help text each
 * frame, reading config again every time so labels follow the stored values. Done and close both
 * return to the parent screen.
 */
package com.lornevex.gpushift.fabricuniversal.client.beta;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.fabricuniversal.core.GpuParticleMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GpuParticleBetaConfigScreen extends class_437 {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 190;
    private static final int PANEL = 0xEE101010;
    private static final int BORDER = 0xFF626262;
    private static final int GOLD = 0xFFFFD64A;

    private final class_437 parent;
    /**
     * Kept so render can draw the buttons itself on top of the panel; cleared at the start of init
     * so a rerun does not stack duplicates.
     */
    private final List<class_4185> buttons = new ArrayList<>();

    public GpuParticleBetaConfigScreen(class_437 parent) {
        super(class_2561.method_43471(GpuShift.key("beta.gpuParticles.title")));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        buttons.clear();
        // Centres the panel; on a 854 wide screen the left edge is (854 - 360) / 2 = 247.
        int panelLeft = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelTop = (this.field_22790 - PANEL_HEIGHT) / 2;
        // Two 150 wide columns at offsets 20 and 190 leave a 20 pixel gap and margin: 20 + 150 =
        // 170, 190 + 150 = 340, 360 - 340 = 20.
        int width = 150;
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();

        addButton(class_4185.method_46430(
                toggleText(GpuShift.key("beta.gpuParticles.enabled"), config.gpuParticleLayerEnabled()),
                button -> {
                    // Reads the current value from services rather than the config captured above,
                    // which is only a snapshot from when the buttons were built.
                    GpuParticleBetaServices.settings().setGpuParticleLayerEnabled(
                            !GpuParticleBetaServices.config().gpuParticleLayerEnabled());
                    method_41843();
                }
        ).method_46434(panelLeft + 20, panelTop + 44, width, 20).method_46431());

        addButton(class_4185.method_46430(
                class_2561.method_43470("Mode: " + config.gpuParticleMode()),
                button -> {
                    // Flips SAFE to FORCE; any other mode goes back to SAFE.
                    GpuParticleMode next = GpuParticleBetaServices.config().gpuParticleMode()
                            == GpuParticleMode.SAFE ? GpuParticleMode.FORCE : GpuParticleMode.SAFE;
                    GpuParticleBetaServices.settings().setGpuParticleMode(next);
                    method_41843();
                }
        ).method_46434(panelLeft + 190, panelTop + 44, width, 20).method_46431());

        // Steps the cap by 1024, so 4096 becomes 3072 here or 5120 on the plus button; this screen
        // applies no lower or upper bound itself.
        addButton(class_4185.method_46430(class_2561.method_43470("-"), button -> {
            GpuParticleBetaServices.settings().setGpuParticleMaxInstances(
                    GpuParticleBetaServices.config().gpuParticleMaxInstances() - 1024);
            method_41843();
        }).method_46434(panelLeft + 20, panelTop + 78, 30, 20).method_46431());
        // Sits at offset 310, so its 30 pixel width ends at 340 and lines up with the right
        // column's edge.
        addButton(class_4185.method_46430(class_2561.method_43470("+"), button -> {
            GpuParticleBetaServices.settings().setGpuParticleMaxInstances(
                    GpuParticleBetaServices.config().gpuParticleMaxInstances() + 1024);
            method_41843();
        }).method_46434(panelLeft + 310, panelTop + 78, 30, 20).method_46431());

        addButton(class_4185.method_46430(
                toggleText(GpuShift.key("beta.gpuParticles.debug"), config.gpuParticleDebugOverlay()),
                button -> {
                    GpuParticleBetaServices.settings().setGpuParticleDebugOverlay(
                            !GpuParticleBetaServices.config().gpuParticleDebugOverlay());
                    method_41843();
                }
        ).method_46434(panelLeft + 20, panelTop + 112, width, 20).method_46431());

        addButton(class_4185.method_46430(
                class_2561.method_43471(GpuShift.key("config.done")),
                button -> this.method_25419()
        ).method_46434(panelLeft + 190, panelTop + 112, width, 20).method_46431());
    }

    /**
     * Registers the button with the screen and keeps the reference method_37063 returns for manual
     * drawing.
     */
    private void addButton(class_4185 button) {
        buttons.add(this.method_37063(button));
    }

    /**
     * Order matters: background, then panel, then buttons, so the opaque panel never covers the
     * controls.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics, mouseX, mouseY, partialTick);
        renderPanel(graphics);
        for (class_4185 button : buttons) {
            button.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The Done button routes here too, so both ways out return to the parent screen.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    private void renderPanel(class_332 graphics) {
        // Repeats the init centring so the panel stays under the buttons after a resize.
        int left = (this.field_22789 - PANEL_WIDTH) / 2;
        int top = (this.field_22790 - PANEL_HEIGHT) / 2;
        graphics.method_25294(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL);
        graphics.method_49601(left, top, PANEL_WIDTH, PANEL_HEIGHT, BORDER);
        graphics.method_27534(this.field_22793, this.field_22785,
                this.field_22789 / 2, top + 12, 0xFFFFFFFF);
        graphics.method_51439(this.field_22793,
                class_2561.method_43471(GpuShift.key("beta.gpuParticles.subtitle")),
                left + 20, top + 28, GOLD, false);

        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        // Drawn at top + 84, inside the 20 high row the minus and plus buttons occupy from top +
        // 78, so the count sits between them.
        graphics.method_27534(this.field_22793, class_2561.method_43470(
                        config.gpuParticleMaxInstances() + " max GPU particles"),
                this.field_22789 / 2, top + 84, 0xFFECECEC);
        graphics.method_51439(this.field_22793,
                class_2561.method_43471(GpuShift.key("beta.gpuParticles.help")),
                left + 20, top + 150, 0xFFB7B7B7, false);
    }

    /**
     * Joins the translated label, a literal ": " and the translated config.on or config.off,
     * giving something like "Enabled: On".
     */
    private static class_2561 toggleText(String key, boolean value) {
        return class_2561.method_43471(key).method_10852(class_2561.method_43470(": "))
                .method_10852(class_2561.method_43471(GpuShift.key(value ? "config.on" : "config.off")));
    }
}
