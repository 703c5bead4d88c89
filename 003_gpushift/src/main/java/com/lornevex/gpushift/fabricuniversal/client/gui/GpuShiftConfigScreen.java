/*
 * Builds a two-page configuration screen: a settings page whose controls read the live settings
 * snapshot every frame and write through applySetting (change, then save), and a benchmark page
 * that edits a screen-local, immutable BenchmarkOptions value and hands it to the runtime's
 * BenchmarkController only when a run starts. Each build clears the help list, computes the panel
 * rectangle for the current page in layoutPanel, then adds that page's widgets, registering each
 * help-bearing one through addHelpWidget. Page switches, resets, preset changes and benchmark
 * cancels all rebuild through method_41843, because positions and some labels are fixed at build
 * time. Drawing runs panel and section boxes in the background pass, lets widgets draw themselves,
 * and paints the hover help bar last. The nested widget classes share the fillBordered, drawSwitch
 * and renderToggleFrame helpers, and the ones that touch benchmarkOptions are inner classes so
 * they can replace the outer field.
 */
package com.lornevex.gpushift.fabricuniversal.client.gui;

import com.lornevex.gpushift.fabricuniversal.GpuShift;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.fabricuniversal.client.GpuShiftClientServices;
import com.lornevex.gpushift.fabricuniversal.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkController;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkOptions;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkPreset;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkRunResult;
import com.lornevex.gpushift.fabricuniversal.core.BenchmarkScenario;
import com.lornevex.gpushift.fabricuniversal.core.CompatMode;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettings;
import com.lornevex.gpushift.fabricuniversal.core.GpuShiftSettingsActions;
import com.lornevex.gpushift.fabricuniversal.core.Profile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;

public final class GpuShiftConfigScreen extends class_437 {
    /**
     * Preferred panel sizes for each page; layoutPanel shrinks them to fit the window, so widgets
     * must be placed from panelLeft, panelTop and contentWidth rather than from these constants.
     */
    private static final int PANEL_WIDTH = 440;
    private static final int BENCHMARK_PANEL_WIDTH = 600;
    private static final int PANEL_HEIGHT = 456;
    private static final int BENCHMARK_PANEL_HEIGHT = 500;
    /**
     * The two row heights initSettingsPage picks between by height tier; the benchmark page uses
     * BUTTON_HEIGHT for its rows instead.
     */
    private static final int OPTION_HEIGHT = 20;
    private static final int COMPACT_OPTION_HEIGHT = 18;
    private static final int HELP_HEIGHT = 24;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BENCHMARK_BUTTON_HEIGHT = 18;
    private static final int INNER_PADDING = 10;

    /**
     * Colours are packed ARGB ints: the top byte is alpha, so the 0xFF values are opaque while
     * PANEL, SECTION, ROW and ROW_HOVER are partly transparent.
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
     * Only these three profiles are offered as segments, in this left-to-right order; if the
     * stored profile is any other Profile value, ProfileSegments highlights none of them, and
     * clicking one replaces it.
     */
    private static final Profile[] UI_PROFILES = {
        Profile.QUALITY,
        Profile.BALANCED,
        Profile.PERFORMANCE
    };

    /**
     * Segment order for benchmark presets; the highlighted one is whichever equals
     * benchmarkOptions.preset().
     */
    private static final BenchmarkPreset[] UI_PRESETS = {
        BenchmarkPreset.QUICK,
        BenchmarkPreset.STANDARD,
        BenchmarkPreset.STRESS
    };

    /**
     * Screen handed back to field_22787.method_1507 when this one closes through method_25419.
     */
    private final class_437 parent;
    /**
     * Refilled on each method_25426 run; insertion order decides which help text wins when hover
     * tests overlap, since renderHelp stops at the first match.
     */
    private final List<HelpProvider> helpProviders = new ArrayList<>();

    /**
     * Survives rebuilds, so method_41843 keeps the page the user switched to; a newly constructed
     * screen starts on SETTINGS.
     */
    private Page page = Page.SETTINGS;
    /**
     * Lives only on this screen instance: each edit replaces the whole object through a with...
     * copy method, and the value reaches the BenchmarkController only when the start button calls
     * setOptions. A new screen starts from defaults().
     */
    private BenchmarkOptions benchmarkOptions = BenchmarkOptions.defaults();
    private long transitionStartedNanos = System.nanoTime();

    /**
     * Layout cache written by layoutPanel and initSettingsPage and read later by renderPanel and
     * renderHelp; drawing relies on these holding the values from the most recent build so boxes
     * and widgets line up.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentWidth;
    private int coreY;
    private int optimizationY;
    private int budgetsY;
    private int debugY;
    private int buttonsY;
    private int helpY;
    /**
     * Row metrics chosen per height tier in initSettingsPage; the section heights below are
     * derived from them so each drawn section box encloses exactly the rows added to it.
     */
    private int optionHeight;
    private int firstRowOffset;
    private int rowStep;
    private int coreSectionHeight;
    private int threeRowSectionHeight;
    private int debugSectionHeight;

    /**
     * The title passed to super is the translated configuration title; renderPanel draws it on the
     * settings page and uses the benchmark title on the other page.
     */
    public GpuShiftConfigScreen(class_437 parent) {
        super(class_2561.method_43471(GpuShift.key("configuration.title")));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Clearing first stops providers from an earlier build (the other page, or a previous
        // window size) from answering hover checks for widgets that are no longer there.
        helpProviders.clear();
        // Must run before either page builder, since both place widgets from panelLeft,
        // contentLeft and contentWidth computed here.
        layoutPanel();
        if (page == Page.BENCHMARK) {
            initBenchmarkPage();
        } else {
            initSettingsPage();
        }
    }

    private void initSettingsPage() {
        // Three height tiers: below 400 is tiny, 400 to 439 compact, 440 and up full. A tiny panel
        // of 384 gets firstRowOffset 13, rowStep 18, optionHeight 18 and padding 4, so core is 35,
        // three-row sections 71 and debug 53 pixels tall; a full 456 panel gets 43, 87 and 65.
        boolean tiny = panelHeight < 400;
        boolean compact = panelHeight < 440;
        optionHeight = tiny ? COMPACT_OPTION_HEIGHT : OPTION_HEIGHT;
        firstRowOffset = tiny ? 13 : compact ? 15 : 16;
        rowStep = tiny ? 18 : compact ? 20 : 22;
        int sectionGap = tiny ? 4 : compact ? 6 : 10;
        int sectionBottomPadding = tiny ? 4 : compact ? 6 : 7;
        // Core holds one row, optimization and budgets three (two steps plus the last row's
        // height), debug two; adding or removing a row in a section means changing its formula
        // here as well.
        coreSectionHeight = firstRowOffset + optionHeight + sectionBottomPadding;
        threeRowSectionHeight = firstRowOffset + rowStep * 2 + optionHeight + sectionBottomPadding;
        debugSectionHeight = firstRowOffset + rowStep + optionHeight + sectionBottomPadding;

        // On a 480-pixel-tall window at full size: panelTop 12, header y 44, coreY 80,
        // optimizationY 133, budgetsY 230, debugY 327, so the debug box ends at 392, above the
        // button row at 408 from layoutPanel.
        int y = panelTop + (tiny ? 24 : compact ? 28 : 32);
        int headerHeight = tiny ? 22 : compact ? 24 : 26;
        // The enabled pill takes a quarter of the content width held between 96 and 112; with
        // contentWidth 420 it is 105, and the profile segments get the remaining 307 after an
        // 8-pixel gap.
        int enabledWidth = Math.min(112, Math.max(96, contentWidth / 4));
        // The getter reads the snapshot on every frame, so the pill shows the stored value even
        // after a reset; the setter goes through applySetting, which saves after each click.
        addHelpWidget(new TogglePill(
            contentLeft,
            y,
            enabledWidth,
            headerHeight,
            class_2561.method_43471(GpuShift.key("configuration.enabled")),
            () -> settings().snapshot().enabled(),
            value -> applySetting(() -> settings().setEnabled(value)),
            class_2561.method_43471(GpuShift.key("config.help.enabled"))
        ));
        addHelpWidget(new ProfileSegments(
            contentLeft + enabledWidth + 8,
            y,
            contentWidth - enabledWidth - 8,
            headerHeight,
            class_2561.method_43471(GpuShift.key("configuration.profile")),
            class_2561.method_43471(GpuShift.key("config.help.profile"))
        ));

        // coreY is the top of the section box; rows sit firstRowOffset below it to leave room for
        // the gold title renderSection draws.
        this.coreY = y + (tiny ? 28 : compact ? 30 : 36);
        addHelpWidget(new CompatRow(
            contentLeft,
            coreY + firstRowOffset,
            contentWidth,
            optionHeight,
            class_2561.method_43471(GpuShift.key("configuration.compatMode")),
            class_2561.method_43471(GpuShift.key("config.help.compat"))
        ));

        // Each section top is the previous top plus its height plus sectionGap; renderPanel draws
        // boxes from these same fields, which keeps boxes and rows aligned.
        this.optimizationY = this.coreY + coreSectionHeight + sectionGap;
        addToggleRow(
            optimizationY + firstRowOffset,
            GpuShift.key("configuration.adaptiveMode"),
            () -> settings().snapshot().adaptiveMode(),
            value -> applySetting(() -> settings().setAdaptiveMode(value)),
            GpuShift.key("config.help.adaptive")
        );
        addToggleRow(
            optimizationY + firstRowOffset + rowStep,
            GpuShift.key("configuration.shaderAssistEnabled"),
            () -> settings().snapshot().shaderAssistEnabled(),
            value -> applySetting(() -> settings().setShaderAssistEnabled(value)),
            GpuShift.key("config.help.shaderAssist")
        );
        addToggleRow(
            optimizationY + firstRowOffset + rowStep * 2,
            GpuShift.key("configuration.smartEntityCulling"),
            () -> settings().snapshot().smartEntityCulling(),
            value -> applySetting(() -> settings().setSmartEntityCulling(value)),
            GpuShift.key("config.help.smartEntityCulling")
        );

        this.budgetsY = optimizationY + threeRowSectionHeight + sectionGap;
        // The particle budget is stored as a scale but shown as a whole percent: the getter rounds
        // scale × 100 (0.45 → 45) and the setter divides back (45 → 0.45). A stored 0.333 reads as
        // 33, which the slider then displays snapped to 35.
        addHelpWidget(new BudgetSlider(
            contentLeft,
            budgetsY + firstRowOffset,
            contentWidth,
            optionHeight,
            class_2561.method_43471(GpuShift.key("config.particles")),
            () -> (int) Math.round(settings().snapshot().particleBudgetScale() * 100.0),
            value -> applySetting(() -> settings().setParticleBudgetScale(value / 100.0)),
            0,
            100,
            5,
            "%",
            class_2561.method_43471(GpuShift.key("config.help.particles"))
        ));
        // Entity range moves in 16-unit steps from 16 to 512, which is 31 steps across the track.
        addHelpWidget(new BudgetSlider(
            contentLeft,
            budgetsY + firstRowOffset + rowStep,
            contentWidth,
            optionHeight,
            class_2561.method_43471(GpuShift.key("config.entityRange")),
            () -> settings().snapshot().entityCullDistance(),
            value -> applySetting(() -> settings().setEntityCullDistance(value)),
            16,
            512,
            16,
            "m",
            class_2561.method_43471(GpuShift.key("config.help.entityRange"))
        ));
        addToggleRow(
            budgetsY + firstRowOffset + rowStep * 2,
            GpuShift.key("configuration.particleCategoryBudgeting"),
            () -> settings().snapshot().particleCategoryBudgeting(),
            value -> applySetting(() -> settings().setParticleCategoryBudgeting(value)),
            GpuShift.key("config.help.particleCategories")
        );

        this.debugY = budgetsY + threeRowSectionHeight + sectionGap;
        addToggleRow(
            debugY + firstRowOffset,
            GpuShift.key("configuration.overlayEnabled"),
            () -> settings().snapshot().overlayEnabled(),
            value -> applySetting(() -> settings().setOverlayEnabled(value)),
            GpuShift.key("config.help.overlay")
        );
        addToggleRow(
            debugY + firstRowOffset + rowStep,
            GpuShift.key("configuration.governorDebugCounters"),
            () -> settings().snapshot().governorDebugCounters(),
            value -> applySetting(() -> settings().setGovernorDebugCounters(value)),
            GpuShift.key("config.help.debugCounters")
        );

        // Two equal buttons share the content width minus two paddings; with contentWidth 420 each
        // is 200 wide.
        int buttonWidth = (contentWidth - INNER_PADDING * 2) / 2;
        // Reset goes through GpuShiftSettingsActions instead of applySetting, then rebuilds the
        // screen.
        method_37063(class_4185.method_46430(class_2561.method_43471(GpuShift.key("config.reset")), button -> {
            GpuShiftSettingsActions.resetToDefaults(settings());
            method_41843();
        }).method_46434(contentLeft + 16, buttonsY, buttonWidth, BUTTON_HEIGHT).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471(GpuShift.key("config.done")), button -> method_25419())
            .method_46434(contentLeft + contentWidth - buttonWidth - 16, buttonsY, buttonWidth, BUTTON_HEIGHT).method_46431());

        // Arrow at the panel's top-right corner opens the benchmark page; that page builds a
        // matching "<" at the top-left to come back.
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> switchPage(Page.BENCHMARK))
            .method_46434(panelLeft + panelWidth - 21, panelTop + 11, 16, 18)
            .method_46431());

        // This button exists only when GpuShiftBetaHooks reports a beta build; it sits just left
        // of the ">" arrow and passes this screen to openBetaSettings.
        if (GpuShiftBetaHooks.isBetaBuild()) {
            method_37063(class_4185.method_46430(class_2561.method_43470("GPU"), button -> GpuShiftBetaHooks.openBetaSettings(this))
                .method_46434(panelLeft + panelWidth - 60, panelTop + 11, 34, 18)
                .method_46431());
        }
    }

    private void initBenchmarkPage() {
        // addBenchmarkToggle reads optionHeight, so this must be set before any benchmark toggle
        // is added.
        optionHeight = BUTTON_HEIGHT;
        // The left column is everything except a 174-pixel right column, never narrower than 300.
        // With a 600-wide panel (contentWidth 580) leftWidth is 406 and the result column starts
        // 10 pixels later with width 164; renderBenchmarkPanel repeats this arithmetic, so both
        // must change together.
        int leftWidth = Math.max(300, contentWidth - 174);
        int rightX = contentLeft + leftWidth + INNER_PADDING;
        int rightWidth = contentWidth - leftWidth - INNER_PADDING;
        // The row offsets here (18, 42, 66, 90) and the section spacing (118, 138, 88) match the
        // boxes drawn in renderBenchmarkPanel; moving a row means moving its box there too.
        int y = panelTop + 48;

        addHelpWidget(new BenchmarkPresetSegments(
            contentLeft,
            y + 18,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.preset")),
            class_2561.method_43471(GpuShift.key("benchmark.help.preset"))
        ));
        // Benchmark sliders write straight into benchmarkOptions, not through applySetting, so
        // nothing here is saved through settings().
        addHelpWidget(new BudgetSlider(
            contentLeft,
            y + 42,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.warmup")),
            () -> benchmarkOptions.warmupSeconds(),
            value -> benchmarkOptions = benchmarkOptions.withWarmupSeconds(value),
            0,
            30,
            5,
            " sec",
            class_2561.method_43471(GpuShift.key("benchmark.help.warmup"))
        ));
        addHelpWidget(new BudgetSlider(
            contentLeft,
            y + 66,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.duration")),
            () -> benchmarkOptions.durationSeconds(),
            value -> benchmarkOptions = benchmarkOptions.withDurationSeconds(value),
            15,
            300,
            15,
            " sec",
            class_2561.method_43471(GpuShift.key("benchmark.help.duration"))
        ));
        // Loop count uses a plus/minus stepper held to 1..10 rather than a slider.
        addHelpWidget(new StepperRow(
            contentLeft,
            y + 90,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.loops")),
            () -> benchmarkOptions.loops(),
            value -> benchmarkOptions = benchmarkOptions.withLoops(value),
            1,
            10,
            class_2561.method_43471(GpuShift.key("benchmark.help.loops"))
        ));

        int recordY = y + 118;
        // Each recording toggle rebuilds the options through withRecording, passing the current
        // value for five flags and the new value in its own slot; the slot order is fps, frame
        // time, GPU, CPU, memory, CSV, so a swapped argument would change a different flag.
        addBenchmarkToggle(recordY + 16, leftWidth, GpuShift.key("benchmark.record.fps"), () -> benchmarkOptions.recordFps(), value -> benchmarkOptions = benchmarkOptions.withRecording(value, benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()), GpuShift.key("benchmark.help.record"));
        addBenchmarkToggle(recordY + 34, leftWidth, GpuShift.key("benchmark.record.frameTime"), () -> benchmarkOptions.recordFrameTime(), value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), value, benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()), GpuShift.key("benchmark.help.record"));
        addBenchmarkToggle(recordY + 52, leftWidth, GpuShift.key("benchmark.record.gpu"), () -> benchmarkOptions.recordGpuLoad(), value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(), value, benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()), GpuShift.key("benchmark.help.gpu"));
        addBenchmarkToggle(recordY + 70, leftWidth, GpuShift.key("benchmark.record.cpu"), () -> benchmarkOptions.recordCpuLoad(), value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(), value, benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()), GpuShift.key("benchmark.help.cpu"));
        addBenchmarkToggle(recordY + 88, leftWidth, GpuShift.key("benchmark.record.memory"), () -> benchmarkOptions.recordMemory(), value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), value, benchmarkOptions.exportCsv()), GpuShift.key("benchmark.help.memory"));
        addBenchmarkToggle(recordY + 106, leftWidth, GpuShift.key("benchmark.record.csv"), () -> benchmarkOptions.exportCsv(), value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), value), GpuShift.key("benchmark.help.csv"));

        int sceneY = recordY + 138;
        addHelpWidget(new ScenarioRow(
            contentLeft,
            sceneY + 16,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.scenario")),
            class_2561.method_43471(GpuShift.key("benchmark.help.scenario"))
        ));
        // withScene takes scenario, resolution and vsync together, so each scene control passes
        // the other two through unchanged; ScenarioRow and the vsync toggle below follow the same
        // pattern.
        addHelpWidget(new BudgetSlider(
            contentLeft,
            sceneY + 38,
            leftWidth,
            20,
            class_2561.method_43471(GpuShift.key("benchmark.resolutionScale")),
            () -> benchmarkOptions.resolutionScale(),
            value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), value, benchmarkOptions.vsyncEnabled()),
            50,
            100,
            5,
            "%",
            class_2561.method_43471(GpuShift.key("benchmark.help.resolution"))
        ));
        addBenchmarkToggle(sceneY + 60, leftWidth, GpuShift.key("benchmark.vsync"), () -> benchmarkOptions.vsyncEnabled(), value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), benchmarkOptions.resolutionScale(), value), GpuShift.key("benchmark.help.vsync"));

        int controlY = sceneY + 88;
        // The controller is read once per build and the button label is chosen now from running(),
        // so the label only changes when the page is rebuilt.
        BenchmarkController benchmark = runtime().benchmark();
        // Two buttons sit side by side in the left column with a 6-pixel gap; with leftWidth 406
        // each is 192 wide.
        int halfButtonWidth = (leftWidth - INNER_PADDING * 2 - 2) / 2;
        method_37063(class_4185.method_46430(
            class_2561.method_43471(benchmark.running() ? GpuShift.key("benchmark.cancel") : GpuShift.key("benchmark.start")),
            button -> {
                // Cancel rebuilds so the label flips back to start. Start copies the screen's
                // options into the controller first, then starts it with the current nanoTime and
                // FPS, and finally gives field_22787.method_1507 null, leaving no screen in this
                // one's place.
                if (benchmark.running()) {
                    benchmark.cancel();
                    method_41843();
                } else {
                    benchmark.setOptions(benchmarkOptions);
                    benchmark.start(System.nanoTime(), runtime().currentFps());
                    if (field_22787 != null) {
                        field_22787.method_1507(null);
                    }
                }
            }
        ).method_46434(contentLeft + 8, controlY + 18, leftWidth - 16, BENCHMARK_BUTTON_HEIGHT).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471(GpuShift.key("benchmark.openFolder")), button -> {
            try {
                // Creating the directory first gives the open request an existing target on a
                // first run.
                Files.createDirectories(runtime().benchmarkOutputDirectory());
            } catch (IOException ignored) {
                // Opening the folder is still attempted if it could not be created.
            }
            class_156.method_668().method_60932(runtime().benchmarkOutputDirectory());
        }).method_46434(contentLeft + 8, controlY + 40, halfButtonWidth, BENCHMARK_BUTTON_HEIGHT).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471(GpuShift.key("benchmark.back")), button -> switchPage(Page.SETTINGS))
            .method_46434(contentLeft + 8 + halfButtonWidth + 6, controlY + 40, halfButtonWidth, BENCHMARK_BUTTON_HEIGHT).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> switchPage(Page.SETTINGS))
            .method_46434(panelLeft + 6, panelTop + 11, 16, 18)
            .method_46431());

        // Captured once per build: the copy button copies the result that existed when the page
        // was last built, even if a newer one arrives while the screen stays open. Clicking does
        // nothing when there was no result or field_22787 is null.
        BenchmarkRunResult result = benchmark.lastResult();
        method_37063(class_4185.method_46430(class_2561.method_43471(GpuShift.key("benchmark.copyResult")), button -> {
            if (result != null && field_22787 != null) {
                field_22787.field_1774.method_1455(result.fullSummary());
            }
        }).method_46434(rightX + 8, panelTop + panelHeight - HELP_HEIGHT - BUTTON_HEIGHT - 18, rightWidth - 16, BUTTON_HEIGHT).method_46431());
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background pass draws the panel and section boxes so the widgets rendered afterwards
        // appear on top of them.
        super.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        renderPanel(guiGraphics);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The help bar is drawn after super so it sits above the widgets; the hover lookup uses
        // the current mouse position every frame.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        renderHelp(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void method_25419() {
        // Returns to the screen given to the constructor; without field_22787 the close request
        // does nothing.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Full-width toggle row at the settings page's current optionHeight, registered for help
     * lookup.
     */
    private void addToggleRow(int y, String labelKey, BooleanSupplier getter, Consumer<Boolean> setter, String helpKey) {
        addHelpWidget(new ToggleRow(
            contentLeft,
            y,
            contentWidth,
            optionHeight,
            class_2561.method_43471(labelKey),
            getter,
            setter,
            class_2561.method_43471(helpKey)
        ));
    }

    /**
     * Like addToggleRow but with a caller-chosen width, which keeps benchmark toggles inside the
     * left column.
     */
    private void addBenchmarkToggle(int y, int width, String labelKey, BooleanSupplier getter, Consumer<Boolean> setter, String helpKey) {
        addHelpWidget(new ToggleRow(
            contentLeft,
            y,
            width,
            optionHeight,
            class_2561.method_43471(labelKey),
            getter,
            setter,
            class_2561.method_43471(helpKey)
        ));
    }

    /**
     * Every widget with help text must be added here; one added with method_37063 directly still
     * works but never supplies help. The widget is returned so callers could keep a reference.
     */
    private <T extends HelpWidget> T addHelpWidget(T widget) {
        helpProviders.add(widget);
        return method_37063(widget);
    }

    private void layoutPanel() {
        // For an 854×480 window on the settings page: panelWidth max(320, min(440, 826)) = 440,
        // panelLeft 207, panelHeight min(456, max(360, 464)) = 456, panelTop 12, contentLeft 217,
        // contentWidth 420. Width has a floor of 320 and height a floor of 360.
        int preferredWidth = page == Page.BENCHMARK ? BENCHMARK_PANEL_WIDTH : PANEL_WIDTH;
        int preferredHeight = page == Page.BENCHMARK ? BENCHMARK_PANEL_HEIGHT : PANEL_HEIGHT;
        panelWidth = Math.max(320, Math.min(preferredWidth, field_22789 - 28));
        panelHeight = Math.min(preferredHeight, Math.max(360, field_22790 - 16));
        panelLeft = (field_22789 - panelWidth) / 2;
        // When the window is shorter than the panel, (height − panelHeight) / 2 is negative and
        // the panel is pinned at 8 instead of being centered.
        panelTop = Math.max(8, (field_22790 - panelHeight) / 2);
        contentLeft = panelLeft + INNER_PADDING;
        contentWidth = panelWidth - INNER_PADDING * 2;
        // The help bar sits 8 pixels above the panel bottom and the button row 8 above that; with
        // panelTop 12 and height 456 these are 436 and 408.
        helpY = panelTop + panelHeight - HELP_HEIGHT - 8;
        buttonsY = helpY - BUTTON_HEIGHT - 8;
    }

    private void renderPanel(class_332 guiGraphics) {
        fillBordered(guiGraphics, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL);
        // One-pixel highlight line across the top, just inside the double border.
        guiGraphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 4, 0xFF777777);
        class_2561 title = page == Page.BENCHMARK
            ? class_2561.method_43471(GpuShift.key("benchmark.title"))
            : field_22785;
        guiGraphics.method_27534(field_22793, title, field_22789 / 2, panelTop + 13, 0xFFFFFFFF);
        // The benchmark page draws its own sections; the settings section fields may still hold
        // values from an earlier settings build and are skipped.
        if (page == Page.BENCHMARK) {
            renderBenchmarkPanel(guiGraphics);
            return;
        }

        // Section boxes use the tops and heights computed in initSettingsPage, so drawing them
        // depends on that builder having run for the current layout.
        renderSection(guiGraphics, coreY, coreSectionHeight, class_2561.method_43471(GpuShift.key("config.section.core")));
        renderSection(guiGraphics, optimizationY, threeRowSectionHeight, class_2561.method_43471(GpuShift.key("config.section.optimization")));
        renderSection(guiGraphics, budgetsY, threeRowSectionHeight, class_2561.method_43471(GpuShift.key("config.section.budgets")));
        renderSection(guiGraphics, debugY, debugSectionHeight, class_2561.method_43471(GpuShift.key("config.section.debug")));
    }

    private void renderBenchmarkPanel(class_332 guiGraphics) {
        guiGraphics.method_27534(field_22793, class_2561.method_43471(GpuShift.key("benchmark.subtitle")), field_22789 / 2, panelTop + 27, MUTED_TEXT);
        // Mirrors the column arithmetic in initBenchmarkPage so boxes match the widgets.
        int leftWidth = Math.max(300, contentWidth - 174);
        int rightX = contentLeft + leftWidth + INNER_PADDING;
        int rightWidth = contentWidth - leftWidth - INNER_PADDING;
        int y = panelTop + 48;
        renderSection(guiGraphics, contentLeft, y, leftWidth, 110, class_2561.method_43471(GpuShift.key("benchmark.section.params")));
        int recordY = y + 118;
        renderSection(guiGraphics, contentLeft, recordY, leftWidth, 130, class_2561.method_43471(GpuShift.key("benchmark.section.record")));
        int sceneY = recordY + 138;
        renderSection(guiGraphics, contentLeft, sceneY, leftWidth, 84, class_2561.method_43471(GpuShift.key("benchmark.section.scene")));
        int controlY = sceneY + 88;
        renderSection(guiGraphics, contentLeft, controlY, leftWidth, 84, class_2561.method_43471(GpuShift.key("benchmark.section.control")));
        // The result column runs from the parameter box top to 34 pixels above the panel bottom,
        // just above the help bar at 32; the copy button sits inside its lower part.
        renderSection(guiGraphics, rightX, y, rightWidth, panelHeight - 82, class_2561.method_43471(GpuShift.key("benchmark.section.lastResult")));
        renderLastResult(guiGraphics, rightX + 8, y + 28, rightWidth - 16);
    }

    /**
     * Full-content-width form used by the settings page; the six-argument overload below takes an
     * explicit rectangle for the benchmark columns.
     */
    private void renderSection(class_332 guiGraphics, int y, int height, class_2561 title) {
        fillBordered(guiGraphics, contentLeft, y, contentLeft + contentWidth, y + height, SECTION);
        guiGraphics.method_51439(field_22793, title, contentLeft + 6, y + 5, GOLD, false);
    }

    private void renderSection(class_332 guiGraphics, int x, int y, int width, int height, class_2561 title) {
        fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
        guiGraphics.method_51439(field_22793, title, x + 6, y + 5, GOLD, false);
    }

    /**
     * Reads the controller's latest result on every frame, unlike the copy button, which holds the
     * one from build time.
     */
    private void renderLastResult(class_332 guiGraphics, int x, int y, int width) {
        BenchmarkRunResult result = runtime().benchmark().lastResult();
        if (result == null) {
            guiGraphics.method_51439(field_22793, class_2561.method_43471(GpuShift.key("benchmark.noResult")), x, y, MUTED_TEXT, false);
            return;
        }
        int yy = y;
        // The status line shows the success text whenever a result exists. Durations use integer
        // division, so 59,999 ms shows as 59 sec.
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.status"), class_2561.method_43471(GpuShift.key("benchmark.result.success")));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.actualDuration"), class_2561.method_43470((result.totalDurationMillis() / 1000L) + " sec"));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.expectedDuration"), class_2561.method_43470((result.expectedDurationMillis() / 1000L) + " sec"));
        // Extra 8-pixel gaps separate the duration, FPS and summary groups; each drawResultLine
        // advances 14.
        yy += 8;
        // Only the average is shown for the off run, while the on run also shows 1% low, 0.1% low
        // and max FPS.
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.offAvgFps"), class_2561.method_43470(formatNumber(result.offStats().averageFps())));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onAvgFps"), class_2561.method_43470(formatNumber(result.onStats().averageFps())));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onLow1"), class_2561.method_43470(formatNumber(result.onStats().onePercentLowFps())));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onLow01"), class_2561.method_43470(formatNumber(result.onStats().pointOnePercentLowFps())));
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onMaxFps"), class_2561.method_43470(formatNumber(result.onStats().maxFps())));
        yy += 8;
        // The compact summary is clipped to the column width; it and the optional overhead warning
        // each take 18 pixels.
        guiGraphics.method_51439(field_22793, fitToWidth(class_2561.method_43470(result.compactSummary()), width), x, yy, 0xFF8FE88F, false);
        yy += 18;
        if (result.overheadWarning()) {
            guiGraphics.method_51439(field_22793, fitToWidth(class_2561.method_43471(GpuShift.key("benchmark.result.overheadWarning")), width), x, yy, 0xFFFF9C5A, false);
            yy += 18;
        }
        // Only the CSV file name is shown, or N/A when no path was recorded; formatFileSize
        // likewise shows N/A for a zero size.
        String file = result.csvPath() == null ? "N/A" : result.csvPath().getFileName().toString();
        yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.file"), class_2561.method_43470(file));
        drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.size"), class_2561.method_43470(formatFileSize(result.csvSizeBytes())));
    }

    /**
     * Label on the left half, value from the midpoint clipped to half the width; returns the next
     * line's y, 14 pixels lower.
     */
    private int drawResultLine(class_332 guiGraphics, int x, int y, int width, String key, class_2561 value) {
        guiGraphics.method_51439(field_22793, class_2561.method_43471(key), x, y, MUTED_TEXT, false);
        guiGraphics.method_51439(field_22793, fitToWidth(value, width / 2), x + width / 2, y, TEXT, false);
        return y + 14;
    }

    private void renderHelp(class_332 guiGraphics, int mouseX, int mouseY) {
        // Falls back to a per-page default text when nothing is hovered; otherwise the first
        // registered provider whose hover test passes supplies the text.
        class_2561 help = class_2561.method_43471(page == Page.BENCHMARK ? GpuShift.key("benchmark.help.default") : GpuShift.key("config.help.default"));
        for (HelpProvider provider : helpProviders) {
            if (provider.isHelpHovered(mouseX, mouseY)) {
                help = provider.help();
                break;
            }
        }
        int x1 = contentLeft;
        int y1 = helpY;
        int x2 = contentLeft + contentWidth;
        int y2 = helpY + HELP_HEIGHT;
        // Footer box with a small square icon holding a centered "i", then the help text clipped
        // to the width left after 36 pixels for icon and margins.
        fillBordered(guiGraphics, x1, y1, x2, y2, 0xD0161616);
        guiGraphics.method_25294(x1 + 8, y1 + 6, x1 + 18, y1 + 18, 0xFF2577A8);
        guiGraphics.method_27534(field_22793, class_2561.method_43470("i"), x1 + 13, y1 + 7, 0xFFFFFFFF);
        guiGraphics.method_51439(field_22793, fitToWidth(help, x2 - x1 - 36), x1 + 26, y1 + 8, 0xFFE8E8E8, false);
    }

    // Shortens the text with a trailing ellipsis when it does not fit into maxWidth.
    private class_2561 fitToWidth(class_2561 text, int maxWidth) {
        // Works on the plain string, so a shortened result is a new literal without the original's
        // styling; text that already fits is returned as is. If the suffix measures 9 pixels and
        // maxWidth is 100, the longest prefix fitting 91 pixels is kept.
        String value = text.getString();
        if (field_22793.method_1727(value) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int suffixWidth = field_22793.method_1727(suffix);
        // Math.max keeps the clip width from going negative when maxWidth is narrower than the
        // ellipsis.
        String clipped = field_22793.method_27523(value, Math.max(0, maxWidth - suffixWidth));
        return class_2561.method_43470(clipped + suffix);
    }

    /**
     * Every settings change from a widget goes through here: the change runs first and the save
     * right after, so each click, and each drag step of a settings slider, triggers a save.
     */
    private static void applySetting(Runnable action) {
        action.run();
        settings().save();
    }

    // Fills a rectangle framed by a dark outer and a light inner one-pixel border.
    private static void fillBordered(class_332 guiGraphics, int x1, int y1, int x2, int y2, int color) {
        // The fill is inset 2 pixels on each side, so a rectangle narrower than 4 pixels shows
        // only border.
        guiGraphics.method_25294(x1, y1, x2, y2, BORDER_DARK);
        guiGraphics.method_25294(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
        guiGraphics.method_25294(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
    }

    private static String formatEnum(Enum<?> value) {
        // Turns a constant name into title-case words for segment captions: QUALITY becomes
        // "Quality" and a name like TWO_WORDS becomes "Two Words".
        String lower = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        String[] words = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)))
                .append(word.substring(1));
        }
        return builder.toString();
    }

    /**
     * Both accessors look the shared objects up on each call rather than caching them; the static
     * nested widgets reach settings through this one.
     */
    private static GpuShiftSettings settings() {
        return GpuShiftClientServices.settings();
    }

    private static GpuShiftClientRuntime runtime() {
        return GpuShiftClientRuntime.INSTANCE;
    }

    /**
     * Re-selecting the current page does nothing; otherwise the page flips and the screen rebuilds
     * so layoutPanel uses the new page's preferred size.
     */
    private void switchPage(Page nextPage) {
        if (page == nextPage) {
            return;
        }
        page = nextPage;
        transitionStartedNanos = System.nanoTime();
        method_41843();
    }

    /**
     * Whole-number text with a locale-independent format, so 59.6 becomes "60".
     */
    private static String formatNumber(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * Below 1 MiB shows KB with one decimal, otherwise MB with two: 1536 → "1.5 KB", 1048576 →
     * "1.00 MB", zero or negative → "N/A".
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

    private enum Page {
        SETTINGS,
        BENCHMARK
    }

    /**
     * Lets renderHelp ask widgets for hover state and text without knowing their concrete type.
     */
    private interface HelpProvider {
        class_2561 help();

        boolean isHelpHovered(double mouseX, double mouseY);
    }

    /**
     * Base for every help-bearing widget: stores the help text, reuses the widget's own
     * method_25405 hover test for help lookup, and narrates through method_37021.
     */
    private abstract static class HelpWidget extends class_339 implements HelpProvider {
        private final class_2561 help;

        HelpWidget(int x, int y, int width, int height, class_2561 message, class_2561 help) {
            super(x, y, width, height, message);
            this.help = help;
        }

        @Override
        public class_2561 help() {
            return help;
        }

        @Override
        public boolean isHelpHovered(double mouseX, double mouseY) {
            return super.method_25405(mouseX, mouseY);
        }

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {
            method_37021(narrationElementOutput);
        }
    }

    /**
     * Adds the shared row look: a bordered background that switches to ROW_HOVER while hovered,
     * and the label at a fixed 6-pixel inset.
     */
    private abstract static class OptionRowWidget extends HelpWidget {
        OptionRowWidget(int x, int y, int width, int height, class_2561 message, class_2561 help) {
            super(x, y, width, height, message, help);
        }

        protected void renderRow(class_332 guiGraphics, int mouseX, int mouseY) {
            int color = method_25405(mouseX, mouseY) ? ROW_HOVER : ROW;
            fillBordered(guiGraphics, method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), color);
        }

        protected void renderLabel(class_332 guiGraphics, class_2561 label) {
            class_310 minecraft = class_310.method_1551();
            guiGraphics.method_51439(minecraft.field_1772, label, method_46426() + 6, method_46427() + 6, TEXT, false);
        }
    }

    /**
     * Header switch used for the enabled flag; a click anywhere on the pill inverts the value the
     * getter currently reports.
     */
    private static final class TogglePill extends HelpWidget {
        private final class_2561 label;
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        TogglePill(int x, int y, int width, int height, class_2561 label, BooleanSupplier getter, Consumer<Boolean> setter, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderToggleFrame(guiGraphics, method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), method_25405(mouseX, mouseY));
            guiGraphics.method_51439(class_310.method_1551().field_1772, label, method_46426() + 8, method_46427() + 9, TEXT, false);
            // The switch is 44×16, right-aligned 8 pixels from the pill edge, green when on and
            // red when off.
            drawSwitch(guiGraphics, method_46426() + method_25368() - 52, method_46427() + 5, 44, 16, getter.getAsBoolean());
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            setter.accept(!getter.getAsBoolean());
        }
    }

    /**
     * Standard on/off row; the On/Off text is centered on the switch, which starts at width − 92
     * and is 74 wide, so its centre is width − 55.
     */
    private static final class ToggleRow extends OptionRowWidget {
        private final class_2561 label;
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        ToggleRow(int x, int y, int width, int height, class_2561 label, BooleanSupplier getter, Consumer<Boolean> setter, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderRow(guiGraphics, mouseX, mouseY);
            renderLabel(guiGraphics, label);
            drawSwitch(guiGraphics, method_46426() + method_25368() - 92, method_46427() + 3, 74, 14, getter.getAsBoolean());
            guiGraphics.method_27534(
                class_310.method_1551().field_1772,
                class_2561.method_43471(getter.getAsBoolean() ? GpuShift.key("config.on") : GpuShift.key("config.off")),
                method_46426() + method_25368() - 55,
                method_46427() + 5,
                0xFFFFFFFF
            );
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("v"), method_46426() + method_25368() - 10, method_46427() + 5, 0xFFE0E0E0);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            // The getter is read at click time, so a value changed since the last frame is still
            // inverted from its current state.
            setter.accept(!getter.getAsBoolean());
        }
    }

    /**
     * Shows the stored compat mode's enum name and cycles to the next mode on each click.
     */
    private static final class CompatRow extends OptionRowWidget {
        private final class_2561 label;
        private final class_2561 help;

        CompatRow(int x, int y, int width, int height, class_2561 label, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
            this.help = help;
        }

        @Override
        public class_2561 help() {
            return help;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderRow(guiGraphics, mouseX, mouseY);
            renderLabel(guiGraphics, label);
            int boxX = method_46426() + method_25368() - 122;
            fillBordered(guiGraphics, boxX, method_46427() + 3, method_46426() + method_25368() - 18, method_46427() + method_25364() - 3, 0xCC2A2418);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(settings().snapshot().compatMode().name()), boxX + 52, method_46427() + 6, GOLD);
            fillBordered(guiGraphics, method_46426() + method_25368() - 18, method_46427() + 3, method_46426() + method_25368() - 4, method_46427() + method_25364() - 3, 0xCC292929);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("v"), method_46426() + method_25368() - 11, method_46427() + 6, 0xFFFFFFFF);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            CompatMode[] values = CompatMode.values();
            // Cycles by ordinal in CompatMode's declaration order and wraps: with three modes,
            // ordinal 2 goes to (2 + 1) % 3 = 0.
            int next = (settings().snapshot().compatMode().ordinal() + 1) % values.length;
            applySetting(() -> settings().setCompatMode(values[next]));
        }
    }

    /**
     * Render and click compute the same segment geometry; they must stay identical or a click
     * would select a different segment than the one drawn under the cursor.
     */
    private static final class ProfileSegments extends HelpWidget {
        private final class_2561 label;

        ProfileSegments(int x, int y, int width, int height, class_2561 label, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderToggleFrame(guiGraphics, method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), method_25405(mouseX, mouseY));
            guiGraphics.method_51439(class_310.method_1551().field_1772, label, method_46426() + 8, method_46427() + 9, TEXT, false);
            // Segments start 74 pixels in, after the label, and split width − 80 evenly. With
            // width 307 each is 75: +74..+147, +149..+222, and the last stretched to +302 to
            // absorb the division remainder.
            int segmentsX = method_46426() + 74;
            int segmentWidth = (method_25368() - 80) / UI_PROFILES.length;
            for (int i = 0; i < UI_PROFILES.length; i++) {
                Profile profile = UI_PROFILES[i];
                int x1 = segmentsX + i * segmentWidth;
                int x2 = i == UI_PROFILES.length - 1 ? method_46426() + method_25368() - 5 : x1 + segmentWidth - 2;
                boolean selected = settings().snapshot().profile() == profile;
                boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= method_46427() + 5 && mouseY < method_46427() + method_25364() - 4;
                int fill = selected ? 0xDD2B2B2B : hovered ? 0xDD343434 : 0xCC202020;
                fillBordered(guiGraphics, x1, method_46427() + 5, x2, method_46427() + method_25364() - 4, fill);
                if (selected) {
                    guiGraphics.method_25294(x1 + 2, method_46427() + 5, x2 - 2, method_46427() + 7, GOLD);
                }
                guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(formatEnum(profile)), (x1 + x2) / 2, method_46427() + 9, selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            }
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            int segmentsX = method_46426() + 74;
            int segmentWidth = (method_25368() - 80) / UI_PROFILES.length;
            for (int i = 0; i < UI_PROFILES.length; i++) {
                int x1 = segmentsX + i * segmentWidth;
                int x2 = i == UI_PROFILES.length - 1 ? method_46426() + method_25368() - 5 : x1 + segmentWidth - 2;
                if (mouseX >= x1 && mouseX < x2) {
                    Profile profile = UI_PROFILES[i];
                    applySetting(() -> settings().setProfile(profile));
                    return;
                }
            }
        }
    }

    /**
     * Non-static so it can read and replace the enclosing screen's benchmarkOptions.
     */
    private final class BenchmarkPresetSegments extends HelpWidget {
        private final class_2561 label;

        BenchmarkPresetSegments(int x, int y, int width, int height, class_2561 label, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderToggleFrame(guiGraphics, method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), method_25405(mouseX, mouseY));
            guiGraphics.method_51439(class_310.method_1551().field_1772, label, method_46426() + 6, method_46427() + 6, TEXT, false);
            int segmentsX = method_46426() + 132;
            // Segments are at least 54 wide; with width 406 each is (406 − 138) / 3 = 89, starting
            // at +132, +221 and +310, the last running to width − 6.
            int segmentWidth = Math.max(54, (method_25368() - 138) / UI_PRESETS.length);
            for (int i = 0; i < UI_PRESETS.length; i++) {
                BenchmarkPreset preset = UI_PRESETS[i];
                int x1 = segmentsX + i * segmentWidth;
                int x2 = i == UI_PRESETS.length - 1 ? method_46426() + method_25368() - 6 : x1 + segmentWidth - 3;
                boolean selected = benchmarkOptions.preset() == preset;
                boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= method_46427() + 3 && mouseY < method_46427() + method_25364() - 3;
                int fill = selected ? 0xDD2B2B2B : hovered ? 0xDD343434 : 0xCC202020;
                fillBordered(guiGraphics, x1, method_46427() + 2, x2, method_46427() + method_25364() - 2, fill);
                if (selected) {
                    guiGraphics.method_25294(x1 + 2, method_46427() + 2, x2 - 2, method_46427() + 4, GOLD);
                }
                guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(formatEnum(preset)), (x1 + x2) / 2, method_46427() + 6, selected ? 0xFFFFFFFF : 0xFFD6D6D6);
            }
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            int segmentsX = method_46426() + 132;
            int segmentWidth = Math.max(54, (method_25368() - 138) / UI_PRESETS.length);
            for (int i = 0; i < UI_PRESETS.length; i++) {
                int x1 = segmentsX + i * segmentWidth;
                int x2 = i == UI_PRESETS.length - 1 ? method_46426() + method_25368() - 6 : x1 + segmentWidth - 3;
                if (mouseX >= x1 && mouseX < x2) {
                    // After swapping the preset, the rebuild is called on the enclosing screen
                    // through GpuShiftConfigScreen.this.
                    benchmarkOptions = benchmarkOptions.withPreset(UI_PRESETS[i]);
                    GpuShiftConfigScreen.this.method_41843();
                    return;
                }
            }
        }
    }

    /**
     * Integer stepper: minus box at width − 172, plus box at width − 24, each 18 wide, with the
     * value centered at width − 96.
     */
    private static final class StepperRow extends OptionRowWidget {
        private final class_2561 label;
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final int min;
        private final int max;

        StepperRow(int x, int y, int width, int height, class_2561 label, IntSupplier getter, IntConsumer setter, int min, int max, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.min = min;
            this.max = max;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderRow(guiGraphics, mouseX, mouseY);
            renderLabel(guiGraphics, label);
            int minusX = method_46426() + method_25368() - 172;
            int plusX = method_46426() + method_25368() - 24;
            fillBordered(guiGraphics, minusX, method_46427() + 3, minusX + 18, method_46427() + method_25364() - 3, 0xCC292929);
            fillBordered(guiGraphics, plusX, method_46427() + 3, plusX + 18, method_46427() + method_25364() - 3, 0xCC292929);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("-"), minusX + 9, method_46427() + 6, TEXT);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("+"), plusX + 9, method_46427() + 6, TEXT);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(Integer.toString(getter.getAsInt())), method_46426() + method_25368() - 96, method_46427() + 6, TEXT);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            int value = getter.getAsInt();
            int minusX = method_46426() + method_25368() - 172;
            int plusX = method_46426() + method_25368() - 24;
            if (mouseX >= minusX && mouseX < minusX + 18) {
                // Results are clamped to [min, max]: for loops 1..10, plus at 10 keeps 10 and
                // minus at 1 keeps 1. A click anywhere else on the row does nothing.
                setter.accept(Math.max(min, value - 1));
            } else if (mouseX >= plusX && mouseX < plusX + 18) {
                setter.accept(Math.min(max, value + 1));
            }
        }
    }

    /**
     * Non-static for benchmarkOptions access; shows the scenario's display name and cycles through
     * BenchmarkScenario by ordinal, wrapping to the first after the last.
     */
    private final class ScenarioRow extends OptionRowWidget {
        private final class_2561 label;

        ScenarioRow(int x, int y, int width, int height, class_2561 label, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderRow(guiGraphics, mouseX, mouseY);
            renderLabel(guiGraphics, label);
            int boxX = method_46426() + method_25368() - 154;
            fillBordered(guiGraphics, boxX, method_46427() + 3, method_46426() + method_25368() - 24, method_46427() + method_25364() - 3, 0xCC2A2A2A);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(benchmarkOptions.scenario().displayName()), boxX + 65, method_46427() + 6, TEXT);
            fillBordered(guiGraphics, method_46426() + method_25368() - 24, method_46427() + 3, method_46426() + method_25368() - 6, method_46427() + method_25364() - 3, 0xCC292929);
            guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("v"), method_46426() + method_25368() - 15, method_46427() + 6, TEXT);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            BenchmarkScenario[] values = BenchmarkScenario.values();
            int next = (benchmarkOptions.scenario().ordinal() + 1) % values.length;
            // No rebuild is needed because render reads benchmarkOptions on every frame.
            benchmarkOptions = benchmarkOptions.withScene(values[next], benchmarkOptions.resolutionScale(), benchmarkOptions.vsyncEnabled());
        }
    }

    /**
     * Integer slider shared by stored settings and benchmark options; the getter and setter decide
     * where the value goes and any unit conversion.
     */
    private static final class BudgetSlider extends OptionRowWidget {
        private final class_2561 label;
        private final IntSupplier getter;
        private final IntConsumer setter;
        private final int min;
        private final int max;
        private final int step;
        private final String suffix;
        /**
         * Set by a press the base class accepted and cleared on release; drag events arriving
         * while it is false are ignored.
         */
        private boolean dragging;

        BudgetSlider(int x, int y, int width, int height, class_2561 label, IntSupplier getter, IntConsumer setter, int min, int max, int step, String suffix, class_2561 help) {
            super(x, y, width, height, label, help);
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.min = min;
            this.max = max;
            this.step = step;
            this.suffix = suffix;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderRow(guiGraphics, mouseX, mouseY);
            renderLabel(guiGraphics, label);
            // The track starts at least 164 pixels in and ends 64 before the right edge, leaving
            // room for the value text. At width 420 it starts at +182 and is 174 wide; at width
            // 406 it starts at +168 and is also 174 wide.
            int trackX = method_46426() + Math.max(164, method_25368() - 238);
            int trackY = method_46427() + 7;
            int trackWidth = method_25368() - (trackX - method_46426()) - 64;
            // The shown value is snapped first, so knob and number sit on a step even when the
            // stored value does not. For particles at 45 the fraction is 0.45 and the fill ends
            // round(174 × 0.45) = 78 pixels into the track.
            int value = clampToStep(getter.getAsInt());
            double fraction = (double) (value - min) / (max - min);
            int fillEnd = trackX + (int) Math.round(trackWidth * fraction);
            guiGraphics.method_25294(trackX, trackY, trackX + trackWidth, trackY + 6, 0xFF090909);
            guiGraphics.method_25294(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + 5, 0xFF1E1E1E);
            guiGraphics.method_25294(trackX + 1, trackY + 1, fillEnd, trackY + 5, GREEN);
            // The 7-pixel knob is centered on fillEnd by starting 3 pixels left of it.
            int knobX = fillEnd - 3;
            guiGraphics.method_25294(knobX, method_46427() + 4, knobX + 7, method_46427() + 17, 0xFFB9B9B9);
            guiGraphics.method_25294(knobX + 1, method_46427() + 5, knobX + 6, method_46427() + 16, 0xFFE0E0E0);
            guiGraphics.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(value + suffix), method_46426() + method_25368() - 44, method_46427() + 6, 0xFFFFFFFF, false);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Dragging starts only when the base class accepts the press, and the value jumps to
            // the press position at once.
            if (super.method_25402(mouseX, mouseY, button)) {
                dragging = true;
                updateFromMouse(mouseX);
                return true;
            }
            return false;
        }

        @Override
        protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
            if (dragging) {
                updateFromMouse(mouseX);
            }
        }

        /**
         * Clearing the flag first means a later drag event without a new press leaves the value
         * alone.
         */
        @Override
        public void method_25357(double mouseX, double mouseY) {
            dragging = false;
            super.method_25357(mouseX, mouseY);
        }

        private void updateFromMouse(double mouseX) {
            int trackX = method_46426() + Math.max(164, method_25368() - 238);
            int trackWidth = method_25368() - (trackX - method_46426()) - 64;
            // Maps mouse x to a track fraction, clamps it to 0..1, turns it into a whole number of
            // steps and back into a value. Entity range (16..512, step 16) has 31 steps; the
            // midpoint gives round(15.5) = 16 steps, so 16 + 256 = 272. Math.max keeps the divisor
            // at least 1.
            double fraction = (mouseX - trackX) / Math.max(1.0, trackWidth);
            int stepped = min + (int) Math.round(clamp(fraction, 0.0, 1.0) * ((double) (max - min) / step)) * step;
            setter.accept(clampToStep(stepped));
        }

        // Clamps into [min, max] and snaps to the nearest step.
        private int clampToStep(int value) {
            int clamped = Math.max(min, Math.min(max, value));
            // The step count is rounded as a float: for warmup (0..30, step 5) 12 gives 2.4 → 10
            // and 13 gives 2.6 → 15.
            return min + Math.round(((float) (clamped - min) / step)) * step;
        }
    }

    /**
     * Background for the header pill and segment widgets: ROW_HOVER while hovered, otherwise a
     * fixed dark fill.
     */
    private static void renderToggleFrame(class_332 guiGraphics, int x1, int y1, int x2, int y2, boolean hovered) {
        fillBordered(guiGraphics, x1, y1, x2, y2, hovered ? ROW_HOVER : 0xCC202020);
    }

    /**
     * The switch is a solid bordered box, GREEN when on and RED when off, with no moving knob.
     */
    private static void drawSwitch(class_332 guiGraphics, int x, int y, int width, int height, boolean on) {
        fillBordered(guiGraphics, x, y, x + width, y + height, on ? GREEN : RED);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
