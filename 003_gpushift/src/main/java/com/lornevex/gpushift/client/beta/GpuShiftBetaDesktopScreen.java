/*
 * Draws an in-game desktop of movable, resizable, overlapping windows for the settings, benchmark,
 * GPU particle and mob layers, block-entity budget, chunk scheduler, auto-tune result and UI
 * preferences, plus a dock of buttons that opens them. Window geometry and stacking live in a
 * GpuShiftWindowManager owned by the screen. Each render clears the hotspot list, draws the dock
 * and then each window in the manager's render order, and each interactive control registers a
 * Hotspot rectangle with its click action and tooltip key as it is drawn. Mouse events pick the
 * topmost window by focus order and then resolve against the hotspots from the latest frame, so a
 * click acts on what was last painted. Scrollable windows wrap their controls between beginScroll
 * and endScroll, which shift drawing and make addHotspot move and clip rectangles to the viewport;
 * core setting changes are saved at once by applySetting, and window bounds are persisted when a
 * drag, resize or close ends.
 */
package com.lornevex.gpushift.client.beta;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.AutoTuneRecommendation;
import com.lornevex.gpushift.core.BenchmarkController;
import com.lornevex.gpushift.core.BenchmarkEnvironmentSnapshot;
import com.lornevex.gpushift.core.BenchmarkOptions;
import com.lornevex.gpushift.core.BenchmarkPreset;
import com.lornevex.gpushift.core.BenchmarkRunResult;
import com.lornevex.gpushift.core.BenchmarkScenario;
import com.lornevex.gpushift.core.BlockEntityBudgetConfig;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.ConfigSnapshot;
import com.lornevex.gpushift.core.GpuParticleBackendMode;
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * All open windows, scroll offsets and benchmark options belong to this instance. The static open
 * method creates a fresh screen, so those start over each time, and only bounds saved through the
 * UI settings carry over into the new windows.
 */
public final class GpuShiftBetaDesktopScreen extends Screen {
    /**
     * Colors are packed ARGB ints as GuiGraphics.fill and drawString take them. The panel and row
     * colors keep some transparency so the game shows through behind the windows.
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
     * Height of the title strip. A press in this strip starts a drag, and window content begins
     * TITLEBAR + 10 below the window top.
     */
    private static final int TITLEBAR = 20;
    private static final int OPTION_HEIGHT = 20;
    private static final int HELP_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Width in pixels of the band inside each window edge that acts as a resize grip. A point near
     * a corner lies in two bands and gets two grip flags.
     */
    private static final int RESIZE_EDGE = 5;
    /**
     * The order of this array sets the left-to-right order of the profile segments in the settings
     * header. A profile not listed here cannot be picked from that header.
     */
    private static final Profile[] PROFILES = {Profile.QUALITY, Profile.BALANCED, Profile.PERFORMANCE};
    /**
     * Same role for the benchmark preset segments: array order is display order, and only these
     * presets are offered.
     */
    private static final BenchmarkPreset[] PRESETS = {BenchmarkPreset.QUICK, BenchmarkPreset.STANDARD, BenchmarkPreset.STRESS};

    /**
     * Screen restored by onClose. It can be null, and setScreen(null) then returns straight to the
     * game.
     */
    private final Screen parent;
    /**
     * Consulted only by init, and only when the manager holds no windows yet.
     */
    private final WindowKind initialWindow;
    /**
     * Holds each window's id, position, size and focus order for this screen's lifetime. Every hit
     * test and every draw reads it.
     */
    private final GpuShiftWindowManager windows = new GpuShiftWindowManager();
    /**
     * Rebuilt from scratch on every frame by the draw helpers. Mouse handlers scan it from the
     * end, so the control registered last wins when rectangles overlap.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();
    /**
     * Scroll offset in pixels per window id. It is clamped again in beginScroll on each frame, so
     * a value left over after a window grew corrects itself.
     */
    private final Map<String, Integer> scrollOffsets = new HashMap<>();

    /**
     * Benchmark parameters edited in the benchmark window. Each control assigns the value returned
     * by a with-method back to this field, and startBenchmark receives it as it stands.
     */
    private BenchmarkOptions benchmarkOptions = BenchmarkOptions.defaults();
    /**
     * Non-null from a press on a title bar until the button is released. The two offsets keep the
     * grab point fixed under the cursor.
     */
    private String draggingWindowId;
    private int dragOffsetX;
    private int dragOffsetY;
    private String resizingWindowId;
    private ResizeGrip resizingGrip = ResizeGrip.NONE;
    /**
     * Snapshot taken when a resize starts. resizeWindow measures each drag step against these
     * values rather than against the previous step.
     */
    private int resizeStartMouseX;
    private int resizeStartMouseY;
    private int resizeStartX;
    private int resizeStartY;
    private int resizeStartWidth;
    private int resizeStartHeight;
    /**
     * Describe the scroll region currently open between beginScroll and endScroll. addHotspot
     * reads them, and they are zeroed outside that span so hotspots registered later are not
     * shifted.
     */
    private String activeScrollWindowId;
    private int activeScrollOffset;
    private int activeScrollX1;
    private int activeScrollY1;
    private int activeScrollX2;
    private int activeScrollY2;

    /**
     * Public entry opens with the settings window in front.
     */
    public GpuShiftBetaDesktopScreen(Screen parent) {
        this(parent, WindowKind.SETTINGS);
    }

    /**
     * A null initial kind falls back to SETTINGS, so init always has a window to open.
     */
    private GpuShiftBetaDesktopScreen(Screen parent, WindowKind initialWindow) {
        super(Component.translatable(GpuShift.key("beta.desktop.title")));
        this.parent = parent;
        this.initialWindow = initialWindow == null ? WindowKind.SETTINGS : initialWindow;
    }

    /**
     * Replaces whatever screen is showing with a new desktop, even when a desktop is already open.
     */
    public static void open(Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new GpuShiftBetaDesktopScreen(parent));
    }

    /**
     * Brings the GPU window forward, reusing a desktop that is already on screen.
     */
    public static boolean openGpuWindow(Screen parent) {
        return openWindow(parent, WindowKind.GPU);
    }

    /**
     * Brings the auto-tune result window forward in the same way.
     */
    public static boolean openAutoTuneResult(Screen parent) {
        return openWindow(parent, WindowKind.AUTOTUNE_RESULT);
    }

    /**
     * Reports true in every case, whether it reused a desktop or created one.
     */
    private static boolean openWindow(Screen parent, WindowKind kind) {
        Minecraft minecraft = Minecraft.getInstance();
        // When a desktop is already current, the window is added to or focused on it, which keeps
        // its other windows and their scroll positions.
        if (minecraft.screen instanceof GpuShiftBetaDesktopScreen desktop) {
            desktop.open(kind);
        } else {
            minecraft.setScreen(new GpuShiftBetaDesktopScreen(parent, kind));
        }
        return true;
    }

    /**
     * init runs when the screen is first shown and again whenever it is laid out for a new size.
     * Only the first call with an empty manager opens the initial window.
     */
    @Override
    protected void init() {
        if (windows.windows().isEmpty()) {
            open(initialWindow);
        } else {
            // Each window is moved to its own current coordinates with the new screen size, so the
            // manager can refit it to the new bounds.
            for (GpuShiftWindowState window : windows.windows()) {
                windows.move(window.id(), window.x(), window.y(), this.width, this.height);
            }
            // Afterwards any window larger than the new screen allows is shrunk.
            resizeWindowsToScreen();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Every control re-registers its hotspot below. Clicks that arrive between frames are
        // matched against this frame's list.
        hotspots.clear();
        // With blur enabled the standard screen background is used; otherwise a translucent black
        // fill dims the world.
        if (uiConfig().uiBackgroundBlurEnabled()) {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        } else {
            graphics.fill(0, 0, this.width, this.height, 0xB0000000);
        }
        // The dock is drawn first, so any window dragged over it covers it.
        renderDock(graphics, mouseX, mouseY);
        // Flushing here submits the batched dock geometry before the z translation below changes.
        graphics.flush();

        // Each window is drawn 20 units further along z than the previous one, in the manager's
        // render order, so later windows cover earlier ones.
        int windowZ = 20;
        for (GpuShiftWindowState window : windows.renderOrder()) {
            // The pose push and pop sit in try/finally, so an exception in one window cannot leave
            // the translation applied to the next.
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(0.0F, 0.0F, windowZ);
                renderWindow(graphics, mouseX, mouseY, window);
                graphics.flush();
            } finally {
                graphics.pose().popPose();
            }
            windowZ += 20;
        }

        // The tooltip is placed one step above the last window, so it stays on top of every
        // window.
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0.0F, 0.0F, windowZ + 20);
            renderHoveredTooltip(graphics, mouseX, mouseY);
            graphics.flush();
        } finally {
            graphics.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the topmost window under the cursor receives the click. Windows beneath it never
        // see it.
        GpuShiftWindowState top = topWindowAt(mouseX, mouseY);
        if (top != null) {
            // Focusing happens before dispatch, so the clicked window becomes active even when a
            // control handles the click.
            windows.focus(top.id());
            // Controls are checked before the resize grip. The close button lies partly inside the
            // right-edge band, and this order makes the close button win there.
            if (processHotspots(top.id(), mouseX, mouseY)) {
                return true;
            }
            // The starting mouse point and bounds are snapshotted, so each drag step recomputes
            // from the start and rounding does not accumulate.
            ResizeGrip grip = resizeGripAt(top, mouseX, mouseY);
            if (!grip.isNone()) {
                resizingWindowId = top.id();
                resizingGrip = grip;
                resizeStartMouseX = (int) mouseX;
                resizeStartMouseY = (int) mouseY;
                resizeStartX = top.x();
                resizeStartY = top.y();
                resizeStartWidth = top.width();
                resizeStartHeight = top.height();
                return true;
            }
            // The title strip spans from the window top to TITLEBAR pixels below it. A press there
            // records the grab offset inside the window.
            if (mouseY >= top.y() && mouseY <= top.y() + TITLEBAR) {
                draggingWindowId = top.id();
                dragOffsetX = (int) mouseX - top.x();
                dragOffsetY = (int) mouseY - top.y();
            }
            // Any click inside a window is consumed, even on empty space, so the dock or the
            // screen beneath never reacts to it.
            return true;
        }

        // Dock buttons only get clicks that miss every window.
        if (processDockHotspots(mouseX, mouseY)) {
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // An active resize takes precedence over a drag. Both are started only from mouseClicked,
        // and never at the same time.
        if (resizingWindowId != null) {
            resizeWindow((int) mouseX, (int) mouseY);
            return true;
        }
        if (draggingWindowId != null) {
            // The new position is the cursor minus the grab offset. For a window at (200,100)
            // grabbed at (250,110), the offset is (50,10), and dragging to (300,200) moves it to
            // (250,190).
            windows.move(draggingWindowId, (int) mouseX - dragOffsetX, (int) mouseY - dragOffsetY, this.width, this.height);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Bounds are persisted once, when the gesture ends, rather than on every drag step.
        if (resizingWindowId != null) {
            saveWindowBounds(resizingWindowId);
            resizingWindowId = null;
            resizingGrip = ResizeGrip.NONE;
            return true;
        } else if (draggingWindowId != null) {
            saveWindowBounds(draggingWindowId);
            draggingWindowId = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        GpuShiftWindowState top = topWindowAt(mouseX, mouseY);
        if (top != null) {
            windows.focus(top.id());
            // maxScroll mirrors the layout that the draw methods use, so the wheel stops exactly
            // where the content ends.
            int maxScroll = maxScroll(top);
            if (maxScroll > 0) {
                int current = scrollOffsets.getOrDefault(top.id(), 0);
                // Each wheel unit moves 24 pixels, and positive scrollY reduces the offset. From
                // 100, scrollY = 1 gives 76 and scrollY = -2 gives 148, then the result is clamped
                // to 0..maxScroll.
                int next = Math.max(0, Math.min(maxScroll, current - (int) Math.round(scrollY * 24.0)));
                scrollOffsets.put(top.id(), next);
                return true;
            }
            // The wheel is consumed over a window even when it cannot scroll, so the event does
            // not reach anything beneath.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void open(WindowKind kind) {
        if (kind == null) {
            return;
        }
        // A kind that is already open is only brought to the front. A second copy of a kind is
        // never created.
        if (windows.find(kind.id()).isPresent()) {
            windows.focus(kind.id());
            return;
        }
        // Saved bounds from the UI config come first; the kind's default size is used when none
        // are stored.
        GpuShiftWindowPosition saved = uiConfig().position(kind.id());
        int targetWidth = windowWidth(kind, saved);
        int targetHeight = windowHeight(kind, saved);
        GpuShiftWindowPosition position = initialPosition(kind, saved, targetWidth, targetHeight);
        // A new window is handed to the manager with focus order 0 and the configured limit on
        // open windows.
        windows.open(new GpuShiftWindowState(
                kind.id(),
                position.x(),
                position.y(),
                targetWidth,
                targetHeight,
                kind.contentWindow(),
                0L
        ), uiConfig().uiMaxOpenWindows());
    }

    /**
     * Saved positions are clamped to the current screen. Otherwise the window is centred and then
     * nudged by 18 pixels per ordinal. On an 854x480 screen, SETTINGS at 460x456 starts at
     * (197,12) before clamping, while GPU, ordinal 2, is shifted 36 pixels right and down.
     */
    private GpuShiftWindowPosition initialPosition(WindowKind kind, GpuShiftWindowPosition saved, int windowWidth, int windowHeight) {
        if (saved != null) {
            return saved.clamp(this.width, this.height, windowWidth, windowHeight);
        }
        int offset = kind.ordinal() * 18;
        int x = (this.width - windowWidth) / 2 + offset;
        int y = (this.height - windowHeight) / 2 + offset;
        return new GpuShiftWindowPosition(kind.id(), x, y).clamp(this.width, this.height, windowWidth, windowHeight);
    }

    /**
     * Default width for a kind, fitted to the screen without consulting saved bounds.
     */
    private int windowWidth(WindowKind kind) {
        return clampWindowWidth(kind, kind.width());
    }

    /**
     * A saved width is used only when the saved record carries a size; a position-only record
     * falls back to the kind's width.
     */
    private int windowWidth(WindowKind kind, GpuShiftWindowPosition saved) {
        return clampWindowWidth(kind, saved != null && saved.hasSize() ? saved.width() : kind.width());
    }

    /**
     * Default height for a kind, including the taller GPU preference, fitted to the screen.
     */
    private int windowHeight(WindowKind kind) {
        return clampWindowHeight(kind, preferredWindowHeight(kind));
    }

    /**
     * The GPU window with the extra bridge available is raised to at least 360 pixels even when a
     * smaller height was saved, so its second section has room.
     */
    private int windowHeight(WindowKind kind, GpuShiftWindowPosition saved) {
        int preferred = saved != null && saved.hasSize() ? saved.height() : preferredWindowHeight(kind);
        if (kind == WindowKind.GPU && GpuV2UiServices.bridge().available()) {
            preferred = Math.max(preferred, 360);
        }
        return clampWindowHeight(kind, preferred);
    }

    /**
     * The window is kept within 12 pixels less than the screen width, but never below 80. The
     * kind's minimum yields when the screen is too small. On a 300-wide screen SETTINGS gets max =
     * 288 and min = min(360, 288) = 288, so its width is 288.
     */
    private int clampWindowWidth(WindowKind kind, int preferredWidth) {
        int maxAvailable = Math.max(80, this.width - 12);
        int min = Math.min(kind.minWidth(), maxAvailable);
        return Math.max(min, Math.min(preferredWidth, maxAvailable));
    }

    /**
     * The same fitting for height, with a floor of 60. The GPU window's minimum rises to 280 when
     * the bridge is available.
     */
    private int clampWindowHeight(WindowKind kind, int preferredHeight) {
        int maxAvailable = Math.max(60, this.height - 12);
        int requestedMin = kind == WindowKind.GPU && GpuV2UiServices.bridge().available()
                ? Math.max(kind.minHeight(), 280)
                : kind.minHeight();
        int min = Math.min(requestedMin, maxAvailable);
        return Math.max(min, Math.min(preferredHeight, maxAvailable));
    }

    /**
     * With the bridge available the GPU window prefers 420 pixels instead of its listed 230.
     */
    private static int preferredWindowHeight(WindowKind kind) {
        return kind == WindowKind.GPU && GpuV2UiServices.bridge().available()
                ? Math.max(kind.height(), 420)
                : kind.height();
    }

    /**
     * Fits every open window to the current screen after a resize, keeping its position where
     * possible.
     */
    private void resizeWindowsToScreen() {
        // A snapshot of the collection is iterated because the loop closes and reopens entries.
        for (GpuShiftWindowState window : List.copyOf(windows.windows())) {
            WindowKind kind = WindowKind.byId(window.id());
            if (kind == null) {
                continue;
            }
            int nextWidth = clampWindowWidth(kind, window.width());
            int nextHeight = clampWindowHeight(kind, window.height());
            // Only windows whose size actually changes are reopened. Passing the old focusOrder
            // back keeps their stacking.
            if (window.width() != nextWidth || window.height() != nextHeight) {
                windows.close(window.id());
                GpuShiftWindowPosition position = new GpuShiftWindowPosition(window.id(), window.x(), window.y())
                        .clamp(this.width, this.height, nextWidth, nextHeight);
                windows.open(new GpuShiftWindowState(
                        window.id(),
                        position.x(),
                        position.y(),
                        nextWidth,
                        nextHeight,
                        window.contentWindow(),
                        window.focusOrder()
                ), uiConfig().uiMaxOpenWindows());
            }
        }
    }

    private int maxScroll(GpuShiftWindowState window) {
        // An unknown id cannot be scrolled.
        WindowKind kind = WindowKind.byId(window.id());
        if (kind == null) {
            return 0;
        }
        // These insets match renderWindow: 10 pixels on each side, plus the title bar and 10
        // pixels top and bottom.
        int contentWidth = window.width() - 20;
        int contentHeight = window.height() - TITLEBAR - 20;
        int viewportHeight = scrollViewportHeight(kind, contentHeight);
        int contentScrollHeight = scrollContentHeight(kind, contentWidth);
        return Math.max(0, contentScrollHeight - viewportHeight);
    }

    /**
     * Must equal the scrollHeight that each render method passes to beginScroll. For SETTINGS,
     * contentHeight - 24 - 20 - 16 equals renderSettings' scrollBottom - y, which is h - 60.
     */
    private int scrollViewportHeight(WindowKind kind, int contentHeight) {
        return switch (kind) {
            case SETTINGS -> Math.max(40, contentHeight - HELP_HEIGHT - OPTION_HEIGHT - 16);
            case BENCHMARK -> Math.max(60, contentHeight - HELP_HEIGHT - 6);
            case GPU -> Math.max(60, contentHeight - HELP_HEIGHT - 6);
            // Window kinds without a scroll region fall through to the full content height.
            default -> contentHeight;
        };
    }

    /**
     * Must equal the content height that each render method passes to beginScroll. Kinds without a
     * scroll region report 0, so maxScroll gives them 0.
     */
    private int scrollContentHeight(WindowKind kind, int contentWidth) {
        return switch (kind) {
            case SETTINGS -> settingsScrollContentHeight();
            case BENCHMARK -> benchmarkContentHeight(contentWidth);
            // Without the bridge the GPU window reports no scrollable content.
            case GPU -> GpuV2UiServices.bridge().available() ? 388 : 0;
            default -> 0;
        };
    }

    private int settingsScrollContentHeight() {
        // Matches renderSettings: header 36 + core 48 + optimization 86 + budgets 86 + debug rows
        // 56 = 312. Change both together.
        return 312;
    }

    /**
     * Replays renderBenchmark's vertical layout: params at 18, record at 136, scene at 274,
     * controls at 382. That gives 466 wide, or 744 when narrow and the 270-high result section
     * sits below the controls.
     */
    private int benchmarkContentHeight(int contentWidth) {
        boolean narrow = contentWidth < 520;
        int paramsY = 18;
        int recordY = paramsY + 118;
        int sceneY = recordY + 138;
        int controlY = sceneY + 108;
        if (narrow) {
            return controlY + 92 + 270;
        }
        return controlY + 84;
    }

    /**
     * Sorting by focus order descending makes the most recently focused window win where windows
     * overlap. Edges are inclusive, and null means the point is on no window.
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

    /**
     * For a window at x = 100 with width 200, the left band covers x 100..105 and the right band
     * 295..300. Points inside the window but outside every band return NONE.
     */
    private ResizeGrip resizeGripAt(GpuShiftWindowState window, double mouseX, double mouseY) {
        if (mouseX < window.x() || mouseX > window.x() + window.width() || mouseY < window.y() || mouseY > window.y() + window.height()) {
            return ResizeGrip.NONE;
        }

        boolean left = mouseX <= window.x() + RESIZE_EDGE;
        boolean right = mouseX >= window.x() + window.width() - RESIZE_EDGE;
        boolean top = mouseY <= window.y() + RESIZE_EDGE;
        boolean bottom = mouseY >= window.y() + window.height() - RESIZE_EDGE;
        if (!left && !right && !top && !bottom) {
            return ResizeGrip.NONE;
        }
        return new ResizeGrip(left, right, top, bottom);
    }

    private void resizeWindow(int mouseX, int mouseY) {
        // A drag step after release, or one without a grip, does nothing.
        if (resizingWindowId == null || resizingGrip.isNone()) {
            return;
        }

        WindowKind kind = WindowKind.byId(resizingWindowId);
        if (kind == null) {
            return;
        }

        // Deltas are taken from the press point recorded in mouseClicked.
        int deltaX = mouseX - resizeStartMouseX;
        int deltaY = mouseY - resizeStartMouseY;
        int nextX = resizeStartX;
        int nextY = resizeStartY;
        int nextWidth = resizeStartWidth;
        int nextHeight = resizeStartHeight;

        // The kind's minimum is capped by the screen size (at least 80x60), so a tiny screen
        // cannot demand a window larger than itself.
        int minWidth = Math.min(kind.minWidth(), Math.max(80, this.width));
        int minHeight = Math.min(kind.minHeight(), Math.max(60, this.height));

        // Dragging the left edge moves x and shrinks the width by the same amount, so the right
        // edge stays put. From x 100, width 400 and minimum 360, a drag of +60 would give 340, so
        // x becomes 140 and the width 360, still ending at 500.
        if (resizingGrip.left()) {
            nextX = resizeStartX + deltaX;
            nextWidth = resizeStartWidth - deltaX;
            if (nextWidth < minWidth) {
                nextX = resizeStartX + resizeStartWidth - minWidth;
                nextWidth = minWidth;
            }
        } else if (resizingGrip.right()) {
            nextWidth = resizeStartWidth + deltaX;
        }

        // The top edge uses the same anchoring: when the height hits its minimum the bottom edge
        // stays fixed.
        if (resizingGrip.top()) {
            nextY = resizeStartY + deltaY;
            nextHeight = resizeStartHeight - deltaY;
            if (nextHeight < minHeight) {
                nextY = resizeStartY + resizeStartHeight - minHeight;
                nextHeight = minHeight;
            }
        } else if (resizingGrip.bottom()) {
            nextHeight = resizeStartHeight + deltaY;
        }

        // The manager receives the kind's own minimums and the screen size along with the proposed
        // bounds.
        windows.resize(
                resizingWindowId,
                nextX,
                nextY,
                nextWidth,
                nextHeight,
                kind.minWidth(),
                kind.minHeight(),
                this.width,
                this.height
        );
    }

    /**
     * The list is scanned from the end so the last-registered control wins. A control inside a row
     * therefore beats the row's own hotspot, which is registered earlier.
     */
    private boolean processHotspots(String windowId, double mouseX, double mouseY) {
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            // Only hotspots tagged with this window's id are considered, so controls of covered
            // windows cannot react.
            if (!windowId.equals(hotspot.windowId()) || !hotspot.contains(mouseX, mouseY)) {
                continue;
            }
            hotspot.action().click(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /**
     * Dock hotspots are the ones registered with a null window id.
     */
    private boolean processDockHotspots(double mouseX, double mouseY) {
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (hotspot.windowId() != null || !hotspot.contains(mouseX, mouseY)) {
                continue;
            }
            hotspot.action().click(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /**
     * The window holding this value is the active one. The value is 0 when no windows are open.
     */
    private long maxFocusOrder() {
        return windows.renderOrder().stream()
                .mapToLong(GpuShiftWindowState::focusOrder)
                .max()
                .orElse(0L);
    }

    /**
     * Persists the current bounds through the UI settings. Nothing is written when the id is no
     * longer open.
     */
    private void saveWindowBounds(String id) {
        windows.find(id).ifPresent(window -> GpuShiftBetaUiServices.settings().setUiWindowBounds(id,
                window.x(),
                window.y(),
                window.width(),
                window.height()));
    }

    private void renderDock(GuiGraphics graphics, int mouseX, int mouseY) {
        // The dock sits in a 34-pixel column at the right screen edge, vertically centred but
        // never above y = 22.
        int x = this.width - 34;
        boolean chunks = GpuV2UiServices.bridge().chunkSchedulerAvailable();
        // The chunk scheduler adds a button, so the dock grows by 28. Without it there are five
        // buttons at offsets 0 to 112 and preferences at 154, ending at 174 within 192; with it
        // autotune sits at 140 and preferences at 182, ending at 202 within 220.
        int dockHeight = chunks ? 220 : 192;
        int y = Math.max(22, this.height / 2 - dockHeight / 2);
        fillBordered(graphics, x - 4, y - 6, x + 30, y + dockHeight, 0xB0101010);
        int row = y;
        dockButton(graphics, mouseX, mouseY, x, row, WindowKind.SETTINGS);
        row += 28;
        dockButton(graphics, mouseX, mouseY, x, row, WindowKind.BENCHMARK);
        row += 28;
        dockButton(graphics, mouseX, mouseY, x, row, WindowKind.GPU);
        row += 28;
        dockButton(graphics, mouseX, mouseY, x, row, WindowKind.BLOCK_ENTITIES);
        if (chunks) {
            row += 28;
            dockButton(graphics, mouseX, mouseY, x, row, WindowKind.CHUNK_SCHEDULER);
        }
        row += 28;
        dockButton(graphics, mouseX, mouseY, x, row, WindowKind.AUTOTUNE_RESULT);
        // The preferences button is set 42 pixels below autotune, leaving a visual gap from the
        // content windows.
        dockButton(graphics, mouseX, mouseY, x, row + 42, WindowKind.PREFERENCES);
    }

    private void dockButton(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, WindowKind kind) {
        boolean hovered = contains(mouseX, mouseY, x, y, 24, BUTTON_HEIGHT);
        // A gold strip on the left marks an open window.
        boolean open = windows.find(kind.id()).isPresent();
        // A gold bar along the top marks the focused window.
        boolean active = open && windows.find(kind.id())
                .map(window -> window.focusOrder() == maxFocusOrder())
                .orElse(false);
        fillBordered(graphics, x, y, x + 24, y + BUTTON_HEIGHT, hovered ? ROW_HOVER : ROW);
        if (open) {
            graphics.fill(x + 2, y + 2, x + 4, y + BUTTON_HEIGHT - 2, GOLD);
        }
        if (active) {
            graphics.fill(x + 4, y + 2, x + 22, y + 4, GOLD);
        }
        drawDockIcon(graphics, kind, x + 4, y + 3, open ? GOLD : TEXT);
        if (hovered) {
            // The label appears only while the button is hovered.
            renderDockLabel(graphics, kind, x, y);
        }
        // A null window id makes this a dock hotspot. Clicking opens the window, or focuses it if
        // it is already open.
        addHotspot(null, x, y, 24, BUTTON_HEIGHT, kind.helpKey(), (mx, my) -> open(kind));
    }

    private void renderDockLabel(GuiGraphics graphics, WindowKind kind, int dockX, int y) {
        Component label = Component.translatable(kind.titleKey());
        // The label box is placed to the left of the dock and capped at 150 pixels, and the text
        // is cut to fit it.
        int labelWidth = Math.min(150, font.width(label) + 12);
        int labelX = dockX - labelWidth - 8;
        int labelY = y + 1;
        fillBordered(graphics, labelX, labelY, labelX + labelWidth, labelY + 18, 0xEE161616);
        graphics.drawString(font, fitToWidth(label, labelWidth - 10), labelX + 5, labelY + 5, TEXT, false);
    }

    /**
     * Each icon is built from filled rectangles inside a box of about 17 pixels. The accent parts
     * take the passed color, which is gold while the window is open.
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
            case CHUNK_SCHEDULER -> {
                graphics.fill(x + 2, y + 3, x + 8, y + 9, color);
                graphics.fill(x + 9, y + 3, x + 15, y + 9, muted);
                graphics.fill(x + 2, y + 10, x + 8, y + 16, muted);
                graphics.fill(x + 9, y + 10, x + 15, y + 16, color);
                graphics.fill(x + 5, y + 6, x + 12, y + 7, 0xFF101010);
                graphics.fill(x + 5, y + 12, x + 12, y + 13, 0xFF101010);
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
        }
    }

    private void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, GpuShiftWindowState window) {
        // An id with no matching kind is skipped and draws nothing.
        WindowKind kind = WindowKind.byId(window.id());
        if (kind == null) {
            return;
        }

        int x = window.x();
        int y = window.y();
        int w = window.width();
        int h = window.height();
        // Only the window with the highest focus order gets the opaque body, the brighter title
        // bar and the resize handles.
        boolean active = window.focusOrder() == maxFocusOrder();

        // Everything drawn for the window, including content that overflows, is clipped to the
        // window rectangle.
        graphics.enableScissor(x, y, x + w, y + h);
        try {
            fillBordered(graphics, x, y, x + w, y + h, active ? 0xFF101010 : PANEL);
            graphics.fill(x + 2, y + 2, x + w - 2, y + TITLEBAR, active ? 0xFF242424 : 0xEE181818);
            graphics.fill(x + 3, y + 3, x + w - 3, y + 4, active ? 0xFF888888 : 0xFF555555);
            graphics.drawString(font, Component.translatable(kind.titleKey()), x + 8, y + 7, TEXT, false);
            // A 14-pixel close box in the title bar's right corner.
            fillBordered(graphics, x + w - 18, y + 4, x + w - 4, y + 18, 0xCC3A2020);
            graphics.drawCenteredString(font, Component.literal("x"), x + w - 11, y + 7, TEXT);
            // Bounds are saved before closing, so reopening the same kind restores where it was.
            addHotspot(window.id(), x + w - 18, y + 4, 14, 14, GpuShift.key("beta.desktop.help.close"), (mx, my) -> {
                saveWindowBounds(window.id());
                windows.close(window.id());
            });

            // Content starts 10 pixels in from the sides and 10 pixels below the title bar.
            // maxScroll relies on the same insets.
            int contentX = x + 10;
            int contentY = y + TITLEBAR + 10;
            int contentWidth = w - 20;
            int contentHeight = h - TITLEBAR - 20;
            switch (kind) {
                case SETTINGS -> renderSettings(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case BENCHMARK -> renderBenchmark(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case GPU -> renderGpu(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case BLOCK_ENTITIES -> renderBlockEntities(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case CHUNK_SCHEDULER -> renderChunkScheduler(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case AUTOTUNE_RESULT -> renderAutoTuneResult(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
                case PREFERENCES -> renderPreferences(graphics, mouseX, mouseY, window.id(), contentX, contentY, contentWidth, contentHeight);
            }
            if (active) {
                renderResizeHandles(graphics, x, y, w, h);
            }
            // Queued geometry is flushed while the scissor still applies, so it stays clipped to
            // the window.
            graphics.flush();
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Draws a gold L-shaped mark, 10 pixels long and 2 thick, inside each corner to show where
     * resizing is possible.
     */
    private void renderResizeHandles(GuiGraphics graphics, int x, int y, int w, int h) {
        int color = 0xAAFFD64A;
        int size = 10;
        graphics.fill(x + 2, y + 2, x + size, y + 4, color);
        graphics.fill(x + 2, y + 2, x + 4, y + size, color);
        graphics.fill(x + w - size, y + 2, x + w - 2, y + 4, color);
        graphics.fill(x + w - 4, y + 2, x + w - 2, y + size, color);
        graphics.fill(x + 2, y + h - 4, x + size, y + h - 2, color);
        graphics.fill(x + 2, y + h - size, x + 4, y + h - 2, color);
        graphics.fill(x + w - size, y + h - 4, x + w - 2, y + h - 2, color);
        graphics.fill(x + w - 4, y + h - size, x + w - 2, y + h - 2, color);
    }

    /**
     * Opens a scroll region. Calls must be paired with endScroll, in a finally block as the
     * callers do, and regions do not nest because the active-scroll fields hold one region.
     */
    private void beginScroll(GuiGraphics graphics, String windowId, int x, int y, int w, int viewportHeight, int contentHeight) {
        int maxScroll = Math.max(0, contentHeight - viewportHeight);
        // The stored offset is clamped against the current content before use. A window that grew
        // since the last scroll therefore cannot show empty space below its content.
        int scroll = Math.max(0, Math.min(maxScroll, scrollOffsets.getOrDefault(windowId, 0)));
        scrollOffsets.put(windowId, scroll);
        activeScrollWindowId = windowId;
        activeScrollOffset = scroll;
        activeScrollX1 = x;
        activeScrollY1 = y;
        activeScrollX2 = x + w;
        activeScrollY2 = y + viewportHeight;
        // A second scissor inside the window's scissor limits drawing to the viewport.
        graphics.enableScissor(x, y, x + w, y + viewportHeight);
        graphics.pose().pushPose();
        // Content is drawn at its unscrolled coordinates and shifted up by the offset here.
        // addHotspot applies the same shift to hit rectangles.
        graphics.pose().translate(0.0F, -scroll, 0.0F);
    }

    private void endScroll(GuiGraphics graphics) {
        // Geometry is flushed before the pose and scissor are restored, so the region's content is
        // clipped and shifted.
        graphics.flush();
        graphics.pose().popPose();
        graphics.disableScissor();
        // The fields are cleared so controls drawn after the region, such as the bottom buttons
        // and help bar, register unshifted hotspots.
        activeScrollWindowId = null;
        activeScrollOffset = 0;
        activeScrollX1 = 0;
        activeScrollY1 = 0;
        activeScrollX2 = 0;
        activeScrollY2 = 0;
    }

    /**
     * Draws a track and thumb only when content exceeds the viewport.
     */
    private void renderScrollBar(GuiGraphics graphics, String windowId, int x, int y, int w, int viewportHeight, int contentHeight) {
        int maxScroll = Math.max(0, contentHeight - viewportHeight);
        if (maxScroll <= 0) {
            return;
        }
        int scroll = Math.max(0, Math.min(maxScroll, scrollOffsets.getOrDefault(windowId, 0)));
        int trackX1 = x;
        int trackX2 = x + w;
        graphics.fill(trackX1, y, trackX2, y + viewportHeight, 0x66000000);
        // The thumb is sized viewport²/content, at least 18 pixels. With viewport 200 and content
        // 400 it is 100 high, and at scroll 100 of max 200 it starts 50 pixels down the track.
        int thumbHeight = Math.max(18, (viewportHeight * viewportHeight) / Math.max(viewportHeight, contentHeight));
        int thumbY = y + (int) Math.round((viewportHeight - thumbHeight) * (scroll / (double) maxScroll));
        graphics.fill(trackX1, thumbY, trackX2, thumbY + thumbHeight, 0xFF8A8A8A);
    }

    private void renderSettings(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        // The snapshot is taken once per frame for display. Click actions below re-read settings
        // at click time, so they toggle the current value.
        ConfigSnapshot config = settings().snapshot();
        int headerHeight = 26;
        // The Enabled pill takes a quarter of the width within 100..116. At w = 440 it is 110, and
        // the profile strip gets the remaining 322.
        int enabledWidth = Math.min(116, Math.max(100, w / 4));
        int debugRowsHeight = 56;
        // The bottom buttons and help bar are pinned below the scroll region, whose height works
        // out to h - 60, matching scrollViewportHeight.
        int buttonsY = y + h - HELP_HEIGHT - BUTTON_HEIGHT - 10;
        int helpY = y + h - HELP_HEIGHT;
        int scrollBottom = Math.max(y + 52, buttonsY - 6);
        int scrollHeight = Math.max(40, scrollBottom - y);
        // The debug section position is computed before drawing so the content height is known for
        // beginScroll. It equals the debugY recomputed below, 256 below y, plus 56 rows gives 312.
        int debugY = y + 36 + 48 + 86 + 86;
        int scrollContentHeight = debugY + debugRowsHeight - y;
        beginScroll(graphics, windowId, x, y, w, scrollHeight, scrollContentHeight);

        try {
            // The pill's action flips the live enabled flag and saves through applySetting.
            togglePill(graphics, mouseX, mouseY, windowId, x, y, enabledWidth, headerHeight,
                    GpuShift.key("configuration.enabled"), config.enabled(),
                    () -> applySetting(() -> settings().setEnabled(!settings().snapshot().enabled())),
                    GpuShift.key("config.help.enabled"));
            profileSegments(graphics, mouseX, mouseY, windowId, x + enabledWidth + 8, y, w - enabledWidth - 8, headerHeight,
                    GpuShift.key("configuration.profile"), GpuShift.key("config.help.profile"));

            // Section offsets inside the scrolled content. They must stay in step with
            // settingsScrollContentHeight.
            int coreY = y + 36;
            int optimizationY = coreY + 48;
            int budgetsY = optimizationY + 86;
            debugY = budgetsY + 86;

            renderSection(graphics, x, coreY, w, 40, GpuShift.key("config.section.core"));
            cycleRow(graphics, mouseX, mouseY, windowId, x, coreY + 16, w,
                    GpuShift.key("configuration.compatMode"),
                    Component.literal(config.compatMode().name()),
                    () -> {
                        CompatMode[] values = CompatMode.values();
                        // Cycles to the next CompatMode by ordinal, wrapping from the last back to
                        // the first.
                        int next = (settings().snapshot().compatMode().ordinal() + 1) % values.length;
                        applySetting(() -> settings().setCompatMode(values[next]));
                    },
                    GpuShift.key("config.help.compat"));

            renderSection(graphics, x, optimizationY, w, 78, GpuShift.key("config.section.optimization"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 16, w,
                    GpuShift.key("configuration.adaptiveMode"), config.adaptiveMode(),
                    () -> applySetting(() -> settings().setAdaptiveMode(!settings().snapshot().adaptiveMode())),
                    GpuShift.key("config.help.adaptive"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 38, w,
                    GpuShift.key("configuration.shaderAssistEnabled"), config.shaderAssistEnabled(),
                    () -> applySetting(() -> settings().setShaderAssistEnabled(!settings().snapshot().shaderAssistEnabled())),
                    GpuShift.key("config.help.shaderAssist"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, optimizationY + 60, w,
                    GpuShift.key("configuration.smartEntityCulling"), config.smartEntityCulling(),
                    () -> applySetting(() -> settings().setSmartEntityCulling(!settings().snapshot().smartEntityCulling())),
                    GpuShift.key("config.help.smartEntityCulling"));

            renderSection(graphics, x, budgetsY, w, 78, GpuShift.key("config.section.budgets"));
            // The particle budget scale is shown as a percentage from 0 to 100 in steps of 5. A
            // stored 0.37 displays as 37 snapped to 35, and a click sends value / 100 back to
            // settings.
            sliderRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 16, w, GpuShift.key("config.particles"),
                    () -> (int) Math.round(settings().snapshot().particleBudgetScale() * 100.0),
                    value -> applySetting(() -> settings().setParticleBudgetScale(value / 100.0)),
                    0, 100, 5, "%", GpuShift.key("config.help.particles"));
            // Entity cull distance ranges from 16 to 512 in steps of 16; a stored 100 is displayed
            // snapped to 96.
            sliderRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 38, w, GpuShift.key("config.entityRange"),
                    () -> settings().snapshot().entityCullDistance(),
                    value -> applySetting(() -> settings().setEntityCullDistance(value)),
                    16, 512, 16, "m", GpuShift.key("config.help.entityRange"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, budgetsY + 60, w,
                    GpuShift.key("configuration.particleCategoryBudgeting"), config.particleCategoryBudgeting(),
                    () -> applySetting(() -> settings().setParticleCategoryBudgeting(!settings().snapshot().particleCategoryBudgeting())),
                    GpuShift.key("config.help.particleCategories"));

            renderSection(graphics, x, debugY, w, debugRowsHeight, GpuShift.key("config.section.debug"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, debugY + 16, w,
                    GpuShift.key("configuration.overlayEnabled"), config.overlayEnabled(),
                    () -> applySetting(() -> settings().setOverlayEnabled(!settings().snapshot().overlayEnabled())),
                    GpuShift.key("config.help.overlay"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, debugY + 38, w,
                    GpuShift.key("configuration.governorDebugCounters"), config.governorDebugCounters(),
                    () -> applySetting(() -> settings().setGovernorDebugCounters(!settings().snapshot().governorDebugCounters())),
                    GpuShift.key("config.help.debugCounters"));
        } finally {
            endScroll(graphics);
        }
        // The scroll bar is drawn after the region closes, a 4-pixel strip along the window's
        // right content edge.
        renderScrollBar(graphics, windowId, x + w - 5, y, 4, scrollHeight, scrollContentHeight);

        // Three equal buttons with 8-pixel gaps. At w = 440 each is 141 wide, starting at x, x +
        // 149 and x + 298.
        int buttonWidth = (w - 16) / 3;
        button(graphics, mouseX, mouseY, windowId, x, buttonsY, buttonWidth, BUTTON_HEIGHT, Component.translatable(GpuShift.key("config.reset")),
                () -> GpuShiftSettingsActions.resetToDefaults(settings()), GpuShift.key("config.help.reset"));
        button(graphics, mouseX, mouseY, windowId, x + buttonWidth + 8, buttonsY, buttonWidth, BUTTON_HEIGHT, Component.translatable(GpuShift.key("benchmark.title")),
                () -> open(WindowKind.BENCHMARK), GpuShift.key("config.help.benchmark"));
        // Read once per frame, so the label and the action of the third button agree with the
        // state at the time it was drawn.
        boolean calibrationRunning = GpuV2UiServices.bridge().smartCalibrationRunning();
        button(graphics, mouseX, mouseY, windowId, x + (buttonWidth + 8) * 2, buttonsY, buttonWidth, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key(calibrationRunning
                        ? "smartCalibration.cancel" : "quickSetup.autoTune")),
                () -> {
                    if (calibrationRunning) {
                        GpuV2UiServices.bridge().cancelSmartCalibration();
                    } else if (runtime().startAutoTune() && this.minecraft != null) {
                        // When auto-tune starts, the desktop closes and the game becomes visible;
                        // when it does not start, the screen stays open.
                        this.minecraft.setScreen(null);
                    }
                },
                GpuShift.key(calibrationRunning
                        ? "smartCalibration.help.cancel" : "quickSetup.help.calibration"));

        // The help bar is drawn last, so every hotspot of this window is already registered when
        // it looks up the hovered key.
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, helpY, w, GpuShift.key("config.help.default"));
    }

    private void renderBenchmark(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        BenchmarkController benchmark = runtime().benchmark();
        int helpY = y + h - HELP_HEIGHT;
        // This viewport height matches scrollViewportHeight for BENCHMARK, and
        // benchmarkContentHeight supplies the total, so the wheel and the drawing agree.
        int scrollHeight = Math.max(60, h - HELP_HEIGHT - 6);
        int benchmarkContentHeight = benchmarkContentHeight(w);
        beginScroll(graphics, windowId, x, y, w, scrollHeight, benchmarkContentHeight);
        try {
        // Below 520 pixels the layout is one column with the result section after the controls. At
        // w = 600 the left column is max(340, 412) = 412 and the result column starts at x + 422
        // with width 178.
        boolean narrow = w < 520;
        int leftWidth = narrow ? w : Math.max(340, w - 188);
        int rightX = narrow ? x : x + leftWidth + 10;
        int rightWidth = narrow ? w : w - leftWidth - 10;
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("benchmark.subtitle")), x + w / 2, y, MUTED_TEXT);

        // These offsets are the same ones benchmarkContentHeight adds up.
        int paramsY = y + 18;
        int recordY = paramsY + 118;
        int sceneY = recordY + 138;
        int controlY = sceneY + 108;
        // The result section is placed beside the parameters when wide, or 92 pixels below the
        // control section's top when narrow.
        int resultY = narrow ? controlY + 92 : paramsY;
        renderSection(graphics, x, paramsY, leftWidth, 110, GpuShift.key("benchmark.section.params"));
        presetSegments(graphics, mouseX, mouseY, windowId, x, paramsY + 18, leftWidth,
                GpuShift.key("benchmark.preset"), GpuShift.key("benchmark.help.preset"));
        // Warmup and duration sliders write straight to benchmarkOptions. Warmup is limited to
        // 0..30 in steps of 5, duration to 15..300 in steps of 15.
        sliderRow(graphics, mouseX, mouseY, windowId, x, paramsY + 42, leftWidth,
                GpuShift.key("benchmark.warmup"),
                () -> benchmarkOptions.warmupSeconds(),
                value -> benchmarkOptions = benchmarkOptions.withWarmupSeconds(value),
                0, 30, 5, " sec", GpuShift.key("benchmark.help.warmup"));
        sliderRow(graphics, mouseX, mouseY, windowId, x, paramsY + 66, leftWidth,
                GpuShift.key("benchmark.duration"),
                () -> benchmarkOptions.durationSeconds(),
                value -> benchmarkOptions = benchmarkOptions.withDurationSeconds(value),
                15, 300, 15, " sec", GpuShift.key("benchmark.help.duration"));
        // Loops change by one per click. Any limits are left to withLoops.
        stepperRow(graphics, mouseX, mouseY, windowId, x, paramsY + 90, leftWidth,
                GpuShift.key("benchmark.loops"),
                Integer.toString(benchmarkOptions.loops()),
                () -> benchmarkOptions = benchmarkOptions.withLoops(benchmarkOptions.loops() - 1),
                () -> benchmarkOptions = benchmarkOptions.withLoops(benchmarkOptions.loops() + 1),
                GpuShift.key("benchmark.help.loops"));

        renderSection(graphics, x, recordY, leftWidth, 130, GpuShift.key("benchmark.section.record"));
        // Each recording toggle rebuilds all six flags through withRecording with only its own
        // flag negated.
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 16, leftWidth, GpuShift.key("benchmark.record.fps"),
                benchmarkOptions.recordFps(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        !benchmarkOptions.recordFps(),
                        benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(),
                        benchmarkOptions.recordCpuLoad(),
                        benchmarkOptions.recordMemory(),
                        benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.record"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 34, leftWidth, GpuShift.key("benchmark.record.frameTime"),
                benchmarkOptions.recordFrameTime(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        benchmarkOptions.recordFps(),
                        !benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(),
                        benchmarkOptions.recordCpuLoad(),
                        benchmarkOptions.recordMemory(),
                        benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.record"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 52, leftWidth, GpuShift.key("benchmark.record.gpu"),
                benchmarkOptions.recordGpuLoad(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        benchmarkOptions.recordFps(),
                        benchmarkOptions.recordFrameTime(),
                        !benchmarkOptions.recordGpuLoad(),
                        benchmarkOptions.recordCpuLoad(),
                        benchmarkOptions.recordMemory(),
                        benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.gpu"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 70, leftWidth, GpuShift.key("benchmark.record.cpu"),
                benchmarkOptions.recordCpuLoad(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        benchmarkOptions.recordFps(),
                        benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(),
                        !benchmarkOptions.recordCpuLoad(),
                        benchmarkOptions.recordMemory(),
                        benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.cpu"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 88, leftWidth, GpuShift.key("benchmark.record.memory"),
                benchmarkOptions.recordMemory(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        benchmarkOptions.recordFps(),
                        benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(),
                        benchmarkOptions.recordCpuLoad(),
                        !benchmarkOptions.recordMemory(),
                        benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.memory"));
        benchmarkToggle(graphics, mouseX, mouseY, windowId, x, recordY + 106, leftWidth, GpuShift.key("benchmark.record.csv"),
                benchmarkOptions.exportCsv(), () -> benchmarkOptions = benchmarkOptions.withRecording(
                        benchmarkOptions.recordFps(),
                        benchmarkOptions.recordFrameTime(),
                        benchmarkOptions.recordGpuLoad(),
                        benchmarkOptions.recordCpuLoad(),
                        benchmarkOptions.recordMemory(),
                        !benchmarkOptions.exportCsv()),
                GpuShift.key("benchmark.help.csv"));

        renderSection(graphics, x, sceneY, leftWidth, 104, GpuShift.key("benchmark.section.scene"));
        // Cycles the scenario by ordinal with wraparound, keeping the resolution scale and vsync.
        cycleRow(graphics, mouseX, mouseY, windowId, x, sceneY + 16, leftWidth,
                GpuShift.key("benchmark.scenario"),
                Component.literal(benchmarkOptions.scenario().displayName()),
                () -> {
                    BenchmarkScenario[] values = BenchmarkScenario.values();
                    int next = (benchmarkOptions.scenario().ordinal() + 1) % values.length;
                    benchmarkOptions = benchmarkOptions.withScene(values[next], benchmarkOptions.resolutionScale(), benchmarkOptions.vsyncEnabled());
                },
                GpuShift.key("benchmark.help.scenario"));
        // The resolution scale is limited to 50..100 percent in steps of 5.
        sliderRow(graphics, mouseX, mouseY, windowId, x, sceneY + 38, leftWidth,
                GpuShift.key("benchmark.resolutionScale"),
                () -> benchmarkOptions.resolutionScale(),
                value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), value, benchmarkOptions.vsyncEnabled()),
                50, 100, 5, "%", GpuShift.key("benchmark.help.resolution"));
        // Vsync and FPS cap are read from the live environment and shown as info rows. Clicking
        // them only shows help.
        BenchmarkEnvironmentSnapshot environment = runtime().currentBenchmarkEnvironment();
        infoRow(graphics, mouseX, mouseY, windowId, x, sceneY + 60, leftWidth,
                GpuShift.key("benchmark.vsync"),
                onOff(environment.vsyncEnabled()), GpuShift.key("benchmark.help.vsync"));
        infoRow(graphics, mouseX, mouseY, windowId, x, sceneY + 82, leftWidth,
                GpuShift.key("benchmark.fpsCap"),
                Component.literal(Integer.toString(environment.fpsCap())), GpuShift.key("benchmark.help.fpsCap"));

        renderSection(graphics, x, controlY, leftWidth, 84, GpuShift.key("benchmark.section.control"));
        // One button doubles as start and cancel, green while idle and red while a run is active.
        button(graphics, mouseX, mouseY, windowId, x + 8, controlY + 18, leftWidth - 16, 18,
                Component.translatable(benchmark.running() ? GpuShift.key("benchmark.cancel") : GpuShift.key("benchmark.start")),
                () -> {
                    if (benchmark.running()) {
                        runtime().cancelBenchmark();
                    } else {
                        runtime().startBenchmark(benchmarkOptions);
                    }
                }, benchmark.running() ? RED : GREEN,
                benchmark.running() ? GpuShift.key("benchmark.help.cancel") : GpuShift.key("benchmark.help.start"));
        // Two half-width buttons split the row. With leftWidth 412 each is 194 wide, at x + 8 and
        // x + 210.
        int half = (leftWidth - 24) / 2;
        button(graphics, mouseX, mouseY, windowId, x + 8, controlY + 42, half, 18, Component.translatable(GpuShift.key("benchmark.openFolder")),
                this::openBenchmarkFolder, GpuShift.key("benchmark.help.openFolder"));
        button(graphics, mouseX, mouseY, windowId, x + 16 + half, controlY + 42, half, 18, Component.translatable(GpuShift.key("benchmark.copyResult")),
                () -> {
                    // Copying does nothing until a run has produced a result.
                    BenchmarkRunResult result = benchmark.lastResult();
                    if (result != null && minecraft != null) {
                        minecraft.keyboardHandler.setClipboard(result.fullSummary());
                    }
                }, GpuShift.key("benchmark.help.copyResult"));

        // The result section is 270 high when narrow; when wide it fills the window height less
        // 52, but at least 220.
        renderSection(graphics, rightX, resultY, rightWidth, narrow ? 270 : Math.max(220, h - 52),
                GpuShift.key("benchmark.section.lastResult"));
        renderLastResult(graphics, rightX + 8, resultY + 28, rightWidth - 16);
        } finally {
            endScroll(graphics);
        }
        renderScrollBar(graphics, windowId, x + w - 5, y, 4, scrollHeight, benchmarkContentHeight);
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, helpY, w, GpuShift.key("benchmark.help.default"));
    }

    private void renderGpu(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        GpuParticleLayerConfig config = GpuParticleBetaServices.config();
        GpuV2UiBridge v2 = GpuV2UiServices.bridge();
        int helpY = y + h - HELP_HEIGHT;
        int scrollHeight = Math.max(60, h - HELP_HEIGHT - 6);
        // Content is 388 pixels with the bridge, which holds both sections, or 160 for the
        // particle section alone.
        int gpuContentHeight = v2.available() ? 388 : 160;
        beginScroll(graphics, windowId, x, y, w, scrollHeight, gpuContentHeight);
        try {
            graphics.drawCenteredString(font, Component.translatable(GpuShift.key("beta.gpuParticles.subtitle")), x + w / 2, y + 4, GOLD);
            int sectionY = y + 26;
            // The particle section grows from 124 to 184 pixels to fit the backend and detector
            // rows plus two status lines.
            int sectionHeight = v2.available() ? 184 : 124;
            renderSection(graphics, x, sectionY, w, sectionHeight, GpuShift.key("beta.gpuParticles.title"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 18, w, GpuShift.key("beta.gpuParticles.enabled"),
                    config.gpuParticleLayerEnabled(),
                    () -> GpuParticleBetaServices.settings().setGpuParticleLayerEnabled(!GpuParticleBetaServices.config().gpuParticleLayerEnabled()),
                    GpuShift.key("beta.gpuParticles.help.enabled"));
            cycleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 42, w, GpuShift.key("beta.gpuParticles.mode"),
                    Component.literal(config.gpuParticleMode().name()),
                    () -> {
                        // Switches between SAFE and FORCE. Any mode other than SAFE becomes SAFE.
                        GpuParticleMode next = GpuParticleBetaServices.config().gpuParticleMode() == GpuParticleMode.SAFE
                                ? GpuParticleMode.FORCE : GpuParticleMode.SAFE;
                        GpuParticleBetaServices.settings().setGpuParticleMode(next);
                    },
                    GpuShift.key("beta.gpuParticles.help.mode"));
            // Steps are ±1024 from the value captured in this frame. Because hotspots are rebuilt
            // each frame, repeated clicks still step from the latest value.
            stepperRow(graphics, mouseX, mouseY, windowId, x, sectionY + 66, w,
                    GpuShift.key("beta.gpuParticles.maxInstances"),
                    Integer.toString(config.gpuParticleMaxInstances()),
                    () -> GpuParticleBetaServices.settings().setGpuParticleMaxInstances(config.gpuParticleMaxInstances() - 1024),
                    () -> GpuParticleBetaServices.settings().setGpuParticleMaxInstances(config.gpuParticleMaxInstances() + 1024),
                    GpuShift.key("beta.gpuParticles.help.maxInstances"));
            toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 90, w, GpuShift.key("beta.gpuParticles.debug"),
                    config.gpuParticleDebugOverlay(),
                    () -> GpuParticleBetaServices.settings().setGpuParticleDebugOverlay(!GpuParticleBetaServices.config().gpuParticleDebugOverlay()),
                    GpuShift.key("beta.gpuParticles.help.debug"));

            // Backend, detector and GPU mob controls appear only when the bridge reports itself
            // available.
            if (v2.available()) {
                cycleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 114, w, "gpushift.gpuV2.backend",
                        Component.literal(v2.config().backend().name()),
                        () -> {
                            GpuParticleBackendMode current = v2.config().backend();
                            // Backend cycles AUTO, then V2, then VANILLA, then back to AUTO.
                            GpuParticleBackendMode next = switch (current) {
                                case AUTO -> GpuParticleBackendMode.V2;
                                case V2 -> GpuParticleBackendMode.VANILLA;
                                case VANILLA -> GpuParticleBackendMode.AUTO;
                            };
                            v2.setBackend(next);
                        },
                        "gpushift.gpuV2.help.backend");
                toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 138, w, "gpushift.gpuV2.detector",
                        v2.config().bottleneckDetectorEnabled(),
                        () -> v2.setBottleneckDetectorEnabled(!v2.config().bottleneckDetectorEnabled()),
                        "gpushift.gpuV2.help.detector");
                // The status text is cut to the section width minus 16 pixels.
                String backendStatus = v2.status().activeBackend() + " | " + v2.status().capabilityStatus();
                graphics.drawCenteredString(font, fit(Component.literal(backendStatus), w - 16), x + w / 2, sectionY + 159, MUTED_TEXT);
                graphics.drawCenteredString(font, Component.translatable("gpushift.gpuV2.bottleneck", v2.status().bottleneck().state()),
                        x + w / 2, sectionY + 170, MUTED_TEXT);
                // The mob section follows 10 pixels below the particle section: 26 + 184 + 10 =
                // 220 below y, and with height 154 it ends at 374, inside the 388 content height.
                int mobY = sectionY + sectionHeight + 10;
                renderSection(graphics, x, mobY, w, 154, "gpushift.gpuMob.title");
                toggleRow(graphics, mouseX, mouseY, windowId, x, mobY + 18, w, "gpushift.gpuMob.enabled",
                        v2.config().gpuMobLayerEnabled(),
                        () -> v2.setGpuMobLayerEnabled(!v2.config().gpuMobLayerEnabled()),
                        "gpushift.gpuMob.help.enabled");
                cycleRow(graphics, mouseX, mouseY, windowId, x, mobY + 42, w, "gpushift.gpuMob.mode",
                        Component.literal(v2.config().gpuMobMode().name()),
                        () -> v2.setGpuMobMode(v2.config().gpuMobMode().next()),
                        "gpushift.gpuMob.help.mode");
                // Mob start distance steps by 16 and is displayed with an "m" suffix.
                stepperRow(graphics, mouseX, mouseY, windowId, x, mobY + 66, w, "gpushift.gpuMob.distance",
                        v2.config().gpuMobStartDistance() + "m",
                        () -> v2.setGpuMobStartDistance(v2.config().gpuMobStartDistance() - 16),
                        () -> v2.setGpuMobStartDistance(v2.config().gpuMobStartDistance() + 16),
                        "gpushift.gpuMob.help.distance");
                // Mob instance cap steps by 256.
                stepperRow(graphics, mouseX, mouseY, windowId, x, mobY + 90, w, "gpushift.gpuMob.maxInstances",
                        Integer.toString(v2.config().gpuMobMaxInstances()),
                        () -> v2.setGpuMobMaxInstances(v2.config().gpuMobMaxInstances() - 256),
                        () -> v2.setGpuMobMaxInstances(v2.config().gpuMobMaxInstances() + 256),
                        "gpushift.gpuMob.help.maxInstances");
                toggleRow(graphics, mouseX, mouseY, windowId, x, mobY + 114, w, "gpushift.gpuMob.debug",
                        v2.config().gpuMobDebugOverlay(),
                        () -> v2.setGpuMobDebugOverlay(!v2.config().gpuMobDebugOverlay()),
                        "gpushift.gpuMob.help.debug");
                // One compact status line: state, active instances and draw calls.
                String mobStatus = v2.mobStatus().status() + " | " + v2.mobStatus().activeInstances()
                        + " inst | " + v2.mobStatus().drawCalls() + " draw";
                graphics.drawCenteredString(font, fit(Component.literal(mobStatus), w - 16),
                        x + w / 2, mobY + 137, MUTED_TEXT);
            }
        } finally {
            endScroll(graphics);
        }
        renderScrollBar(graphics, windowId, x + w - 5, y, 4, scrollHeight, gpuContentHeight);
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w, GpuShift.key("beta.gpuParticles.help"));
    }

    private void renderBlockEntities(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        // This window has no scroll region; its content fits the kind's minimum height.
        BlockEntityBudgetConfig config = BlockEntityBudgetBetaServices.config();
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("beta.blockEntities.subtitle")), x + w / 2, y + 4, GOLD);
        int sectionY = y + 26;
        renderSection(graphics, x, sectionY, w, 124, GpuShift.key("beta.blockEntities.title"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 18, w, GpuShift.key("beta.blockEntities.enabled"),
                config.blockEntityBudgetEnabled(),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetEnabled(!BlockEntityBudgetBetaServices.config().blockEntityBudgetEnabled()),
                GpuShift.key("beta.blockEntities.help.enabled"));
        // Budget distance steps by 16 from the value captured in this frame.
        stepperRow(graphics, mouseX, mouseY, windowId, x, sectionY + 42, w,
                GpuShift.key("beta.blockEntities.distance"),
                config.blockEntityBudgetDistance() + "m",
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDistance(config.blockEntityBudgetDistance() - 16),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDistance(config.blockEntityBudgetDistance() + 16),
                GpuShift.key("beta.blockEntities.help.distance"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 66, w, GpuShift.key("beta.blockEntities.itemFrames"),
                config.itemFrameBudgetEnabled(),
                () -> BlockEntityBudgetBetaServices.settings().setItemFrameBudgetEnabled(!BlockEntityBudgetBetaServices.config().itemFrameBudgetEnabled()),
                GpuShift.key("beta.blockEntities.help.itemFrames"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 90, w, GpuShift.key("beta.blockEntities.debug"),
                config.blockEntityBudgetDebugOverlay(),
                () -> BlockEntityBudgetBetaServices.settings().setBlockEntityBudgetDebugOverlay(!BlockEntityBudgetBetaServices.config().blockEntityBudgetDebugOverlay()),
                GpuShift.key("beta.blockEntities.help.debug"));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w, GpuShift.key("beta.blockEntities.help"));
    }

    private void renderChunkScheduler(GuiGraphics graphics, int mouseX, int mouseY, String windowId,
                                      int x, int y, int w, int h) {
        // The mode, state, counters and tuning controls all go through the bridge.
        GpuV2UiBridge v2 = GpuV2UiServices.bridge();
        graphics.drawCenteredString(font, Component.translatable(GpuShift.key("chunkScheduler.subtitle")),
                x + w / 2, y + 4, GOLD);
        int sectionY = y + 26;
        renderSection(graphics, x, sectionY, w, 126, GpuShift.key("chunkScheduler.title"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 18, w,
                GpuShift.key("chunkScheduler.enabled"), v2.chunkSchedulerEnabled(),
                () -> v2.setChunkSchedulerEnabled(!v2.chunkSchedulerEnabled()),
                GpuShift.key("chunkScheduler.help.enabled"));
        // Flips between AUTO and PASSTHROUGH. Any value other than AUTO is set to AUTO.
        cycleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 42, w,
                GpuShift.key("chunkScheduler.mode"), Component.literal(v2.chunkSchedulerMode()),
                () -> v2.setChunkSchedulerMode("AUTO".equals(v2.chunkSchedulerMode()) ? "PASSTHROUGH" : "AUTO"),
                GpuShift.key("chunkScheduler.help.mode"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, sectionY + 66, w,
                GpuShift.key("chunkScheduler.debug"), v2.chunkSchedulerDebugOverlay(),
                () -> v2.setChunkSchedulerDebugOverlay(!v2.chunkSchedulerDebugOverlay()),
                GpuShift.key("chunkScheduler.help.debug"));
        // The backend and state, then the queue depth, uploads, deferred count and oldest backlog
        // in whole milliseconds, each cut to the section width.
        graphics.drawString(font, fitToWidth(Component.translatable(GpuShift.key("chunkScheduler.status"),
                        v2.chunkSchedulerBackend(), v2.chunkSchedulerState()), w - 16), x + 8, sectionY + 94, MUTED_TEXT, false);
        graphics.drawString(font, fitToWidth(Component.translatable(GpuShift.key("chunkScheduler.activity"),
                        v2.chunkSchedulerQueueDepth(), v2.chunkSchedulerUploads(), v2.chunkSchedulerDeferred(),
                        (int) Math.round(v2.chunkSchedulerOldestBacklogMillis())), w - 16),
                x + 8, sectionY + 106, MUTED_TEXT, false);
        // The policy section starts 136 pixels below the title section top.
        int policyY = sectionY + 136;
        renderSection(graphics, x, policyY, w, 48, GpuShift.key("chunkScheduler.policy"));
        graphics.drawString(font, fitToWidth(Component.literal(v2.chunkSchedulerPolicy()), w - 16),
                x + 8, policyY + 24, MUTED_TEXT, false);
        // The tuning section and its three buttons appear only in a tuning build.
        if (v2.chunkSchedulerTuningBuild()) {
            int tuningY = policyY + 58;
            renderSection(graphics, x, tuningY, w, 116, GpuShift.key("chunkScheduler.tuning.title"));
            graphics.drawString(font, fitToWidth(Component.literal(v2.chunkSchedulerTuningRouteStatus()), w - 16),
                    x + 8, tuningY + 22, MUTED_TEXT, false);
            graphics.drawString(font, fitToWidth(Component.literal(v2.chunkSchedulerTuningStatus()), w - 16),
                    x + 8, tuningY + 36, GOLD, false);
            // Three buttons share the row with 6-pixel gaps. The width never drops below 1, so a
            // very narrow window still gets drawable buttons.
            int third = Math.max(1, (w - 24) / 3);
            int buttonsY = tuningY + 54;
            button(graphics, mouseX, mouseY, windowId, x + 6, buttonsY, third, BUTTON_HEIGHT,
                    Component.translatable(GpuShift.key("chunkScheduler.tuning.saveA")),
                    v2::saveChunkSchedulerTuningPointA,
                    GpuShift.key("chunkScheduler.tuning.help.saveA"));
            button(graphics, mouseX, mouseY, windowId, x + 12 + third, buttonsY, third, BUTTON_HEIGHT,
                    Component.translatable(GpuShift.key("chunkScheduler.tuning.saveB")),
                    v2::saveChunkSchedulerTuningPointB,
                    GpuShift.key("chunkScheduler.tuning.help.saveB"));
            button(graphics, mouseX, mouseY, windowId, x + 18 + third * 2, buttonsY, third, BUTTON_HEIGHT,
                    Component.translatable(GpuShift.key(v2.chunkSchedulerTuningActive()
                            ? "chunkScheduler.tuning.cancel" : "chunkScheduler.tuning.start")),
                    () -> {
                        // Start and cancel share one button. A successful start closes the desktop
                        // so the tuning can run in the game view.
                        if (v2.chunkSchedulerTuningActive()) {
                            v2.cancelChunkSchedulerTuning();
                        } else if (v2.startChunkSchedulerTuning() && minecraft != null) {
                            minecraft.setScreen(null);
                        }
                    },
                    GpuShift.key("chunkScheduler.tuning.help.start"));
            String output = v2.chunkSchedulerTuningOutputPath();
            // A blank output path is replaced by the translated tuning-build text.
            graphics.drawString(font, fitToWidth(Component.literal(output.isBlank()
                            ? Component.translatable(GpuShift.key("chunkScheduler.tuningBuild")).getString() : output),
                    w - 16), x + 8, tuningY + 88, MUTED_TEXT, false);
        }
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w, GpuShift.key("chunkScheduler.help"));
    }

    private void renderPreferences(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        GpuShiftBetaUiConfig config = uiConfig();
        renderSection(graphics, x, y, w, 78, GpuShift.key("beta.desktop.window.preferences"));
        toggleRow(graphics, mouseX, mouseY, windowId, x, y + 18, w, GpuShift.key("beta.ui.backgroundBlur"),
                config.uiBackgroundBlurEnabled(),
                () -> GpuShiftBetaUiServices.settings().setUiBackgroundBlurEnabled(!GpuShiftBetaUiServices.config().uiBackgroundBlurEnabled()),
                GpuShift.key("beta.ui.help.backgroundBlur"));
        // Each step changes the stored limit and then makes the manager enforce the value read
        // back from config, so the open windows respect whatever value was stored.
        stepperRow(graphics, mouseX, mouseY, windowId, x, y + 42, w, GpuShift.key("beta.ui.maxWindows"),
                Integer.toString(config.uiMaxOpenWindows()),
                () -> {
                    GpuShiftBetaUiServices.settings().setUiMaxOpenWindows(config.uiMaxOpenWindows() - 1);
                    windows.enforceLimit(uiConfig().uiMaxOpenWindows());
                },
                () -> {
                    GpuShiftBetaUiServices.settings().setUiMaxOpenWindows(config.uiMaxOpenWindows() + 1);
                    windows.enforceLimit(uiConfig().uiMaxOpenWindows());
                },
                GpuShift.key("beta.ui.help.maxWindows"));
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w, GpuShift.key("beta.ui.help"));
    }

    private void renderAutoTuneResult(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, int h) {
        AutoTuneRecommendation recommendation = runtime().lastAutoTuneRecommendation();
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        String smartDetails = GpuV2UiServices.bridge().smartCalibrationDetails();
        boolean smartResult = !smartDetails.isBlank();
        // Without a recommendation, or with neither a smart-calibration result nor a benchmark
        // result, only a prompt to run auto-tune is shown and the method returns.
        if (recommendation == null || (!smartResult && result == null)) {
            renderSection(graphics, x, y, w, 78, GpuShift.key("autotune.title"));
            graphics.drawString(font, Component.translatable(GpuShift.key("autotune.noResult")), x + 8, y + 24, MUTED_TEXT, false);
            button(graphics, mouseX, mouseY, windowId, x + 8, y + 48, w - 16, BUTTON_HEIGHT,
                    Component.translatable(GpuShift.key("quickSetup.autoTune")),
                    () -> {
                        // A successful start closes the desktop, as the settings window's
                        // auto-tune button does.
                        if (runtime().startAutoTune() && this.minecraft != null) {
                            this.minecraft.setScreen(null);
                        }
                    }, GpuShift.key("quickSetup.help.calibration"));
            renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w, GpuShift.key("quickSetup.help.calibration"));
            return;
        }

        graphics.drawCenteredString(font, Component.translatable(GpuShift.key(smartResult
                ? "smartCalibration.result.subtitle" : "autotune.subtitle")), x + w / 2, y, MUTED_TEXT);
        int resultY = y + 20;
        int recommendationY = resultY + 112;
        renderSection(graphics, x, resultY, w, 104, GpuShift.key("autotune.section.result"));
        int yy = resultY + 24;
        // Non-blank smart calibration details take precedence over the benchmark summary.
        if (smartResult) {
            yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("smartCalibration.result.mode"),
                    Component.translatable(GpuShift.key("smartCalibration.result.smart")));
            // The gain is printed with an explicit sign and one decimal, so 12.34 shows as
            // "+12.3%".
            yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("smartCalibration.result.gain"),
                    Component.literal(String.format(Locale.ROOT, "%+.1f%%",
                            recommendation.fpsDeltaPercent())));
            drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("smartCalibration.result.details"),
                    fitToWidth(Component.literal(smartDetails), w / 2));
        } else {
        // The benchmark branch assumes result is non-null, which the early return above guarantees
        // when no smart result exists.
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.actualDuration"),
                Component.literal(result.totalDurationMillis() / 1000L + " sec"));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.offAvgFps"),
                Component.literal(format(result.offStats().averageFps())));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("benchmark.result.onAvgFps"),
                Component.literal(format(result.onStats().averageFps())));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.delta"),
                Component.literal(result.compactSummary()));
        drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.low1"),
                Component.literal("OFF " + format(result.offStats().onePercentLowFps())
                        + " / ON " + format(result.onStats().onePercentLowFps())));
        }

        // The recommendation section starts 112 pixels below the result section, 8 pixels after
        // its 104-pixel height.
        renderSection(graphics, x, recommendationY, w, 96, GpuShift.key("autotune.section.recommendation"));
        yy = recommendationY + 24;
        // Shows profile, particle percentage and cull distance, for example "BALANCED | 75% |
        // 64m", with OFF in place of the profile when the recommendation disables the mod.
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.recommended"),
                Component.literal((recommendation.enabled() ? recommendation.profile().name() : "OFF")
                        + " | " + format(recommendation.particleBudgetScale() * 100.0) + "% | " + recommendation.entityCullDistance() + "m"));
        yy = drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("configuration.shaderAssistEnabled"),
                onOff(recommendation.shaderAssistEnabled()));
        // The confidence translation key is built from the lowercased enum name.
        drawResultLine(graphics, x + 10, yy, w - 20, GpuShift.key("autotune.confidence"),
                Component.translatable(GpuShift.key("autotune.confidence." + recommendation.confidence().name().toLowerCase(Locale.ROOT))));
        graphics.drawString(font, fitToWidth(Component.translatable(recommendation.reasonTranslationKey()), w - 24),
                x + 12, recommendationY + 76, GREEN, false);

        int buttonsY = y + h - HELP_HEIGHT - BUTTON_HEIGHT - 10;
        int third = (w - 16) / 3;
        button(graphics, mouseX, mouseY, windowId, x, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.apply")),
                () -> {
                    // Applying also closes this window, so a recommendation cannot be applied
                    // twice from the same view.
                    runtime().applyAutoTuneRecommendation();
                    windows.close(windowId);
                }, GpuShift.key("autotune.help.apply"));
        // The report button opens the smart calibration report for smart results and the benchmark
        // folder otherwise.
        button(graphics, mouseX, mouseY, windowId, x + third + 8, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.openReport")), smartResult
                        ? this::openSmartCalibrationReport : this::openBenchmarkFolder,
                GpuShift.key("autotune.help.openReport"));
        button(graphics, mouseX, mouseY, windowId, x + (third + 8) * 2, buttonsY, third, BUTTON_HEIGHT,
                Component.translatable(GpuShift.key("autotune.ignore")),
                () -> windows.close(windowId), GpuShift.key("autotune.help.ignore"));
        // The help bar defaults to the recommendation's reason text rather than a fixed key.
        renderHelpBar(graphics, mouseX, mouseY, windowId, x, y + h - HELP_HEIGHT, w,
                recommendation.reasonTranslationKey());
    }

    /**
     * Draws the framed section box and its gold title. Rows drawn afterwards sit on top of it.
     */
    private void renderSection(GuiGraphics graphics, int x, int y, int w, int h, String titleKey) {
        fillBordered(graphics, x, y, x + w, y + h, SECTION);
        graphics.drawString(font, Component.translatable(titleKey), x + 6, y + 5, GOLD, false);
    }

    /**
     * A larger header toggle. The switch is drawn at the right, and the whole pill is one hotspot
     * that runs the action.
     */
    private void togglePill(GuiGraphics graphics,
                            int mouseX,
                            int mouseY,
                            String windowId,
                            int x,
                            int y,
                            int w,
                            int h,
                            String labelKey,
                            boolean value,
                            Runnable action,
                            String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 8, y + 9, TEXT, false);
        drawSwitch(graphics, x + w - 52, y + 5, 44, 16, value);
        addHotspot(windowId, x, y, w, h, helpKey, (mx, my) -> action.run());
    }

    /**
     * At w = 322, segments start 74 in, each 81 wide: 74..153, 155..234 and 236..317, the last
     * stretched to 5 pixels from the right to absorb rounding.
     */
    private void profileSegments(GuiGraphics graphics,
                                 int mouseX,
                                 int mouseY,
                                 String windowId,
                                 int x,
                                 int y,
                                 int w,
                                 int h,
                                 String labelKey,
                                 String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 8, y + 9, TEXT, false);
        // The label area is a quarter of the width, clamped to 52..74 pixels.
        int segmentsX = x + Math.min(74, Math.max(52, w / 4));
        int segmentWidth = Math.max(1, (x + w - 5 - segmentsX) / PROFILES.length);
        for (int i = 0; i < PROFILES.length; i++) {
            Profile profile = PROFILES[i];
            int x1 = segmentsX + i * segmentWidth;
            int x2 = i == PROFILES.length - 1 ? x + w - 5 : x1 + segmentWidth - 2;
            // On a very narrow strip a segment can collapse, and it is then skipped, drawing
            // nothing and registering no hotspot.
            if (x2 <= x1) {
                continue;
            }
            // The selection is read from live settings on each segment, so it reflects a change
            // made in the same frame.
            boolean selected = settings().snapshot().profile() == profile;
            boolean segmentHovered = contains(mouseX, mouseY, x1, y + 5, x2 - x1, h - 9);
            fillBordered(graphics, x1, y + 5, x2, y + h - 4,
                    selected ? 0xDD2B2B2B : (segmentHovered ? 0xDD343434 : 0xCC202020));
            if (selected) {
                graphics.fill(x1 + 2, y + 5, x2 - 2, y + 7, GOLD);
            }
            graphics.drawCenteredString(font, fit(Component.literal(formatEnum(profile)), x2 - x1 - 6),
                    (x1 + x2) / 2, y + 9, selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            // Selecting a profile sets and saves it immediately.
            addHotspot(windowId, x1, y + 5, x2 - x1, h - 9, helpKey,
                    (mx, my) -> applySetting(() -> settings().setProfile(profile)));
        }
    }

    /**
     * The same segment layout as profileSegments, but with a one-third label area clamped to
     * 90..132 and 3-pixel gaps. It edits the in-screen benchmarkOptions instead of saved settings.
     */
    private void presetSegments(GuiGraphics graphics,
                                int mouseX,
                                int mouseY,
                                String windowId,
                                int x,
                                int y,
                                int w,
                                String labelKey,
                                String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        int segmentsX = x + Math.min(132, Math.max(90, w / 3));
        int segmentWidth = Math.max(1, (x + w - 6 - segmentsX) / PRESETS.length);
        for (int i = 0; i < PRESETS.length; i++) {
            BenchmarkPreset preset = PRESETS[i];
            int x1 = segmentsX + i * segmentWidth;
            int x2 = i == PRESETS.length - 1 ? x + w - 6 : x1 + segmentWidth - 3;
            if (x2 <= x1) {
                continue;
            }
            boolean selected = benchmarkOptions.preset() == preset;
            boolean segmentHovered = contains(mouseX, mouseY, x1, y + 2, x2 - x1, 16);
            fillBordered(graphics, x1, y + 2, x2, y + OPTION_HEIGHT - 2,
                    selected ? 0xDD2B2B2B : (segmentHovered ? 0xDD343434 : 0xCC202020));
            if (selected) {
                graphics.fill(x1 + 2, y + 2, x2 - 2, y + 4, GOLD);
            }
            graphics.drawCenteredString(font, fit(Component.literal(formatEnum(preset)), x2 - x1 - 6),
                    (x1 + x2) / 2, y + 6, selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            addHotspot(windowId, x1, y + 2, x2 - x1, 16, helpKey,
                    (mx, my) -> benchmarkOptions = benchmarkOptions.withPreset(preset));
        }
    }

    /**
     * The standard on/off row. The switch spans x + w - 92 to x + w - 18 with its label centred at
     * x + w - 55, and a click anywhere in the row runs the action.
     */
    private void toggleRow(GuiGraphics graphics,
                           int mouseX,
                           int mouseY,
                           String windowId,
                           int x,
                           int y,
                           int w,
                           String labelKey,
                           boolean value,
                           Runnable action,
                           String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        drawSwitch(graphics, x + w - 92, y + 3, 74, 14, value);
        graphics.drawCenteredString(font, onOff(value), x + w - 55, y + 5, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.literal("v"), x + w - 10, y + 5, 0xFFE0E0E0);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> action.run());
    }

    /**
     * Currently draws exactly what toggleRow draws.
     */
    private void benchmarkToggle(GuiGraphics graphics,
                                 int mouseX,
                                 int mouseY,
                                 String windowId,
                                 int x,
                                 int y,
                                 int w,
                                 String labelKey,
                                 boolean value,
                                 Runnable action,
                                 String helpKey) {
        toggleRow(graphics, mouseX, mouseY, windowId, x, y, w, labelKey, value, action, helpKey);
    }

    /**
     * The value box is a third of the row width clamped to 112..158 and ends 24 pixels from the
     * right, where the arrow box sits. The whole row cycles on click.
     */
    private void cycleRow(GuiGraphics graphics,
                          int mouseX,
                          int mouseY,
                          String windowId,
                          int x,
                          int y,
                          int w,
                          String labelKey,
                          Component value,
                          Runnable action,
                          String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        // At w = 440 the box spans x + 294 to x + 416 and the value is cut to fit between those
        // edges.
        int boxX = x + w - Math.min(158, Math.max(112, w / 3));
        fillBordered(graphics, boxX, y + 3, x + w - 24, y + OPTION_HEIGHT - 3, 0xCC2A2418);
        graphics.drawCenteredString(font, fitToWidth(value, (x + w - 28) - boxX), (boxX + x + w - 24) / 2, y + 6, GOLD);
        fillBordered(graphics, x + w - 24, y + 3, x + w - 6, y + OPTION_HEIGHT - 3, 0xCC292929);
        graphics.drawCenteredString(font, Component.literal("v"), x + w - 15, y + 6, TEXT);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> action.run());
    }

    /**
     * A read-only row: its value is cut to a third of the width, but at least 80 pixels.
     */
    private void infoRow(GuiGraphics graphics,
                         int mouseX,
                         int mouseY,
                         String windowId,
                         int x,
                         int y,
                         int w,
                         String labelKey,
                         Component value,
                         String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        graphics.drawString(font, fitToWidth(value, Math.max(80, w / 3)),
                x + w - Math.min(158, w / 3), y + 6, TEXT, false);
        // The empty action still consumes clicks on the row and supplies its tooltip key.
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> {
        });
    }

    /**
     * Row layout: minus button at x + w - 172, value centred at x + w - 96, plus button at x + w -
     * 24.
     */
    private void stepperRow(GuiGraphics graphics,
                            int mouseX,
                            int mouseY,
                            String windowId,
                            int x,
                            int y,
                            int w,
                            String labelKey,
                            String value,
                            Runnable decrement,
                            Runnable increment,
                            String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        // The row's inert hotspot is registered before the two buttons. The reverse scans reach
        // the buttons first, so the buttons get their clicks and the rest of the row only shows
        // help.
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> {
        });
        int minusX = x + w - 172;
        int plusX = x + w - 24;
        smallButton(graphics, mouseX, mouseY, windowId, minusX, y + 3, 18, 14, Component.literal("-"),
                decrement, helpKey);
        graphics.drawCenteredString(font, Component.literal(value), x + w - 96, y + 6, TEXT);
        smallButton(graphics, mouseX, mouseY, windowId, plusX, y + 3, 18, 14, Component.literal("+"),
                increment, helpKey);
    }

    /**
     * The row's inert hotspot is registered first and the track hotspot last, so clicks on the
     * track set the value and elsewhere only show help.
     */
    private void sliderRow(GuiGraphics graphics,
                           int mouseX,
                           int mouseY,
                           String windowId,
                           int x,
                           int y,
                           int w,
                           String labelKey,
                           IntSupplier getter,
                           IntConsumer setter,
                           int min,
                           int max,
                           int step,
                           String suffix,
                           String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, OPTION_HEIGHT);
        fillBordered(graphics, x, y, x + w, y + OPTION_HEIGHT, hovered ? ROW_HOVER : ROW);
        graphics.drawString(font, Component.translatable(labelKey), x + 6, y + 6, TEXT, false);
        addHotspot(windowId, x, y, w, OPTION_HEIGHT, helpKey, (mx, my) -> {
        });

        // The track starts at least 164 pixels in and ends 64 before the right edge to leave room
        // for the value. At w = 400 it starts at x + 164 and is 172 wide.
        int trackX = x + Math.max(164, w - 238);
        int trackY = y + 7;
        int trackWidth = w - (trackX - x) - 64;
        // The displayed value is snapped to the step grid, so a stored value between steps is
        // shown at the nearest step.
        int value = clampToStep(getter.getAsInt(), min, max, step);
        double fraction = (value - min) / (double) Math.max(1, max - min);
        int fillEnd = trackX + (int) Math.round(trackWidth * fraction);
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 6, 0xFF090909);
        graphics.fill(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + 5, 0xFF1E1E1E);
        graphics.fill(trackX + 1, trackY + 1, fillEnd, trackY + 5, GREEN);
        // The knob is 7 pixels wide, centred on the fill end.
        int knobX = fillEnd - 3;
        graphics.fill(knobX, y + 4, knobX + 7, y + 17, 0xFFB9B9B9);
        graphics.fill(knobX + 1, y + 5, knobX + 6, y + 16, 0xFFE0E0E0);
        graphics.drawString(font, Component.literal(value + suffix), x + w - 44, y + 6, 0xFFFFFFFF, false);
        addHotspot(windowId, trackX, y + 2, trackWidth, 16, helpKey, (mx, my) -> {
            // The click position becomes a fraction of the track, then a whole number of steps. On
            // 0..100 with step 5, a click halfway gives round(0.5 × 20) = 10 steps, so 50.
            double clicked = (mx - trackX) / (double) Math.max(1, trackWidth);
            int stepped = min + (int) Math.round(clamp(clicked, 0.0, 1.0) * ((max - min) / (double) step)) * step;
            setter.accept(clampToStep(stepped, min, max, step));
        });
    }

    private void renderLastResult(GuiGraphics graphics, int x, int y, int w) {
        // Shows a placeholder until the benchmark controller holds a result.
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        if (result == null) {
            graphics.drawString(font, Component.translatable(GpuShift.key("benchmark.noResult")), x, y, MUTED_TEXT, false);
            return;
        }
        int yy = y;
        // Each result line advances 14 pixels. The 8-pixel gaps separate the timing, FPS and
        // summary groups.
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.status"),
                Component.translatable(GpuShift.key("benchmark.result.success")));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.actualDuration"),
                Component.literal(result.totalDurationMillis() / 1000L + " sec"));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.expectedDuration"),
                Component.literal(result.expectedDurationMillis() / 1000L + " sec"));
        yy += 8;
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.offAvgFps"),
                Component.literal(format(result.offStats().averageFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onAvgFps"),
                Component.literal(format(result.onStats().averageFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.offLow1"),
                Component.literal(format(result.offStats().onePercentLowFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.onLow1"),
                Component.literal(format(result.onStats().onePercentLowFps())));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.verdict"),
                Component.translatable(GpuShift.key("benchmark.verdict." + result.diagnostics().verdict().name().toLowerCase(Locale.ROOT))));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.confidence"),
                Component.translatable(GpuShift.key("benchmark.confidence." + result.diagnostics().confidence().name().toLowerCase(Locale.ROOT))));
        // A non-finite GPU frame time is replaced by translated "unavailable" text.
        String gpuTime = Double.isFinite(result.diagnostics().averageGpuFrameMillis())
                ? format(result.diagnostics().averageGpuFrameMillis()) + " ms"
                : Component.translatable(GpuShift.key("benchmark.gpuTimingUnavailable")).getString();
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.gpuFrame"), Component.literal(gpuTime));
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.activity"),
                Component.literal(result.diagnostics().activity().compactSummary()));
        yy += 8;
        graphics.drawString(font, fitToWidth(Component.literal(result.compactSummary()), w), x, yy, 0xFF8FE88F, false);
        yy += 18;
        // The no-activity and overhead warnings add a line only when they apply, so the lines
        // below them move down.
        if (!result.diagnostics().activity().hasEligibleWorkload()) {
            graphics.drawString(font,
                    fitToWidth(Component.translatable(GpuShift.key("benchmark.result.noActivity")), w),
                    x, yy, 0xFFFFD06A, false);
            yy += 18;
        }
        graphics.drawString(font, fitToWidth(Component.translatable(GpuShift.key("benchmark.result.scope")), w), x, yy, MUTED_TEXT, false);
        yy += 18;
        graphics.drawString(font, fitToWidth(benchmarkExplanation(result), w), x, yy, 0xFFFFD06A, false);
        yy += 18;
        if (result.overheadWarning()) {
            graphics.drawString(font,
                    fitToWidth(Component.translatable(GpuShift.key("benchmark.result.overheadWarning")), w),
                    x, yy, 0xFFFF9C5A, false);
            yy += 18;
        }
        // Only the file name of the CSV is shown, or N/A when none was written.
        String file = result.csvPath() == null ? "N/A" : result.csvPath().getFileName().toString();
        yy = drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.file"), Component.literal(file));
        drawResultLine(graphics, x, yy, w, GpuShift.key("benchmark.result.size"), Component.literal(formatFileSize(result.csvSizeBytes())));
    }

    /**
     * The label fills the left half, and the value, cut to half the width, fills the right half.
     * Returns the y for the next line.
     */
    private int drawResultLine(GuiGraphics graphics, int x, int y, int w, String key, Component value) {
        graphics.drawString(font, Component.translatable(key), x, y, MUTED_TEXT, false);
        graphics.drawString(font, fitToWidth(value, w / 2), x + w / 2, y, TEXT, false);
        return y + 14;
    }

    /**
     * Picks one explanation in priority order: a detected shader stack, then entity-culling
     * overlap, then vsync, and otherwise a key built from the verdict name.
     */
    private Component benchmarkExplanation(BenchmarkRunResult result) {
        if (result.diagnostics().environment().shaderStackDetected()) {
            return Component.translatable(GpuShift.key("benchmark.result.shaderFallback"));
        }
        if (result.diagnostics().environment().entityCullingOverlap()) {
            return Component.translatable(GpuShift.key("benchmark.result.entityOverlap"));
        }
        if (result.diagnostics().environment().vsyncEnabled()) {
            return Component.translatable(GpuShift.key("benchmark.result.capped"));
        }
        return Component.translatable(GpuShift.key("benchmark.result.explain."
                + result.diagnostics().verdict().name().toLowerCase(Locale.ROOT)));
    }

    private void renderHoveredTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Nothing is drawn when no hotspot under the cursor has a help key.
        String helpKey = hoveredHelpKey(mouseX, mouseY);
        if (helpKey == null) {
            return;
        }

        // Tooltip text is limited to 260 pixels, at least 120, and never more than the screen
        // width less 24.
        int maxTextWidth = Math.min(260, Math.max(120, this.width - 24));
        List<Component> lines = wrapTooltip(Component.translatable(helpKey), maxTextWidth);
        if (lines.isEmpty()) {
            return;
        }

        int textWidth = 0;
        for (Component line : lines) {
            textWidth = Math.max(textWidth, font.width(line));
        }
        // The box is 7 pixels of padding on each side of the widest line, with 10 pixels per line
        // plus 10.
        int tooltipWidth = Math.min(maxTextWidth + 14, textWidth + 14);
        int tooltipHeight = lines.size() * 10 + 10;
        int x = mouseX + 14;
        int y = mouseY + 14;
        // A tooltip that would cross the right edge flips to the cursor's left. On an 854-wide
        // screen, a 200-wide tooltip at mouse x 800 moves from 814 to 586.
        if (x + tooltipWidth > this.width - 4) {
            x = mouseX - tooltipWidth - 14;
        }
        if (y + tooltipHeight > this.height - 4) {
            y = mouseY - tooltipHeight - 14;
        }
        // A final clamp keeps the whole box at least 4 pixels inside the screen even after
        // flipping.
        x = Math.max(4, Math.min(x, this.width - tooltipWidth - 4));
        y = Math.max(4, Math.min(y, this.height - tooltipHeight - 4));

        fillBordered(graphics, x, y, x + tooltipWidth, y + tooltipHeight, 0xF0101010);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), x + 7, y + 6 + i * 10, 0xFFE8E8E8, false);
        }
    }

    private String hoveredHelpKey(double mouseX, double mouseY) {
        // Over a window, only that window's hotspots are considered, so a dock hotspot beneath it
        // never supplies a tooltip.
        GpuShiftWindowState top = topWindowAt(mouseX, mouseY);
        if (top != null) {
            return hoveredHelpKeyForWindow(top.id(), mouseX, mouseY);
        }

        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (hotspot.windowId() == null && hotspot.helpKey() != null && hotspot.contains(mouseX, mouseY)) {
                return hotspot.helpKey();
            }
        }
        return null;
    }

    /**
     * Scans this window's hotspots from the newest, matching the click order, so the tooltip
     * belongs to the control that would receive the click.
     */
    private String hoveredHelpKeyForWindow(String windowId, double mouseX, double mouseY) {
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot hotspot = hotspots.get(i);
            if (!windowId.equals(hotspot.windowId()) || hotspot.helpKey() == null) {
                continue;
            }
            if (hotspot.contains(mouseX, mouseY)) {
                return hotspot.helpKey();
            }
        }
        return null;
    }

    /**
     * Wraps the text into at most three lines of maxWidth, breaking at spaces where reasonable.
     */
    private List<Component> wrapTooltip(Component component, int maxWidth) {
        List<Component> lines = new ArrayList<>();
        String remaining = component.getString().trim();
        while (!remaining.isEmpty() && lines.size() < 3) {
            String line = font.plainSubstrByWidth(remaining, maxWidth);
            // When not even one character fits, one character is taken anyway so the loop keeps
            // advancing.
            if (line.isEmpty()) {
                line = remaining.substring(0, 1);
            } else if (line.length() < remaining.length()) {
                int lastSpace = line.lastIndexOf(' ');
                // The break moves back to the last space only if that space is past index 20,
                // which avoids very short lines.
                if (lastSpace > 20) {
                    line = line.substring(0, lastSpace);
                }
            }
            remaining = remaining.substring(Math.min(line.length(), remaining.length())).trim();
            // On the third line with text left over, the line is cut to leave room for "..." and
            // the remainder is dropped.
            if (lines.size() == 2 && !remaining.isEmpty()) {
                String ellipsis = "...";
                line = font.plainSubstrByWidth(line, Math.max(0, maxWidth - font.width(ellipsis))) + ellipsis;
                remaining = "";
            }
            lines.add(Component.literal(line));
        }
        return lines;
    }

    private void renderHelpBar(GuiGraphics graphics, int mouseX, int mouseY, String windowId, int x, int y, int w, String defaultHelpKey) {
        // Shows the hovered control's help for this window, or the window's default text when none
        // is hovered.
        String helpKey = hoveredHelpKeyForWindow(windowId, mouseX, mouseY);
        Component help = Component.translatable(helpKey == null ? defaultHelpKey : helpKey);
        fillBordered(graphics, x, y, x + w, y + HELP_HEIGHT, 0xD0161616);
        graphics.fill(x + 8, y + 6, x + 18, y + 18, 0xFF2577A8);
        graphics.drawCenteredString(font, Component.literal("i"), x + 13, y + 7, 0xFFFFFFFF);
        graphics.drawString(font, fitToWidth(help, w - 36), x + 26, y + 8, 0xFFE8E8E8, false);
    }

    /**
     * The shorter overloads fill in defaults: ROW as the base color and no help key.
     */
    private void button(GuiGraphics graphics,
                        int mouseX,
                        int mouseY,
                        String windowId,
                        int x,
                        int y,
                        int w,
                        int h,
                        Component label,
                        Runnable action) {
        button(graphics, mouseX, mouseY, windowId, x, y, w, h, label, action, null);
    }

    private void button(GuiGraphics graphics,
                        int mouseX,
                        int mouseY,
                        String windowId,
                        int x,
                        int y,
                        int w,
                        int h,
                        Component label,
                        Runnable action,
                        String helpKey) {
        button(graphics, mouseX, mouseY, windowId, x, y, w, h, label, action, ROW, helpKey);
    }

    private void button(GuiGraphics graphics,
                        int mouseX,
                        int mouseY,
                        String windowId,
                        int x,
                        int y,
                        int w,
                        int h,
                        Component label,
                        Runnable action,
                        int baseColor) {
        button(graphics, mouseX, mouseY, windowId, x, y, w, h, label, action, baseColor, null);
    }

    private void button(GuiGraphics graphics,
                        int mouseX,
                        int mouseY,
                        String windowId,
                        int x,
                        int y,
                        int w,
                        int h,
                        Component label,
                        Runnable action,
                        int baseColor,
                        String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : baseColor);
        // The label is roughly centred vertically: 6 pixels down in a 20-high button, and never
        // less than 4.
        graphics.drawCenteredString(font, fit(label, w - 8), x + w / 2, y + Math.max(4, (h - 8) / 2), TEXT);
        addHotspot(windowId, x, y, w, h, helpKey, (mx, my) -> action.run());
    }

    /**
     * A compact button used by stepper rows. It always uses its own grey base.
     */
    private void smallButton(GuiGraphics graphics,
                             int mouseX,
                             int mouseY,
                             String windowId,
                             int x,
                             int y,
                             int w,
                             int h,
                             Component label,
                             Runnable action,
                             String helpKey) {
        boolean hovered = contains(mouseX, mouseY, x, y, w, h);
        fillBordered(graphics, x, y, x + w, y + h, hovered ? ROW_HOVER : 0xCC292929);
        graphics.drawCenteredString(font, label, x + w / 2, y + Math.max(3, (h - 8) / 2), TEXT);
        addHotspot(windowId, x, y, w, h, helpKey, (mx, my) -> action.run());
    }

    /**
     * Text wider than maxWidth is cut to leave room for a trailing "...". A fitting component is
     * returned unchanged with its formatting.
     */
    private Component fit(Component component, int maxWidth) {
        String value = component.getString();
        if (font.width(value) <= maxWidth) {
            return component;
        }
        return Component.literal(font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width("..."))) + "...");
    }

    /**
     * Identical to fit.
     */
    private Component fitToWidth(Component component, int maxWidth) {
        return fit(component, maxWidth);
    }

    /**
     * Translated on/off text for toggles and read-only flags.
     */
    private Component onOff(boolean value) {
        return Component.translatable(GpuShift.key(value ? "config.on" : "config.off"));
    }

    private void addHotspot(String windowId, int x, int y, int w, int h, String helpKey, MouseAction action) {
        int actualY = y;
        // Hotspots inside the active scroll viewport are shifted by the scroll offset and clipped to the visible area.
        if (windowId != null && windowId.equals(activeScrollWindowId)) {
            // With offset 40 and a viewport from y = 100 to 260, a control drawn at 280 with
            // height 20 lands at 240..260 and is kept. One at 320 lands at 280, entirely below the
            // viewport, and is dropped.
            actualY = y - activeScrollOffset;
            int clippedX1 = Math.max(x, activeScrollX1);
            int clippedY1 = Math.max(actualY, activeScrollY1);
            int clippedX2 = Math.min(x + w, activeScrollX2);
            int clippedY2 = Math.min(actualY + h, activeScrollY2);
            if (clippedX2 <= clippedX1 || clippedY2 <= clippedY1) {
                return;
            }
            hotspots.add(new Hotspot(windowId, clippedX1, clippedY1,
                    clippedX2 - clippedX1, clippedY2 - clippedY1, helpKey, action));
            return;
        }
        // Hotspots outside a scroll region, including dock hotspots with a null id, keep their
        // drawn coordinates.
        hotspots.add(new Hotspot(windowId, x, actualY, w, h, helpKey, action));
    }

    /**
     * Every core setting change is followed by a save, so nothing needs saving when the screen
     * closes.
     */
    private static void applySetting(Runnable action) {
        action.run();
        settings().save();
    }

    /**
     * The switch is a bordered bar, green when on and red when off. Callers draw any text on top.
     */
    private static void drawSwitch(GuiGraphics graphics, int x, int y, int w, int h, boolean on) {
        fillBordered(graphics, x, y, x + w, y + h, on ? GREEN : RED);
    }

    /**
     * Clamps to the range, then rounds to the nearest step counted from min. On 0..100 with step
     * 5, 37 gives round(7.4) = 7 steps, so 35; on 16..512 with step 16, 100 gives 96.
     */
    private static int clampToStep(int value, int min, int max, int step) {
        int clamped = Math.max(min, Math.min(max, value));
        return min + Math.round((clamped - min) / (float) step) * step;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Zero or negative sizes show N/A. Sizes below 1 MiB show in KB with one decimal, for example
     * 1536 as "1.5 KB"; larger sizes show in MB with two, for example 5,242,880 as "5.00 MB".
     */
    private static String formatFileSize(long bytes) {
        if (bytes <= 0L) {
            return "N/A";
        }
        if (bytes < 1_048_576L) {
            return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2f MB", bytes / 1_048_576.0);
    }

    private void openBenchmarkFolder() {
        try {
            // The folder is created first so there is a directory to open. A failure here is
            // ignored and the open is still attempted.
            Files.createDirectories(runtime().benchmarkOutputDirectory());
        } catch (IOException ignored) {
        }
        Util.getPlatform().openPath(runtime().benchmarkOutputDirectory());
    }

    private void openSmartCalibrationReport() {
        // A blank report path falls back to the benchmark folder.
        String report = GpuV2UiServices.bridge().smartCalibrationReportPath();
        if (report.isBlank()) {
            openBenchmarkFolder();
            return;
        }
        Util.getPlatform().openPath(Path.of(report));
    }

    /**
     * Three nested fills: a dark 1-pixel outline, a light 1-pixel inner line, then the body color.
     * Boxes must be wider and taller than 4 pixels for the body to appear.
     */
    private static void fillBordered(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        graphics.fill(x1, y1, x2, y2, BORDER_DARK);
        graphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        graphics.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    /**
     * Edges are inclusive on all four sides, so a point on the right or bottom border still counts
     * as inside.
     */
    private static boolean contains(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Lowercases the constant name, turns underscores into spaces and capitalises the first
     * letter, so PERFORMANCE becomes "Performance".
     */
    private static String formatEnum(Enum<?> value) {
        String name = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Rounds to a whole number with Locale.ROOT, so 59.6 prints as "60" on every system locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * The three accessors are looked up on each call, so values changed elsewhere show on the next
     * frame.
     */
    private static GpuShiftBetaUiConfig uiConfig() {
        return GpuShiftBetaUiServices.config();
    }

    private static GpuShiftSettings settings() {
        return GpuShiftClientServices.settings();
    }

    private static GpuShiftClientRuntime runtime() {
        return GpuShiftClientRuntime.INSTANCE;
    }

    /**
     * Each window kind carries its manager id, translation keys, default size and minimum size.
     * Constant order matters, since the ordinal sets the cascade offset when a window has no saved
     * position.
     */
    private enum WindowKind {
        /**
         * Columns: id, title key, help key, default width, default height, minimum width, minimum
         * height, content-window flag.
         */
        SETTINGS("settings", "beta.desktop.window.settings", "beta.desktop.help.settings", 460, 456, 360, 300, true),
        BENCHMARK("benchmark", "beta.desktop.window.benchmark", "beta.desktop.help.benchmark", 620, 500, 420, 320, true),
        GPU("gpu", "beta.desktop.window.gpu", "beta.desktop.help.gpu", 400, 230, 320, 190, true),
        BLOCK_ENTITIES("block_entities", "beta.desktop.window.blockEntities", "beta.desktop.help.blockEntities", 420, 232, 320, 190, true),
        CHUNK_SCHEDULER("chunk_scheduler", "beta.desktop.window.chunkScheduler", "beta.desktop.help.chunkScheduler", 430, 390, 340, 260, true),
        AUTOTUNE_RESULT("autotune", "beta.desktop.window.autotune", "beta.desktop.help.autotune", 540, 330, 420, 260, true),
        /**
         * The preferences window is the only kind that passes false as its content-window flag to
         * the manager.
         */
        PREFERENCES("ui", "beta.desktop.window.preferences", "beta.desktop.help.preferences", 320, 166, 260, 140, false);

        private final String id;
        private final String titleKey;
        private final String helpKey;
        private final int width;
        private final int height;
        private final int minWidth;
        private final int minHeight;
        private final boolean contentWindow;

        /**
         * Title and help keys are stored already expanded through GpuShift.key, so callers pass
         * them straight to Component.translatable.
         */
        WindowKind(String id, String titleKey, String helpKey, int width, int height, int minWidth, int minHeight, boolean contentWindow) {
            this.id = id;
            this.titleKey = GpuShift.key(titleKey);
            this.helpKey = GpuShift.key(helpKey);
            this.width = width;
            this.height = height;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.contentWindow = contentWindow;
        }

        String id() {
            return id;
        }

        String titleKey() {
            return titleKey;
        }

        String helpKey() {
            return helpKey;
        }

        int width() {
            return width;
        }

        int height() {
            return height;
        }

        int minWidth() {
            return minWidth;
        }

        int minHeight() {
            return minHeight;
        }

        boolean contentWindow() {
            return contentWindow;
        }

        /**
         * Linear lookup by id. It returns null for ids with no kind, and every caller checks for
         * that before using the result.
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

    /**
     * Click callback for a hotspot. It receives the cursor position so the slider can turn it into
     * a value.
     */
    @FunctionalInterface
    private interface MouseAction {
        void click(double mouseX, double mouseY);
    }

    /**
     * Which window edges a resize moves. Corner presses set two flags, and NONE, with all four
     * clear, means no grip.
     */
    private record ResizeGrip(boolean left, boolean right, boolean top, boolean bottom) {
        private static final ResizeGrip NONE = new ResizeGrip(false, false, false, false);

        boolean isNone() {
            return !left && !right && !top && !bottom;
        }
    }

    /**
     * A clickable rectangle in screen coordinates, already shifted and clipped for scrolling. A
     * null window id marks a dock hotspot, and a null help key gives no tooltip.
     */
    private record Hotspot(String windowId, int x, int y, int width, int height, String helpKey, MouseAction action) {
        boolean contains(double mouseX, double mouseY) {
            return GpuShiftBetaDesktopScreen.contains(mouseX, mouseY, x, y, width, height);
        }
    }
}
