/*
 * Draws a full-screen desktop of overlapping, draggable configuration windows for the mod, with a
 * dock of launcher buttons on the right edge. Window placement, focus and stacking are held in a
 * GpuShiftWindowManager. Every frame rebuilds a list of Hotspot rectangles while the controls are
 * drawn, and mouse clicks are matched against that list from newest to oldest, so a click acts on
 * what the previous frame drew. Control callbacks write directly to the settings services, or, for
 * benchmark parameters, replace the local benchmarkOptions value, which reaches the benchmark
 * controller only when a run is started. Window positions are written to the UI settings when a
 * drag ends or a window is closed.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BenchmarkController;
import com.lornevex.gpushift.core.BenchmarkOptions;
import com.lornevex.gpushift.core.BenchmarkPreset;
import com.lornevex.gpushift.core.BenchmarkRunResult;
import com.lornevex.gpushift.core.BenchmarkScenario;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuParticleLayerConfig;
import com.lornevex.gpushift.core.GpuParticleMode;
import com.lornevex.gpushift.core.GpuShiftBetaUiConfig;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.GpuShiftSettingsActions;
import com.lornevex.gpushift.core.GpuShiftWindowManager;
import com.lornevex.gpushift.core.GpuShiftWindowPosition;
import com.lornevex.gpushift.core.GpuShiftWindowState;
import com.lornevex.gpushift.core.Profile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Extends the vanilla Screen so the client drives init, render and the mouse callbacks. The screen
 * registers no widgets of its own; all input is resolved by hand through the hotspot list and the
 * window manager.
 */
public final class GpuShiftBetaDesktopScreen extends Screen {
    /**
     * Colours are packed ARGB ints in the form GuiGraphics.fill expects. The top byte is alpha, so
     * the FF-prefixed values are opaque while PANEL, SECTION, ROW and ROW_HOVER are partly
     * translucent over whatever lies beneath.
     */
    private static final int TEXT = 0xFFECECEC;
    private static final int MUTED_TEXT = 0xFFB7B7B7;
    private static final int GOLD = 0xFFFFD64A;
    private static final int GREEN = 0xFF2EA52B;
    private static final int RED = 0xFF743D3D;
    private static final int PANEL = 0xEE101010;
    private static final int SECTION = 0xD01B1B1B;
    private static final int ROW = 0xCC242424;
    private static final int ROW_HOVER = 0xDD303030;
    private static final int BORDER_DARK = 0xFF050505;
    private static final int BORDER_LIGHT = 0xFF626262;

    /**
     * TITLEBAR is the height of the draggable strip at the top of each window, and render also
     * uses it as the z step between stacked windows.
     */
    private static final int TITLEBAR = 20;
    private static final int OPTION_HEIGHT = 20;
    /**
     * Height kept free at the bottom of each window's content area for the help bar drawn by
     * renderHelpBar.
     */
    private static final int HELP_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Segment order in profileSegments follows this array, and the array length divides the space
     * available for the segment widths.
     */
    private static final Profile[] PROFILES = {
            Profile.QUALITY,
            Profile.BALANCED,
            Profile.PERFORMANCE
    };

    /**
     * Segment order in presetSegments follows this array, and its length sets the segment width in
     * the same way as PROFILES.
     */
    private static final BenchmarkPreset[] PRESETS = {
            BenchmarkPreset.QUICK,
            BenchmarkPreset.STANDARD,
            BenchmarkPreset.STRESS
    };

    /**
     * Screen to return to when this one closes; onClose hands it back to Minecraft.setScreen.
     */
    private final Screen parent;
    /**
     * Read only by init, and only when the manager holds no windows, so later resizes do not
     * reopen it.
     */
    private final WindowKind initialWindow;
    /**
     * Each screen instance builds its own manager, so open windows last only as long as this
     * screen; positions carry over through the UI settings that initialPosition reads.
     */
    private final GpuShiftWindowManager windows = new GpuShiftWindowManager();
    // Clickable regions, rebuilt on every render pass.
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Benchmark parameters edited in the Benchmark window. They start from defaults for each new
     * screen and are handed to the controller only when Start is pressed.
     */
    private BenchmarkOptions benchmarkOptions = BenchmarkOptions.defaults();
    /**
     * Id of the window being dragged by its title bar, or null when no drag is under way.
     * mouseClicked sets it and mouseReleased clears it.
     */
    private String draggingWindowId;
    /**
     * Distance from the window's top-left corner to the grab point. A click at (130, 105) on a
     * window at (100, 100) stores 30 and 5, so the window follows the cursor without jumping.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Opens on the Settings window by default.
     */
    public GpuShiftBetaDesktopScreen(Screen parent) {
        this(parent, WindowKind.SETTINGS);
    }

    /**
     * A null kind falls back to SETTINGS, so init always has a window to open.
     */
    private GpuShiftBetaDesktopScreen(Screen parent, WindowKind initialWindow) {
        super(Component.translatable(GpuShift.key("beta.desktop.title")));
        this.parent = parent;
        this.initialWindow = initialWindow == null ? WindowKind.SETTINGS : initialWindow;
    }

    /**
     * Replaces the current screen with a new desktop that starts on the Settings window.
     */
    public static void open(Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new GpuShiftBetaDesktopScreen(parent));
    }

    /**
     * Shortcut for callers outside this class that want the GPU particle window.
     */
    public static boolean openGpuWindow(Screen parent) {
        return openWindow(parent, WindowKind.GPU);
    }

    /**
     * Shortcut for callers that want the auto-tune result window, for example after a calibration
     * run.
     */
    public static boolean openAutoTuneResult(Screen parent) {
        return openWindow(parent, WindowKind.AUTOTUNE_RESULT);
    }

    /**
     * When a desktop is already showing, the window is opened or focused inside it, which keeps
     * the windows already there. Otherwise a new desktop is created with that kind as its first
     * window. The method returns true in both branches.
     */
    private static boolean openWindow(Screen parent, WindowKind kind) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof GpuShiftBetaDesktopScreen desktop) {
            desktop.open(kind);
        } else {
            minecraft.setScreen(new GpuShiftBetaDesktopScreen(parent, kind));
        }
        return true;
    }

    /**
     * Vanilla calls init when the screen is first shown and again after a resize. The first call
     * opens the initial window; later calls keep the existing windows.
     */
    @Override
    protected void init() {
        if (windows.windows().isEmpty()) {
            open(initialWindow);
        } else {
            for (GpuShiftWindowState window : windows.windows()) {
                // Moves each window to its own current position while passing the new width and
                // height, so the manager re-applies its placement against the new screen size.
                windows.move(window.id(), window.x(), window.y(), width, height);
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hotspots are rebuilt from scratch on every frame, so any control that is not drawn this
        // frame cannot be clicked afterwards.
        hotspots.clear();
        // The UI preference selects the vanilla blurred background or a flat, mostly opaque black
        // tint.
        if (uiConfig().uiBackgroundBlurEnabled()) {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        } else {
            graphics.fill(0, 0, width, height, 0xB0000000);
        }

        // The dock is drawn before any window, so windows cover it and its hotspots come earlier
        // in the list, which makes them lose to window hotspots when the lists are searched
        // backwards.
        renderDock(graphics, mouseX, mouseY);
        // Draws the dock's buffered geometry before the first window's pose translation is pushed.
        graphics.flush();

        // Each window is drawn on its own z layer so later windows stack above earlier ones.
        int windowZ = TITLEBAR;
        // Each window gets its own pushed pose, translated to z 20, 40, 60 and so on. The pop sits
        // in finally so a failure while drawing one window cannot leave a translation on the pose
        // stack.
        for (GpuShiftWindowState window : windows.renderOrder()) {
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(0.0F, 0.0F, windowZ);
                renderWindow(graphics, mouseX, mouseY, window);
                // Flushing after each window sends its geometry before the next window starts, so
                // every window is drawn as its own layer.
                graphics.flush();
            } finally {
                graphics.pose().popPose();
            }
            windowZ += TITLEBAR;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Window hit-testing runs first; the dock is only checked when no window lies under the
        // cursor.
        GpuShiftWindowState top = topWindowAt(mouseX, mouseY);
        if (top != null) {
            // Focusing comes before hotspot handling. The hotspots themselves were recorded by the
            // previous frame, so the new stacking order shows on the next render.
            windows.focus(top.id());
            // A control hit inside the window, including the close button in the title bar, takes
            // precedence over starting a drag.
            if (processHotspots(top.id(), mouseX, mouseY)) {
                return true;
            }
            // Only the top TITLEBAR pixels start a drag, with both edges inclusive, as in
            // contains.
            if (mouseY >= top.y() && mouseY <= top.y() + TITLEBAR) {
                draggingWindowId = top.id();
                dragOffsetX = (int) mouseX - top.x();
                dragOffsetY = (int) mouseY - top.y();
            }
            // Any click inside a window is consumed, even on empty space, so it never reaches the
            // dock or the vanilla handler below.
            return true;
        }

        // Dock hotspots carry a null window id and are only searched when no window was hit.
        if (processDockHotspots(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // During a drag the window's top-left follows the cursor minus the stored grab offset. The
        // screen size is passed so the manager can fit the window to it.
        if (draggingWindowId != null) {
            windows.move(draggingWindowId, (int) mouseX - dragOffsetX, (int) mouseY - dragOffsetY, width, height);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The position is saved once when the button is released, not on each drag event. This
        // also clears the drag state so later drags start fresh.
        if (draggingWindowId != null) {
            saveWindowPosition(draggingWindowId);
            draggingWindowId = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the desktop. The null check covers a screen that was
        // never attached to the client.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Opens one window per kind: if a window with that id already exists it is only brought to the
     * front. A null kind does nothing.
     */
    private void open(WindowKind kind) {
        if (kind == null) {
            return;
        }
        if (windows.find(kind.id()).isPresent()) {
            windows.focus(kind.id());
            return;
        }
        GpuShiftWindowPosition position = initialPosition(kind);
        // The new state is created with focus order 0 and the UI setting's window limit is passed
        // along. Assigning the real stacking order is left to the manager.
        windows.open(new GpuShiftWindowState(
                        kind.id(),
                        position.x(),
                        position.y(),
                        kind.width(),
                        kind.height(),
                        kind.contentWindow(),
                        0L),
                uiConfig().uiMaxOpenWindows());
    }

    /**
     * A saved position from the UI settings wins, clamped to the current screen. Otherwise the
     * window is centred and shifted diagonally by 18 pixels per enum ordinal, so windows opened by
     * default do not sit exactly on top of each other.
     */
    private GpuShiftWindowPosition initialPosition(WindowKind kind) {
        GpuShiftWindowPosition saved = uiConfig().position(kind.id());
        if (saved != null) {
            return saved.clamp(width, height, kind.width(), kind.height());
        }
        // For GPU (ordinal 2, size 400x230) on an 854x480 screen: offset 36, x = (854 - 400) / 2 +
        // 36 = 263, y = (480 - 230) / 2 + 36 = 161, then clamped.
        int offset = kind.ordinal() * 18;
        int x = (width - kind.width()) / 2 + offset;
        int y = (height - kind.height()) / 2 + offset;
        return new GpuShiftWindowPosition(kind.id(), x, y).clamp(width, height, kind.width(), kind.height());
    }

    /**
     * Returns the window with the highest focusOrder whose rectangle contains the point, edges
     * included, or null when the cursor is over bare background. Sorting by focusOrder makes the
     * result independent of the list order.
     */
    private GpuShiftWindowState topWindowAt(double mouseX, double mouseY) {
        return windows.renderOrder().stream()
                .sorted(Comparator.comparingLong(GpuShiftWindowState::focusOrder).reversed())
                .filter(window -> mouseX >= window.x()
                        && mouseX <= window.x() + window.width()
                        && mouseY >= window.y()
                        && mouseY <= window.y() + window.height())
                .findFirst()
                .orElse(null);
    }

    // Iterates backwards so the most recently drawn hotspot wins.
    private boolean processHotspots(String windowId, double mouseX, double mouseY) {
        // Only hotspots tagged with this window id count, so controls of a lower window that
        // overlap the top one are ignored. The first match found from the end runs and ends the
        // search.
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (windowId.equals(hotspot.windowId()) && hotspot.contains(mouseX, mouseY)) {
                hotspot.action().click(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Dock buttons are the only hotspots registered with a null window id, so this loop never
     * fires a window control.
     */
    private boolean processDockHotspots(double mouseX, double mouseY) {
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (hotspot.windowId() == null && hotspot.contains(mouseX, mouseY)) {
                hotspot.action().click(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the highest focus order among open windows, or 0 when none are open. The focused
     * window is the one whose focusOrder equals this value, which both the dock and the window
     * frames use.
     */
    private long maxFocusOrder() {
        return windows.renderOrder().stream()
                .mapToLong(GpuShiftWindowState::focusOrder)
                .max()
                .orElse(0L);
    }

    /**
     * Writes the window's current corner to the UI settings under its id, which is the key
     * initialPosition later reads back. An id the manager no longer finds writes nothing.
     */
    private void saveWindowPosition(String id) {
        windows.find(id).ifPresent(window -> GpuShiftBetaUiServices.settings()
                .setUiWindowPosition(id, window.x(), window.y()));
    }

    /**
     * The dock is a fixed column 34 pixels from the right edge, centred vertically but kept below
     * the title-bar height.
     */
    private void renderDock(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = width - 34;
        // On a 480-pixel-tall screen y = max(22, 240 - 86) = 154. The backing panel then spans y -
        // 6 to y + 186, which covers the last button ending at y + 174.
        int y = Math.max(TITLEBAR + 2, height / 2 - 86);
        fillBordered(graphics, x - 4, y - 6, x + 30, y + 186, 0xB0101010);

        // Buttons are 28 pixels apart. PREFERENCES sits at +154 instead of +140, which leaves a
        // wider gap that separates it from the content windows.
        dockButton(graphics, mouseX, mouseY, x, y, WindowKind.SETTINGS);
        dockButton(graphics, mouseX, mouseY, x, y + 28, WindowKind.BENCHMARK);
        dockButton(graphics, mouseX, mouseY, x, y + 56, WindowKind.GPU);
        dockButton(graphics, mouseX, mouseY, x, y + 84, WindowKind.BLOCK_ENTITIES);
        dockButton(graphics, mouseX, mouseY, x, y + 112, WindowKind.AUTOTUNE_RESULT);
        dockButton(graphics, mouseX, mouseY, x, y + 154, WindowKind.PREFERENCES);
    }

    /**
     * Draws one launcher button and registers its dock hotspot. A gold stripe on the left marks an
     * open window, and a gold bar across the top marks the focused one.
     */
    private void dockButton(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, WindowKind kind) {
        boolean hovered = contains(mouseX, mouseY, x, y, 24, BUTTON_HEIGHT);
        boolean open = windows.find(kind.id()).isPresent();
        // Active means open and holding the highest focus order. maxFocusOrder is evaluated again
        // for each button, which is a small cost with six buttons.
        boolean active = open && windows.find(kind.id()).map(window -> window.focusOrder() == maxFocusOrder()).orElse(false);
        fillBordered(graphics, x, y, x + 24, y + BUTTON_HEIGHT, hovered ? ROW_HOVER : ROW);
        if (open) {
            graphics.fill(x + 2, y + 2, x + 4, y + BUTTON_HEIGHT - 2, GOLD);
        }
        if (active) {
            graphics.fill(x + 4, y + 2, x + 22, y + 4, GOLD);
        }
        // The icon's accent colour turns gold while the window is open; otherwise it is drawn in
        // the plain text colour.
        drawDockIcon(graphics, kind, x + 4, y + 3, open ? GOLD : TEXT);
        if (hovered) {
            renderDockLabel(graphics, kind, x, y);
        }
        // Clicking runs open(kind), which brings an already open window to the front instead of
        // creating a second copy.
        addHotspot(null, x, y, 24, BUTTON_HEIGHT, null, (mx, my) -> open(kind));
    }

    /**
     * Draws the hover tooltip to the left of the dock. The box is the label width plus 12 padding,
     * capped at 150 pixels, and the text is truncated to fit 10 pixels less than the box.
     */
    private void renderDockLabel(GuiGraphics graphics, WindowKind kind, int dockX, int y) {
        Component label = Component.translatable(kind.titleKey());
        int labelWidth = Math.min(150, font.width(label) + 12);
        int labelX = dockX - labelWidth - 8;
        int labelY = y + 1;
        fillBordered(graphics, labelX, labelY, labelX + labelWidth, labelY + 18, 0xEE161616);
        graphics.drawString(font, fitToWidth(label, labelWidth - 10), labelX + 5, labelY + 5, TEXT, false);
    }

    /**
     * Draws each icon from filled rectangles in a cell of about 17x17 pixels. Grey marks the fixed
     * parts, while the color argument marks the parts that switch with the open state. The shapes
     * are dark cut-outs over filled blocks, so the order of the fills matters.
     */
    private void drawDockIcon(GuiGraphics graphics, WindowKind kind, int x, int y, int color) {
        int muted = 0xFF8A8A8A;
        switch (kind) {
            case SETTINGS -> {
                graphics.fill(x + 1, y + 3, x + 15, y + 5, muted);
                graphics.fill(x + 1, y + 8, x + 15, y + 10, muted);
                graphics.fill(x + 1, y + 13, x + 15, y + 15, muted);
                graphics.fill(x + 4, y + 1, x + 7, y + 7, color);
                graphics.fill(x + 10, y + 6, x + 13, y + 12, color);
                graphics.fill(x + 6, y + 11, x + 9, y + 17, color);
            }
            case BENCHMARK -> {
                graphics.fill(x + 2, y + 14, x + 15, y + 16, muted);
                graphics.fill(x + 3, y + 9, x + 6, y + 14, color);
                graphics.fill(x + 7, y + 5, x + 10, y + 14, color);
                graphics.fill(x + 11, y + 2, x + 14, y + 14, color);
            }
            case GPU -> {
                graphics.fill(x + 4, y + 3, x + 13, y + 12, color);
                graphics.fill(x + 6, y + 5, x + 11, y + 10, 0xFF101010);
                graphics.fill(x + 1, y + 5, x + 4, y + 6, muted);
                graphics.fill(x + 1, y + 9, x + 4, y + 10, muted);
                graphics.fill(x + 13, y + 5, x + 16, y + 6, muted);
                graphics.fill(x + 13, y + 9, x + 16, y + 10, muted);
                graphics.fill(x + 5, y + 1, x + 6, y + 3, muted);
                graphics.fill(x + 10, y + 1, x + 11, y + 3, muted);
                graphics.fill(x + 5, y + 12, x + 6, y + 15, muted);
                graphics.fill(x + 10, y + 12, x + 11, y + 15, muted);
                graphics.fill(x + 14, y + 2, x + 16, y + 4, color);
                graphics.fill(x + 15, y + 12, x + 17, y + 14, color);
            }
            case BLOCK_ENTITIES -> {
                graphics.fill(x + 3, y + 5, x + 14, y + 14, color);
                graphics.fill(x + 3, y + 3, x + 14, y + 5, muted);
                graphics.fill(x + 5, y + 7, x + 12, y + 12, 0xFF101010);
                graphics.fill(x + 1, y + 6, x + 3, y + 13, muted);
                graphics.fill(x + 14, y + 6, x + 16, y + 13, muted);
                graphics.fill(x + 5, y + 1, x + 12, y + 3, muted);
                graphics.fill(x + 5, y + 14, x + 12, y + 16, muted);
            }
            case AUTOTUNE_RESULT -> {
                graphics.fill(x + 7, y + 1, x + 10, y + 16, muted);
                graphics.fill(x + 1, y + 7, x + 16, y + 10, muted);
                graphics.fill(x + 4, y + 4, x + 13, y + 5, color);
                graphics.fill(x + 4, y + 12, x + 13, y + 13, color);
                graphics.fill(x + 4, y + 5, x + 5, y + 12, color);
                graphics.fill(x + 12, y + 5, x + 13, y + 12, color);
                graphics.fill(x + 7, y + 7, x + 10, y + 10, 0xFF101010);
            }
            case PREFERENCES -> {
                graphics.fill(x + 7, y + 1, x + 10, y + 4, color);
                graphics.fill(x + 7, y + 13, x + 10, y + 16, color);
                graphics.fill(x + 1, y + 7, x + 4, y + 10, color);
                graphics.fill(x + 13, y + 7, x + 16, y + 10, color);
                graphics.fill(x + 4, y + 4, x + 13, y + 13, color);
                graphics.fill(x + 6, y + 6, x + 11, y + 11, 0xFF101010);
                graphics.fill(x + 8, y + 8, x + 9, y + 9, muted);
            }
            default -> {
            }
        }
    }

    /**
     * Draws one window's frame, title, close button and kind-specific content inside a scissor
     * that clips everything to the window rectangle.
     */
    private void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, GpuShiftWindowState window) {
        // A window whose id matches no WindowKind is skipped. It draws nothing and registers no
        // hotspots, so it cannot be clicked.
        WindowKind kind = WindowKind.byId(window.id());
        if (kind == null) {
            return;
        }

        int x = window.x();
        int y = window.y();
        int w = window.width();
        int h = window.height();
        // The focused window gets an opaque body and a brighter title strip, while the others use
        // the translucent panel colours.
        boolean active = window.focusOrder() == maxFocusOrder();

        // The scissor is released in finally so an exception from content drawing cannot leave
        // clipping active for the rest of the frame.
        graphics.enableScissor(x, y, x + w, y + h);
        try {
            fillBordered(graphics, x, y, x + w, y + h, active ? 0xFF101010 : PANEL);
            graphics.fill(x + 2, y + 2, x + w - 2, y + TITLEBAR, active ? 0xFF242424 : 0xEE181818);
            graphics.fill(x + 3, y + 3, x + w - 3, y + 4, active ? 0xFF888888 : 0xFF555555);

            graphics.drawString(font, Component.translatable(kind.titleKey()), x + 8, y + 7, TEXT, false);
            fillBordered(graphics, x + w - 18, y + 4, x + w - 4, y + 18, 0xCC3A2020);
            graphics.drawCenteredString(font, Component.literal("x"), x + w - 11, y + 7, TEXT);
            // The close box is a 14x14 hotspot in the title bar. It closes the window in the
            // manager and then calls saveWindowPosition for the same id.
            addHotspot(window.id(), x + w - 18, y + 4, 14, 14, null, (mx, my) -> {
                windows.close(window.id());
                saveWindowPosition(window.id());
            });

            // The content area is inset by 10 pixels on each side and starts 10 pixels below the
            // title bar. A 460x456 window therefore gives 440x416 for content.
            int contentX = x + 10;
            int contentY = y + TITLEBAR + 10;
            int contentWidth = w - 20;
            int contentHeight = h - TITLEBAR - 20;
            switch (kind) {
                case SETTINGS -> renderSettings(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case BENCHMARK -> renderBenchmark(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case GPU -> renderGpu(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case BLOCK_ENTITIES -> renderBlockEntities(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case AUTOTUNE_RESULT -> renderAutoTuneResult(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case PREFERENCES -> renderPreferences(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
            }
            graphics.flush();
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * The Settings window. The layout uses fixed vertical offsets from the content top, so the
     * sections must fit within the content height, which is 416 for the declared window size.
     */
    private void renderSettings(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        ConfigSnapshot config = settings().snapshot();
        int headerHeight = 26;
        // The Enabled pill is a quarter of the width, held between 100 and 116. For w = 440 that
        // gives 110, and the profile segments take the remaining 322 pixels after an 8-pixel gap.
        int enabledWidth = Math.min(116, Math.max(100, w / 4));
        togglePill(graphics, mouseX, mouseY, windowId, x, y, enabledWidth, headerHeight,
                GpuShift.key("configuration.enabled"), config.enabled(), () -> applySetting(() ->
                        settings().setEnabled(!settings().snapshot().enabled())), GpuShift.key("config.help.enabled"));
        profileSegments(graphics, mouseX, mouseY, windowId, x + enabledWidth + 8, y, w - enabledWidth - 8, headerHeight,
                GpuShift.key("configuration.profile"), GpuShift.key("config.help.profile"));

        // Each section sits below the previous one by its height plus 8 pixels: core is 40,
        // optimization and budgets are 78 each, and debug is 56.
        int coreY = y + 36;
        int optimizationY = coreY + 48;
        int budgetsY = optimizationY + 86;
        int debugY = budgetsY + 86;
        // The button row sits 10 pixels above the help bar, which fills the last HELP_HEIGHT
        // pixels of the content area.
        int buttonsY = y + h - HELP_HEIGHT - BUTTON_HEIGHT - 10;
        int helpY = y + h - HELP_HEIGHT;

        renderSection(graphics, x, coreY, w, 40, GpuShift.key("config.section.core"));
        cycleRow(graphics, mouseX, mouseY, windowId, x, coreY + 16, w,
                GpuShift.key("configuration.compatMode"), Component.literal(config.compatMode().name()),
                () -> {
                    CompatMode[] values = CompatMode.values();
                    // Moves to the next CompatMode in declaration order and wraps from the last
                    // back to the first through the modulo.
                    int next = (settings().snapshot().compatMode().ordinal() + 1) % values.length;
                    applySetting(() -> settings().setCompatMode(values[next]));
                }, GpuShift.key("config.help.compat"));

        renderSection(graphics, x, optimizationY, w, 78, GpuShift.key("config.section.optimization"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 16, w, GpuShift.key("configuration.adaptiveMode"),
                config.adaptiveMode(), () -> applySetting(() -> settings().setAdaptiveMode(!settings().snapshot().adaptiveMode())),
                GpuShift.key("config.help.adaptive"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 38, w, GpuShift.key("configuration.shaderAssistEnabled"),
                config.shaderAssistEnabled(), () -> applySetting(() -> settings().setShaderAssistEnabled(!settings().snapshot().shaderAssistEnabled())),
                GpuShift.key("config.help.shaderAssist"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 60, w, GpuShift.key("configuration.smartEntityCulling"),
                config.smartEntityCulling(), () -> applySetting(() -> settings().setSmartEntityCulling(!settings().snapshot().smartEntityCulling())),
                GpuShift.key("config.help.smartEntityCulling"));

        renderSection(graphics, x, budgetsY, w, 78, GpuShift.key("config.section.budgets"));
        sliderRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 16, w, GpuShift.key("config.particles"),
                () -> (int) Math.round(settings().snapshot().particleBudgetScale() * 100.0),
                value -> applySetting(() -> settings().setParticleBudgetScale(value / 100.0)),
                0, 100, 5, "%", GpuShift.key("config.help.particles"));
        // Cull distance ranges from 16 to 512 in steps of 16. The stored value is snapped for
        // display only; the setter receives whatever the click produced.
        sliderRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 38, w, GpuShift.key("config.entityRange"),
                () -> settings().snapshot().entityCullDistance(),
                value -> applySetting(() -> settings().setEntityCullDistance(value)),
                16, 512, 16, "m", GpuShift.key("config.help.entityRange"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 60, w, GpuShift.key("configuration.particleCategoryBudgeting"),
                config.particleCategoryBudgeting(), () -> applySetting(() ->
                        settings().setParticleCategoryBudgeting(!settings().snapshot().particleCategoryBudgeting())),
                GpuShift.key("config.help.particleCategories"));

        renderSection(graphics, x, debugY, w, 56, GpuShift.key("config.section.debug"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, debugY + 16, w, GpuShift.key("configuration.overlayEnabled"),
                config.overlayEnabled(), () -> applySetting(() -> settings().setOverlayEnabled(!settings().snapshot().overlayEnabled())),
                GpuShift.key("config.help.overlay"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, debugY + 38, w, GpuShift.key("configuration.governorDebugCounters"),
                config.governorDebugCounters(), () -> applySetting(() ->
                        settings().setGovernorDebugCounters(!settings().snapshot().governorDebugCounters())),
                GpuShift.key("config.help.debugCounters"));

        // Three equal buttons with two 8-pixel gaps. For w = 440 each is (440 - 16) / 3 = 141
        // pixels wide.
        int buttonWidth = (w - 16) / 3;
        // Reset goes straight to GpuShiftSettingsActions.resetToDefaults and does not pass through
        // applySetting.
        button(graphics, mouseX, mouseY, windowId, x, buttonsY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("config.reset")),
                () -> GpuShiftSettingsActions.resetToDefaults(settings()));
        button(graphics, mouseX, mouseY, windowId, x + buttonWidth + 8, buttonsY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("benchmark.title")), () -> open(WindowKind.BENCHMARK));
        button(graphics, mouseX, mouseY, windowId, x + (buttonWidth + 8) * 2, buttonsY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("quickSetup.autoTune")), () -> {
                    // The desktop closes only when the runtime reports that auto-tune started, so
                    // a refused start leaves the user on this screen.
                    if (runtime().startAutoTune() && minecraft != null) {
                        minecraft.setScreen(null);
                    }
                });
        // The help bar is drawn last so that all of this window's hotspots are already registered
        // when it looks for the hovered one.
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, helpY, w,
                GpuShift.key("config.help.default"));
    }

    /**
     * The Benchmark window: parameter, recording, scene and control sections in a left column,
     * with the last result in a narrower right column.
     */
    private void renderBenchmark(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        BenchmarkController benchmark = runtime().benchmark();
        // The left column is at least 340 pixels wide. For the 600-pixel content width of the
        // declared window it is 412, which leaves 178 for the right column after the 10-pixel gap.
        int leftWidth = Math.max(340, w - 188);
        int rightX = x + leftWidth + 10;
        int rightWidth = w - leftWidth - 10;
        int helpY = y + h - HELP_HEIGHT;
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("benchmark.subtitle")),
                x + w / 2, y, MUTED_TEXT);

        // Each section starts below the previous one by its height plus 8 pixels: parameters are
        // 110, recording 130 and scene 80.
        int paramsY = y + 18;
        int recordY = paramsY + 118;
        int sceneY = recordY + 138;
        int controlY = sceneY + 88;

        renderSection(graphics, x, paramsY, leftWidth, 110, GpuShift.key("benchmark.section.params"));
        presetSegments(graphics, mouseX, mouseY, windowId, x, paramsY + 18, leftWidth, GpuShift.key("benchmark.preset"),
                GpuShift.key("benchmark.help.preset"));
        sliderRow(graphics, mouseX, mouseY, windowId, x, paramsY + 42, leftWidth, GpuShift.key("benchmark.warmup"),
                benchmarkOptions::warmupSeconds, value -> benchmarkOptions = benchmarkOptions.withWarmupSeconds(value),
                0, 30, 5, " sec", GpuShift.key("benchmark.help.warmup"));
        sliderRow(graphics, mouseX, mouseY, windowId, x, paramsY + 66, leftWidth, GpuShift.key("benchmark.duration"),
                benchmarkOptions::durationSeconds, value -> benchmarkOptions = benchmarkOptions.withDurationSeconds(value),
                15, 300, 15, " sec", GpuShift.key("benchmark.help.duration"));
        // Loops step by one in either direction. No bound is applied here, so any limit is left to
        // withLoops.
        stepperRow(graphics, mouseX, mouseY, windowId, x, paramsY + 90, leftWidth, GpuShift.key("benchmark.loops"),
                Integer.toString(benchmarkOptions.loops()),
                () -> benchmarkOptions = benchmarkOptions.withLoops(benchmarkOptions.loops() - 1),
                () -> benchmarkOptions = benchmarkOptions.withLoops(benchmarkOptions.loops() + 1),
                GpuShift.key("benchmark.help.loops"));

        renderSection(graphics, x, recordY, leftWidth, 130, GpuShift.key("benchmark.section.record"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 16, leftWidth,
                GpuShift.key("benchmark.record.fps"), benchmarkOptions.recordFps(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(!benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.record"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 34, leftWidth,
                GpuShift.key("benchmark.record.frameTime"), benchmarkOptions.recordFrameTime(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), !benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.record"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 52, leftWidth,
                GpuShift.key("benchmark.record.gpu"), benchmarkOptions.recordGpuLoad(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(),
                        !benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.gpu"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 70, leftWidth,
                GpuShift.key("benchmark.record.cpu"), benchmarkOptions.recordCpuLoad(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(), !benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.cpu"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 88, leftWidth,
                GpuShift.key("benchmark.record.memory"), benchmarkOptions.recordMemory(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), !benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.memory"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 106, leftWidth,
                GpuShift.key("benchmark.record.csv"), benchmarkOptions.exportCsv(),
                () -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), !benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.csv"));

        renderSection(graphics, x, sceneY, leftWidth, 84, GpuShift.key("benchmark.section.scene"));
        cycleRow(graphics, mouseX, mouseY, windowId, x, sceneY + 16, leftWidth, GpuShift.key("benchmark.scenario"),
                Component.literal(benchmarkOptions.scenario().displayName()), () -> {
                    BenchmarkScenario[] values = BenchmarkScenario.values();
                    // Moves to the next scenario and wraps, keeping the current resolution scale
                    // and vsync setting.
                    int next = (benchmarkOptions.scenario().ordinal() + 1) % values.length;
                    benchmarkOptions = benchmarkOptions.withScene(values[next], benchmarkOptions.resolutionScale(), benchmarkOptions.vsyncEnabled());
                }, GpuShift.key("benchmark.help.scenario"));
        sliderRow(graphics, mouseX, mouseY, windowId, x, sceneY + 38, leftWidth, GpuShift.key("benchmark.resolutionScale"),
                benchmarkOptions::resolutionScale,
                value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), value, benchmarkOptions.vsyncEnabled()),
                50, 100, 5, "%", GpuShift.key("benchmark.help.resolution"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, sceneY + 60, leftWidth,
                GpuShift.key("benchmark.vsync"), benchmarkOptions.vsyncEnabled(),
                () -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), benchmarkOptions.resolutionScale(),
                        !benchmarkOptions.vsyncEnabled()), GpuShift.key("benchmark.help.vsync"));

        renderSection(graphics, x, controlY, leftWidth, 84, GpuShift.key("benchmark.section.control"));
        // A single button starts or cancels depending on the controller state read at draw time,
        // coloured red while a run is active and green otherwise.
        button(graphics, mouseX, mouseY, windowId, x + 8, controlY + 18, leftWidth - 16, 18,
                Component.translatable(benchmark.running() ? GpuShift.key("benchmark.cancel") : GpuShift.key("benchmark.start")),
                () -> {
                    if (benchmark.running()) {
                        benchmark.cancel();
                    } else {
                        // Options are pushed before start, which receives the current nano time
                        // and FPS. The desktop then closes so the run measures gameplay instead of
                        // this screen.
                        benchmark.setOptions(benchmarkOptions);
                        benchmark.start(System.nanoTime(), runtime().currentFps());
                        if (minecraft != null) {
                            minecraft.setScreen(null);
                        }
                    }
                }, benchmark.running() ? RED : GREEN);
        // Two half-width buttons share the row, with 8-pixel margins and an 8-pixel gap between
        // them.
        int half = (leftWidth - 24) / 2;
        button(graphics, mouseX, mouseY, windowId, x + 8, controlY + 42, half, 18,
                Component.translatable(GpuShift.key("benchmark.openFolder")), this::openBenchmarkFolder);
        button(graphics, mouseX, mouseY, windowId, x + 16 + half, controlY + 42, half, 18,
                Component.translatable(GpuShift.key("benchmark.copyResult")), () -> {
                    BenchmarkRunResult result = benchmark.lastResult();
                    if (result != null && minecraft != null) {
                        minecraft.keyboardHandler.setClipboard(result.fullSummary());
                    }
                });

        // The right column section spans the content height minus 52 pixels, leaving room for the
        // subtitle at the top and the help bar at the bottom.
        renderSection(graphics, rightX, paramsY, rightWidth, h - 52, GpuShift.key("benchmark.section.lastResult"));
        renderLastResult(graphics, rightX + 8, paramsY + 28, rightWidth - 16);
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, helpY, w,
                GpuShift.key("benchmark.help.default"));
    }

    /**
     * The GPU particle window. Its controls go to GpuParticleBetaServices.settings directly
     * instead of through applySetting.
     */
    private void renderGpu(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("beta.gpuParticles.subtitle")),
                x + w / 2, y + 4, GOLD);
        int sectionY = y + 26;
        renderSection(graphics, x, sectionY, w, 124, GpuShift.key("beta.gpuParticles.title"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 18, w,
                GpuShift.key("beta.gpuParticles.enabled"), config.gpuParticleLayerEnabled(),
                () -> GpuParticleBetaServices.settings().setGpuParticleLayerEnabled(
                        !GpuParticleBetaServices.config().gpuParticleLayerEnabled()),
                GpuShift.key("beta.gpuParticles.help"));
        cycleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 42, w,
                GpuShift.key("beta.gpuParticles.mode"), Component.literal(config.gpuParticleMode().name()),
                () -> {
                    // The button only alternates between SAFE and FORCE; any mode other than SAFE
                    // is replaced by SAFE.
                    GpuParticleMode next = GpuParticleBetaServices.config().gpuParticleMode() == GpuParticleMode.SAFE
                            ? GpuParticleMode.FORCE : GpuParticleMode.SAFE;
                    GpuParticleBetaServices.settings().setGpuParticleMode(next);
                }, GpuShift.key("beta.gpuParticles.help"));
        stepperRow(graphics, mouseX, mouseY, windowId, x, sectionY + 66, w,
                GpuShift.key("beta.gpuParticles.maxInstances"),
                Integer.toString(config.gpuParticleMaxInstances()),
                () -> GpuParticleBetaServices.settings().setGpuParticleMaxInstances(config.gpuParticleMaxInstances() - 1024),
                () -> GpuParticleBetaServices.settings().setGpuParticleMaxInstances(config.gpuParticleMaxInstances() + 1024),
                GpuShift.key("beta.gpuParticles.help"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 90, w,
                GpuShift.key("beta.gpuParticles.debug"), config.gpuParticleDebugOverlay(),
                () -> GpuParticleBetaServices.settings().setGpuParticleDebugOverlay(
                        !GpuParticleBetaServices.config().gpuParticleDebugOverlay()),
                GpuShift.key("beta.gpuParticles.help"));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                GpuShift.key("beta.gpuParticles.help"));
    }

    /**
     * The block-entity budget window, built the same way as the GPU window but writing through
     * BlockEntityBudgetBetaServices.settings.
     */
    private void renderBlockEntities(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("beta.blockEntities.subtitle")),
                x + w / 2, y + 4, GOLD);
        int sectionY = y + 26;
        renderSection(graphics, x, sectionY, w, 124, GpuShift.key("beta.blockEntities.title"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 18, w,
                GpuShift.key("beta.blockEntities.enabled"), config.blockEntityBudgetEnabled(),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetEnabled(
                        !BlockEntityBudgetBetaServices.config().blockEntityBudgetEnabled()),
                GpuShift.key("beta.blockEntities.help"));
        stepperRow(graphics, mouseX, mouseY, windowId, x, sectionY + 42, w,
                GpuShift.key("beta.blockEntities.distance"),
                config.blockEntityBudgetDistance() + "m",
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDistance(config.blockEntityBudgetDistance() - 16),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDistance(config.blockEntityBudgetDistance() + 16),
                GpuShift.key("beta.blockEntities.help"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 66, w,
                GpuShift.key("beta.blockEntities.itemFrames"), config.itemFrameBudgetEnabled(),
                () -> BlockEntityBudgetBetaServices.settings().setItemFrameBudgetEnabled(
                        !BlockEntityBudgetBetaServices.config().itemFrameBudgetEnabled()),
                GpuShift.key("beta.blockEntities.help"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 90, w,
                GpuShift.key("beta.blockEntities.debug"), config.blockEntityBudgetDebugOverlay(),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDebugOverlay(
                        !BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()),
                GpuShift.key("beta.blockEntities.help"));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                GpuShift.key("beta.blockEntities.help"));
    }

    /**
     * The UI preferences window, which controls the background blur and the open-window limit.
     */
    private void renderPreferences(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        GpuShiftBetaUiConfig config = uiConfig();
        renderSection(graphics, x, y, w, 78, GpuShift.key("beta.desktop.window.preferences"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, y + 18, w,
                GpuShift.key("beta.ui.backgroundBlur"), config.uiBackgroundBlurEnabled(),
                () -> GpuShiftBetaUiServices.settings().setUiBackgroundBlurEnabled(
                        !GpuShiftBetaUiServices.config().uiBackgroundBlurEnabled()),
                GpuShift.key("beta.ui.help"));
        stepperRow(graphics, mouseX, mouseY, windowId, x, y + 42, w,
                GpuShift.key("beta.ui.maxWindows"), Integer.toString(config.uiMaxOpenWindows()),
                () -> {
                    // After the limit changes, enforceLimit runs with a fresh read of the UI
                    // config, so the already open windows are checked against the stored value
                    // instead of the requested one.
                    GpuShiftBetaUiServices.settings().setUiMaxOpenWindows(config.uiMaxOpenWindows() - 1);
                    windows.enforceLimit(uiConfig().uiMaxOpenWindows());
                },
                () -> {
                    GpuShiftBetaUiServices.settings().setUiMaxOpenWindows(config.uiMaxOpenWindows() + 1);
                    windows.enforceLimit(uiConfig().uiMaxOpenWindows());
                },
                GpuShift.key("beta.ui.help"));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                GpuShift.key("beta.ui.help"));
    }

    /**
     * The auto-tune result window. It needs both the runtime's last recommendation and the
     * benchmark's last result before it shows any numbers.
     */
    private void renderAutoTuneResult(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        // Missing either one shows a placeholder with a button that starts auto-tune, which closes
        // the desktop on success as in the Settings window.
        if (recommendation == null || result == null) {
            renderSection(graphics, x, y, w, 78, GpuShift.key("autotune.title"));
            graphics.drawString(font, Component.translatable(GpuShift.key("autotune.noResult")),
                    x + 8, y + 24, MUTED_TEXT, false);
            button(graphics, mouseX, mouseY, windowId, x + 8, y + 48, w - 16, BUTTON_HEIGHT,
                    Component.translatable(GpuShift.key("quickSetup.autoTune")), () -> {
                        if (runtime().startAutoTune() && minecraft != null) {
                            minecraft.setScreen(null);
                        }
                    });
            renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                    GpuShift.key("quickSetup.help.calibration"));
            return;
        }

        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("autotune.subtitle")),
                x + w / 2, y, MUTED_TEXT);
        int resultY = y + 20;
        int recommendationY = resultY + 112;
        renderSection(graphics, x, resultY, w, 104, GpuShift.key("autotune.section.result"));
        int yy = resultY + 24;
        // Seconds come from integer division, so 59,999 ms shows as "59 sec".
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.actualDuration"),
                Component.literal((result.totalDurationMillis() / 1000L) + " sec"));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.offAvgFps"),
                Component.literal(format(result.offStats().averageFps())));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.onAvgFps"),
                Component.literal(format(result.onStats().averageFps())));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.delta"),
                Component.literal(result.compactSummary()));
        drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.low1"),
                Component.literal("OFF " + format(result.offStats().onePercentLowFps()) + " / ON "
                        + format(result.onStats().onePercentLowFps())));

        renderSection(graphics, x, recommendationY, w, 96, GpuShift.key("autotune.section.recommendation"));
        yy = recommendationY + 24;
        // Shows the profile name, or OFF when the recommendation disables the mod, followed by the
        // particle scale in percent and the cull distance. An enabled BALANCED, 0.75, 64 yields
        // "BALANCED | 75% | 64m".
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.recommended"),
                Component.literal((recommendation.enabled() ? recommendation.profile().name() : "OFF") + " | "
                        + format(recommendation.particleBudgetScale() * 100.0) + "% | "
                        + recommendation.entityCullDistance() + "m"));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("configuration.shaderAssistEnabled"),
                onOff(recommendation.shaderAssistEnabled()));
        drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.confidence"),
                Component.translatable(GpuShift.key("autotune.confidence." + recommendation.confidence().name().toLowerCase(Locale.ROOT))));
        graphics.drawString(font, fitToWidth(Component.translatable(recommendation.reasonTranslationKey()), w - 24),
                x + 12, recommendationY + 76, GREEN, false);

        // Three equal buttons above the help bar, laid out the same way as the Settings window's
        // button row.
        int buttonsY = y + h - HELP_HEIGHT - BUTTON_HEIGHT - 10;
        int third = (w - 16) / 3;
        button(graphics, mouseX, mouseY, windowId, x, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.apply")), () -> {
                    // Apply hands the recommendation to the runtime and then closes only this
                    // window; Ignore just closes it.
                    runtime().applyAutoTuneRecommendation();
                    windows.close(windowId);
                });
        button(graphics, mouseX, mouseY, windowId, x + third + 8, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.openReport")), this::openBenchmarkFolder);
        button(graphics, mouseX, mouseY, windowId, x + (third + 8) * 2, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.ignore")), () -> windows.close(windowId));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                recommendation.reasonTranslationKey());
    }

    /**
     * Draws a bordered section box with a gold title in its top-left corner. Callers place their
     * rows about 16 to 18 pixels below the section top, clear of the title.
     */
    private void renderSection(GuiGraphics graphics, int x, int y, int w, int h, String titleKey) {
        fillBordered(graphics, x, y, x + w, y + h, SECTION);
        graphics.drawString(font, Component.translatable(titleKey), x + 6, y + 5, GOLD, false);
    }

    /**
     * A larger toggle used for the master switch: the whole box is the hotspot, and a 44x16 switch
     * sits near the right edge.
     */
    private void togglePill(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h,
                            String labelKey, boolean value, Runnable action, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 8, y + 9, TEXT, false);
        drawSwitch(graphics, x + w - 52, y + 5, 44, 16, value);
        addHotspot(windowId, x, y, w, h, helpKey, (mx, my) -> action.run());
    }

    /**
     * Draws the profile chooser as one segment per PROFILES entry, with the selected profile
     * marked by a gold bar. Selection is read from a fresh snapshot for each segment.
     */
    private void profileSegments(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                                 int h, String labelKey, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 8, y + 9, TEXT, false);
        int segmentsX = x + 74;
        // With the Settings layout w = 322, so each segment is max(58, (322 - 80) / 3) = 80 wide.
        // Earlier segments end 2 pixels early to leave a gap.
        int segmentWidth = Math.max(58, (w - 80) / PROFILES.length);
        for (int i = 0; i < PROFILES.length; i++) {
            Profile profile = PROFILES[i];
            int x1 = segmentsX + i * segmentWidth;
            // The last segment stretches to 5 pixels from the right edge so integer rounding
            // leaves no empty space. In the example above it is 83 wide.
            int x2 = i == PROFILES.length - 1 ? x + w - 5 : x1 + segmentWidth - 2;
            boolean selected = settings().snapshot().profile() == profile;
            boolean segmentHovered = contains(mouseX, mouseY, x1, y + 5, x2 - x1, h - 9);
            fillBordered(graphics, x1, y + 5, x2, y + h - 4,
                    selected ? 0xDD2B2B2B : (segmentHovered ? 0xDD343434 : 0xCC202020));
            if (selected) {
                graphics.fill(x1 + 2, y + 5, x2 - 2, y + 7, GOLD);
            }
            graphics.drawCenteredString(font, Component.literal(formatEnum(profile)), (x1 + x2) / 2, y + 9,
                    selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            // Each segment has its own hotspot that saves the chosen profile through applySetting;
            // the surrounding row registers none.
            addHotspot(windowId, x1, y + 5, x2 - x1, h - 9, helpKey,
                    (mx, my) -> applySetting(() -> settings().setProfile(profile)));
        }
    }

    /**
     * The preset chooser, laid out like profileSegments but in a standard option row, with the
     * segments starting 132 pixels in.
     */
    private void presetSegments(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                               String labelKey, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        int segmentsX = x + 132;
        // With leftWidth 412, each segment is max(54, (412 - 138) / 3) = 91 wide.
        int segmentWidth = Math.max(54, (w - 138) / PRESETS.length);
        for (int i = 0; i < PRESETS.length; i++) {
            BenchmarkPreset preset = PRESETS[i];
            int x1 = segmentsX + i * segmentWidth;
            int x2 = i == PRESETS.length - 1 ? x + w - 6 : x1 + segmentWidth - 3;
            boolean selected = benchmarkOptions.preset() == preset;
            boolean segmentHovered = contains(mouseX, mouseY, x1, y + 2, x2 - x1, 16);
            fillBordered(graphics, x1, y + 2, x2, y + OPTION_HEIGHT - 2,
                    selected ? 0xDD2B2B2B : (segmentHovered ? 0xDD343434 : 0xCC202020));
            if (selected) {
                graphics.fill(x1 + 2, y + 2, x2 - 2, y + 4, GOLD);
            }
            graphics.drawCenteredString(font, Component.literal(formatEnum(preset)), (x1 + x2) / 2, y + 6,
                    selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            addHotspot(windowId, x1, y + 2, x2 - x1, 16, helpKey,
                    (mx, my) -> benchmarkOptions = benchmarkOptions.withPreset(preset));
        }
    }

    /**
     * A full-width row whose whole area toggles the value. The switch shows the ON or OFF label
     * centred on it, and the trailing "v" is decoration only.
     */
    private void toggleRow(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                           String labelKey, boolean value, Runnable action, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        drawSwitch(graphics, x + w - 92, y + 3, 74, 14, value);
        graphics.drawCenteredString(font, onOff(value), x + w - 55, y + 5, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.literal("v"), x + w - 10, y + 5, 0xFFE0E0E0);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> action.run());
    }

    /**
     * Delegates to toggleRow, so benchmark toggles look and behave exactly like settings toggles.
     */
    private void benchmarkToggle(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                                 String labelKey, boolean value, Runnable action, String helpKey) {
        toggleRow(graphics, mouseX, mouseY, windowId, x, y, w, labelKey, value, action, helpKey);
    }

    /**
     * A full-width row that advances a value on each click, with no menu. The value box is a third
     * of the width, held between 112 and 158, and ends before the 18-pixel arrow box.
     */
    private void cycleRow(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                          String labelKey, Component value, Runnable action, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        // For w = 440, w / 3 = 146, so the box runs from x + 294 to x + 416 and the text is
        // truncated to fit 122 pixels.
        int boxX = x + w - Math.min(158, Math.max(112, w / 3));
        fillBordered(graphics, boxX, y + 3, x + w - 24, y + OPTION_HEIGHT - 3, 0xCC2A2418);
        graphics.drawCenteredString(font, fitToWidth(value, x + w - 28 - boxX), (boxX + x + w - 24) / 2,
                y + 6, GOLD);
        fillBordered(graphics, x + w - 24, y + 3, x + w - 6, y + OPTION_HEIGHT - 3, 0xCC292929);
        graphics.drawCenteredString(font, Component.literal("v"), x + w - 15, y + 6, TEXT);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> action.run());
    }

    /**
     * A row with minus and plus buttons and the value centred between them.
     */
    private void stepperRow(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                            String labelKey, String value, Runnable decrement, Runnable increment, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        // Row-wide hotspot only feeds the help bar; clicks are handled by the buttons below.
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> {
        });
        // The minus button sits 172 pixels from the right, the value is centred 96 from the right,
        // and plus sits 24 from the right. Both buttons are registered after the row hotspot, so
        // they win.
        int minusX = x + w - 172;
        int plusX = x + w - 24;
        smallButton(graphics, mouseX, mouseY, windowId, minusX, y + 3, 18, 14, Component.literal("-"), decrement, helpKey);
        graphics.drawCenteredString(font, Component.literal(value), x + w - 96, y + 6, TEXT);
        smallButton(graphics, mouseX, mouseY, windowId, plusX, y + 3, 18, 14, Component.literal("+"), increment, helpKey);
    }

    /**
     * A slider row. Only clicks on the track change the value, and they snap it to the step grid.
     * The rest of the row only supplies help text.
     */
    private void sliderRow(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                           String labelKey, IntSupplier getter, IntConsumer setter, int min, int max, int step,
                           String suffix, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> {
        });
        // The track starts at least 164 pixels in and leaves 64 pixels on the right for the value
        // text. For w = 440 it starts at x + 202 and is 174 wide.
        int trackX = x + Math.max(164, w - 238);
        int trackY = y + 7;
        int trackWidth = w - (trackX - x) - 64;
        // The displayed value is snapped into [min, max] on the step grid, and the fill fraction
        // comes from it. The divisor is kept at least 1 so min == max does not divide by zero.
        int value = clampToStep(getter.getAsInt(), min, max, step);
        double fraction = (double) (value - min) / Math.max(1, max - min);
        // The knob is 7 pixels wide and centred on the fill end. A value of 50 on a 0 to 100
        // slider with a 174-pixel track ends the fill at trackX + 87.
        int fillEnd = trackX + (int) Math.round(trackWidth * fraction);
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 6, 0xFF090909);
        graphics.fill(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + 5, 0xFF1E1E1E);
        graphics.fill(trackX + 1, trackY + 1, fillEnd, trackY + 5, GREEN);
        int knobX = fillEnd - 3;
        graphics.fill(knobX, y + 4, knobX + 7, y + 17, 0xFFB9B9B9);
        graphics.fill(knobX + 1, y + 5, knobX + 6, y + 16, 0xFFE0E0E0);
        graphics.drawString(font, Component.literal(value + suffix), x + w - 44, y + 6, 0xFFFFFFFF, false);
        // Clicking the track snaps the value to the nearest step.
        addHotspot(windowId, trackX, y + 2, trackWidth, 16, helpKey, (mx, my) -> {
            // A click is mapped to a fraction of the track, clamped to [0, 1], and rounded to
            // whole steps. On the particle slider a click 87 pixels in gives 0.5 of 20 steps,
            // which is 10, so the new value is 50.
            double clicked = (mx - trackX) / Math.max(1.0, trackWidth);
            int stepped = min + (int) Math.round(clamp(clicked, 0.0, 1.0) * ((max - min) / (double) step)) * step;
            setter.accept(clampToStep(stepped, min, max, step));
        });
    }

    /**
     * Fills the right column of the Benchmark window from the controller's last result, or shows a
     * single placeholder line when there is none.
     */
    private void renderLastResult(GuiGraphics graphics, int x, int y, int w) {
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        if (result == null) {
            graphics.drawString(font, Component.translatable(GpuShift.key("benchmark.noResult")), x, y, MUTED_TEXT, false);
            return;
        }
        int yy = y;
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.status"),
                Component.translatable(GpuShift.key("benchmark.result.success")));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.actualDuration"),
                Component.literal((result.totalDurationMillis() / 1000L) + " sec"));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.expectedDuration"),
                Component.literal((result.expectedDurationMillis() / 1000L) + " sec"));
        // Extra 8-pixel gaps split the lines into duration, frame-rate and summary groups. Each
        // drawResultLine advances yy by 14.
        yy += 8;
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.offAvgFps"),
                Component.literal(format(result.offStats().averageFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onAvgFps"),
                Component.literal(format(result.onStats().averageFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onLow1"),
                Component.literal(format(result.onStats().onePercentLowFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onLow01"),
                Component.literal(format(result.onStats().pointOnePercentLowFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onMaxFps"),
                Component.literal(format(result.onStats().maxFps())));
        yy += 8;
        graphics.drawString(font, fitToWidth(Component.literal(result.compactSummary()), w), x, yy, 0xFF8FE88F, false);
        yy += 18;
        // The overhead warning line appears only when the result flags it; otherwise the file
        // lines move up by 18 pixels.
        if (result.overheadWarning()) {
            graphics.drawString(font, fitToWidth(Component.translatable(GpuShift.key("benchmark.result.overheadWarning")), w), x, yy, 0xFFFF9C5A, false);
            yy += 18;
        }
        // Only the file name of the CSV path is shown, or N/A when no CSV was written.
        String file = result.csvPath() == null ? "N/A" : result.csvPath().getFileName().toString();
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.file"), Component.literal(file));
        drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.size"),
                Component.literal(formatFileSize(result.csvSizeBytes())));
    }

    /**
     * Draws the label in the left half and the value in the right half, with the value truncated
     * to w / 2. It returns the y for the next line, 14 pixels lower.
     */
    private int drawResultLine(GuiGraphics graphics, int x, int y, int w, String key, Component value) {
        graphics.drawString(font, Component.translatable(key), x, y, MUTED_TEXT, false);
        graphics.drawString(font, fitToWidth(value, w / 2), x + w / 2, y, TEXT, false);
        return y + 14;
    }

    /**
     * Shows help for the control under the cursor, chosen as the newest hotspot of this window
     * that has a help key, or the given default key otherwise.
     */
    private void renderHelpBar(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                               String defaultHelpKey) {
        Component help = Component.translatable(defaultHelpKey);
        // The search only sees hotspots registered earlier in this frame. Each window draws its
        // help bar last so all of its controls are included.
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (windowId.equals(hotspot.windowId()) && hotspot.helpKey() != null && hotspot.contains(mouseX, mouseY)) {
                help = Component.translatable(hotspot.helpKey());
                break;
            }
        }
        fillBordered(graphics, x, y, x + w, y + HELP_HEIGHT, 0xD0161616);
        graphics.fill(x + 8, y + 6, x + 18, y + 18, 0xFF2577A8);
        graphics.drawCenteredString(font, Component.literal("i"), x + 13, y + 7, 0xFFFFFFFF);
        graphics.drawString(font, fitToWidth(help, w - 36), x + 26, y + 8, 0xFFE8E8E8, false);
    }

    /**
     * A plain labelled row with its value at the right, clickable over its whole area and without
     * any help key.
     */
    private void rowButton(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                           String labelKey, Component value, Runnable action) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, BUTTON_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + BUTTON_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        graphics.drawString(font, value, x + w - Math.min(150, font.width(value)), y + 6, TEXT, false);
        addHotspot(windowId, x, y, w, BUTTON_HEIGHT, null, (mx, my) -> action.run());
    }

    /**
     * A stepper row built from regular buttons, with the row itself drawn unhovered and
     * registering no hotspot of its own.
     */
    private void stepper(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w,
                         String labelKey, String value, Runnable decrement, Runnable increment) {
        fillBordered(graphics, x, y, x + w, y + BUTTON_HEIGHT, ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        button(graphics, mouseX, mouseY, windowId, x + w - 136, y + 3, 20, 14, Component.literal("-"), decrement);
        graphics.drawCenteredString(font, Component.literal(value), x + w - 72, y + 6, TEXT);
        button(graphics, mouseX, mouseY, windowId, x + w - 24, y + 3, 20, 14, Component.literal("+"), increment);
    }

    /**
     * Shortcut that uses the standard row colour as the button's resting colour.
     */
    private void button(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h,
                        Component label, Runnable action) {
        button(graphics, mouseX, mouseY, windowId, x, y, w, h, label, action, ROW);
    }

    private void button(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h,
                        Component label, Runnable action, int baseColor) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : baseColor);
        // Vertical text offset is (h - 8) / 2 with a minimum of 4: 6 for a 20-pixel button and 5
        // for an 18-pixel one.
        graphics.drawCenteredString(font, fit(label, w - 8), x + w / 2, y + Math.max(4, (h - 8) / 2), TEXT);
        addHotspot(windowId, x, y, w, h, null, (mx, my) -> action.run());
    }

    /**
     * A compact button that, unlike button, carries a help key so the help bar still explains the
     * row while the cursor is over it.
     */
    private void smallButton(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h,
                             Component label, Runnable action, String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : 0xCC292929);
        graphics.drawCenteredString(font, label, x + w / 2, y + Math.max(3, (h - 8) / 2), TEXT);
        addHotspot(windowId, x, y, w, h, helpKey, (mx, my) -> action.run());
    }

    /**
     * Returns the component unchanged when it fits. Otherwise it cuts the plain text to the width
     * left after "..." and appends the ellipsis, which drops any styling from the original
     * component.
     */
    private Component fit(Component component, int maxWidth) {
        String value = component.getString();
        if (font.width(value) <= maxWidth) {
            return component;
        }
        return Component.literal(font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width("..."))) + "...");
    }

    /**
     * Same behaviour as fit under a second name; both are called in this class.
     */
    private Component fitToWidth(Component component, int maxWidth) {
        return fit(component, maxWidth);
    }

    /**
     * Translated ON or OFF label shared by toggles and result lines.
     */
    private Component onOff(boolean value) {
        return Component.translatable(GpuShift.key(value ? "config.on" : "config.off"));
    }

    /**
     * Hotspots are appended in drawing order. The click and help searches walk the list backwards,
     * so later registrations cover earlier ones where they overlap.
     */
    private void addHotspot(String windowId, int x, int y, int w, int h, String helpKey, MouseAction action) {
        hotspots.add(new Hotspot(windowId, x, y, w, h, helpKey, action));
    }

    /**
     * Runs the change and then saves the core settings, so each use of this helper persists
     * immediately.
     */
    private static void applySetting(Runnable action) {
        action.run();
        settings().save();
    }

    /**
     * The switch is a bordered block, green when on and red when off, with no separate knob.
     */
    private static void drawSwitch(GuiGraphics graphics, int x, int y, int w, int h, boolean on) {
        fillBordered(graphics, x, y, x + w, y + h, on ? GREEN : RED);
    }

    /**
     * Clamps to [min, max] and rounds the offset from min to the nearest step. For 37 with min 16
     * and step 16, (37 - 16) / 16 = 1.3125 rounds to 1, giving 32.
     */
    private static int clampToStep(int value, int min, int max, int step) {
        int clamped = Math.max(min, Math.min(max, value));
        return min + Math.round((float) (clamped - min) / step) * step;
    }

    /**
     * Plain bounds check used for the track click fraction.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Zero or negative sizes show N/A. Below 1 MiB the size is given in KB with one decimal, so
     * 1536 becomes "1.5 KB"; from 1 MiB on it is given in MB, so 3,145,728 becomes "3.00 MB".
     */
    private static String formatFileSize(long bytes) {
        if (bytes <= 0L) {
            return "N/A";
        }
        if (bytes < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Creates the output directory first so the platform opener has a path to show. A failure to
     * create it is ignored and the open is still attempted.
     */
    private void openBenchmarkFolder() {
        try {
            Files.createDirectories(runtime().benchmarkOutputDirectory());
        } catch (IOException ignored) {
        }
        Util.getPlatform().openPath(runtime().benchmarkOutputDirectory());
    }

    /**
     * Three nested fills draw a dark outer edge, a light inner edge and then the body. Boxes
     * narrower or shorter than 4 pixels leave no room for the body.
     */
    private static void fillBordered(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        graphics.fill(x1, y1, x2, y2, BORDER_DARK);
        graphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        graphics.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    /**
     * Both edges are inclusive, so a 24-pixel button answers to 25 columns. Window hit tests and
     * hotspots share this rule.
     */
    private static boolean contains(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Turns an enum constant into a label: "BALANCED" becomes "Balanced", and underscores become
     * spaces.
     */
    private static String formatEnum(Enum<?> value) {
        String name = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Whole number with locale-independent formatting and half-up rounding, so 59.5 shows as "60".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * UI preferences such as blur, the window limit and saved positions, read fresh on each call.
     */
    private static GpuShiftBetaUiConfig uiConfig() {
        return GpuShiftBetaUiServices.config();
    }

    /**
     * Core settings service shared by the Settings window and applySetting.
     */
    private static GpuShiftSettings settings() {
        return GpuShiftClientServices.settings();
    }

    /**
     * Client runtime singleton that owns the benchmark controller and the auto-tune state.
     */
    private static GpuShiftClientRuntime runtime() {
        return GpuShiftClientRuntime.INSTANCE;
    }

    /**
     * Callback stored in each Hotspot. It receives the click coordinates, which the slider uses to
     * find the clicked point on its track.
     */
    @FunctionalInterface
    private interface MouseAction {
        void click(double mouseX, double mouseY);
    }

    /**
     * A clickable rectangle recorded during render. A null windowId marks a dock button, and a
     * null helpKey keeps the help bar from switching to it.
     */
    private record Hotspot(String windowId, int x, int y, int width, int height, String helpKey, MouseAction action) {
        boolean contains(double mouseX, double mouseY) {
            return GpuShiftBetaDesktopScreen.contains(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Every window the desktop can show, with its stable id, title key and fixed size. The id
     * links the manager state, saved positions and byId lookups.
     */
    private enum WindowKind {
        SETTINGS("settings", "beta.desktop.window.settings", 460, 456, true),
        BENCHMARK("benchmark", "beta.desktop.window.benchmark", 620, 500, true),
        GPU("gpu", "beta.desktop.window.gpu", 400, 230, true),
        BLOCK_ENTITIES("block_entities", "beta.desktop.window.blockEntities", 420, 232, true),
        AUTOTUNE_RESULT("autotune", "beta.desktop.window.autotune", 540, 330, true),
        /**
         * PREFERENCES is the only kind created with contentWindow false; the flag is passed
         * unchanged into the window state.
         */
        PREFERENCES("ui", "beta.desktop.window.preferences", 320, 166, false);

        private final String id;
        private final String titleKey;
        private final int width;
        private final int height;
        private final boolean contentWindow;

        WindowKind(String id, String titleKey, int width, int height, boolean contentWindow) {
            this.id = id;
            // The title key is stored with the mod's key prefix already applied, so titleKey() can
            // go straight to Component.translatable.
            this.titleKey = GpuShift.key(titleKey);
            this.width = width;
            this.height = height;
            this.contentWindow = contentWindow;
        }

        String id() {
            return id;
        }

        String titleKey() {
            return titleKey;
        }

        int width() {
            return width;
        }

        int height() {
            return height;
        }

        boolean contentWindow() {
            return contentWindow;
        }

        /**
         * Linear search over the six constants that returns null for an unknown id, which
         * renderWindow treats as nothing to draw.
         */
        static WindowKind byId(String id) {
            for (WindowKind kind : values()) {
                if (kind.id.equals(id)) {
                    return kind;
                }
            }
            return null;
        }
    }
}
