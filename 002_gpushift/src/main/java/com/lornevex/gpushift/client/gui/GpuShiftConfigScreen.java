/*
 * Provides a two-page in-game configuration screen. The settings page edits the shared GpuShift
 * settings and saves them after each change. The benchmark page edits a local BenchmarkOptions
 * value and starts, cancels or reads back runs of the runtime's benchmark controller. On each
 * (re)initialisation, layoutPanel sizes the panel for the current page, then that page's init
 * method places custom widgets and stores the section positions that renderPanel later uses to
 * draw matching boxes behind them. Widgets read their state through supplier lambdas every frame
 * and write through consumer lambdas, and every help-bearing widget is also registered so render
 * can show the hovered widget's help text in a strip at the bottom.
 */
package com.lornevex.gpushift.client.gui;

import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientRuntime;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.client.beta.GpuShiftBetaHooks;
import com.lornevex.gpushift.core.BenchmarkController;
import com.lornevex.gpushift.core.BenchmarkOptions;
import com.lornevex.gpushift.core.BenchmarkPreset;
import com.lornevex.gpushift.core.BenchmarkRunResult;
import com.lornevex.gpushift.core.BenchmarkScenario;
import com.lornevex.gpushift.core.CompatMode;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.GpuShiftSettingsActions;
import com.lornevex.gpushift.core.Profile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GpuShiftConfigScreen extends Screen {
	/**
	 * Preferred panel sizes per page; layoutPanel shrinks them to fit the window but never below
	 * 320 wide or 360 tall.
	 */
	private static final int PANEL_WIDTH = 440;
	private static final int BENCHMARK_PANEL_WIDTH = 600;
	private static final int PANEL_HEIGHT = 456;
	private static final int BENCHMARK_PANEL_HEIGHT = 500;
	/**
	 * Row height used on the settings page; COMPACT_OPTION_HEIGHT replaces it when the panel is
	 * under 400 pixels tall.
	 */
	private static final int OPTION_HEIGHT = 20;
	private static final int COMPACT_OPTION_HEIGHT = 18;
	private static final int HELP_HEIGHT = 24;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BENCHMARK_BUTTON_HEIGHT = 18;
	private static final int INNER_PADDING = 10;

	/**
	 * Colours are ARGB ints, so the top byte is alpha: 0xff is opaque, while the 0xee, 0xd0 and
	 * 0xcc fills let the world behind show through slightly.
	 */
	private static final int TEXT = 0xffececec;
	private static final int MUTED_TEXT = 0xffb7b7b7;
	private static final int GOLD = 0xffffd64a;
	private static final int GREEN = 0xff2ea52b;
	private static final int RED = 0xff743d3d;
	private static final int PANEL = 0xee101010;
	private static final int SECTION = 0xd01b1b1b;
	private static final int ROW = 0xcc242424;
	private static final int ROW_HOVER = 0xdd303030;
	private static final int BORDER_DARK = 0xff050505;
	private static final int BORDER_LIGHT = 0xff626262;

	/**
	 * Only the profiles listed here appear as segments, in this left-to-right order; a profile
	 * missing from the array cannot be picked from the segment control.
	 */
	private static final Profile[] UI_PROFILES = {Profile.QUALITY, Profile.BALANCED, Profile.PERFORMANCE};
	/**
	 * Preset segments shown on the benchmark page, in display order; presets outside this array
	 * cannot be picked from the control.
	 */
	private static final BenchmarkPreset[] UI_PRESETS = {BenchmarkPreset.QUICK, BenchmarkPreset.STANDARD,
			BenchmarkPreset.STRESS};

	/**
	 * Screen restored by onClose, so leaving this screen returns to wherever it was opened from.
	 */
	private final Screen parent;
	/**
	 * Current page; it is a field rather than a local, so a resize or rebuildWidgets re-runs init
	 * and keeps the same page.
	 */
	private Page page = Page.SETTINGS;
	/**
	 * Benchmark settings edited on this page; each edit replaces the field with the value returned
	 * by a with* method, and the controller only receives it when Start is pressed. A new screen
	 * instance starts again from the defaults.
	 */
	private BenchmarkOptions benchmarkOptions = BenchmarkOptions.defaults();
	private long transitionStartedNanos = System.nanoTime();

	/**
	 * Geometry fields filled by layoutPanel and the page init methods and read later by the render
	 * methods, so drawing depends on init having run for the current window size.
	 */
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;
	private int contentLeft;
	private int contentWidth;
	/**
	 * Top edge of each settings section; initSettingsPage sets them and renderPanel draws the
	 * section boxes at the same positions.
	 */
	private int coreY;
	private int optimizationY;
	private int budgetsY;
	private int debugY;
	/**
	 * buttonsY and helpY are anchored to the panel's bottom edge by layoutPanel, so the button row
	 * and help strip stay at the bottom whatever the panel height.
	 */
	private int buttonsY;
	private int helpY;
	/**
	 * Row metrics chosen from the panel height in initSettingsPage; the benchmark page only resets
	 * optionHeight and uses its own fixed offsets.
	 */
	private int optionHeight;
	private int firstRowOffset;
	private int rowStep;
	private int coreSectionHeight;
	private int threeRowSectionHeight;
	private int debugSectionHeight;
	/**
	 * Widgets whose help text renderHelp may show; insertion order decides which wins if several
	 * report hover at once.
	 */
	private final List<HelpProvider> helpProviders = new ArrayList<>();

	public GpuShiftConfigScreen(Screen parent) {
		super(Component.translatable(GpuShift.key("configuration.title")));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Screen.rebuildWidgets clears the widget list and calls init again, so this list must be
		// cleared too, or it would keep providers for widgets no longer on screen.
		helpProviders.clear();
		layoutPanel();
		if (page == Page.BENCHMARK) {
			initBenchmarkPage();
			return;
		}
		initSettingsPage();
	}

	private void initSettingsPage() {
		// Example: a 420-pixel-tall window gives panelHeight = min(456, max(360, 404)) = 404,
		// which is not tiny but is compact, so rows are 20 high, the first row sits 15 below the
		// section top and rows are 20 apart.
		boolean tiny = panelHeight < 400;
		boolean compact = panelHeight < 440;
		optionHeight = tiny ? COMPACT_OPTION_HEIGHT : OPTION_HEIGHT;
		firstRowOffset = tiny ? 13 : compact ? 15 : 16;
		rowStep = tiny ? 18 : compact ? 20 : 22;
		int sectionGap = tiny ? 4 : compact ? 6 : 10;
		int sectionBottomPadding = tiny ? 4 : compact ? 6 : 7;
		// At full size these come to 16 + 20 + 7 = 43 for the one-row core section, 16 + 44 + 20 +
		// 7 = 87 for the three-row sections and 16 + 22 + 20 + 7 = 65 for the two-row debug
		// section.
		coreSectionHeight = firstRowOffset + optionHeight + sectionBottomPadding;
		threeRowSectionHeight = firstRowOffset + rowStep * 2 + optionHeight + sectionBottomPadding;
		debugSectionHeight = firstRowOffset + rowStep + optionHeight + sectionBottomPadding;
		int y = panelTop + (tiny ? 24 : compact ? 28 : 32);
		int headerHeight = tiny ? 22 : compact ? 24 : 26;

		// The enabled pill takes a quarter of the content width, clamped to 96..112; with the full
		// 420-pixel content width that is 105.
		int enabledWidth = Math.min(112, Math.max(96, contentWidth / 4));
		addHelpWidget(new TogglePill(contentLeft, y, enabledWidth, headerHeight,
				Component.translatable(GpuShift.key("configuration.enabled")),
				() -> settings().snapshot().enabled(),
				value -> applySetting(() -> settings().setEnabled(value)),
				Component.translatable(GpuShift.key("config.help.enabled"))));
		// The profile selector fills the rest of the header row, starting 8 pixels after the
		// enabled pill.
		addHelpWidget(new ProfileSegments(contentLeft + enabledWidth + 8, y, contentWidth - enabledWidth - 8, headerHeight,
				Component.translatable(GpuShift.key("configuration.profile")),
				Component.translatable(GpuShift.key("config.help.profile"))));

		// Each section is placed below the previous one, so changing a section height or gap
		// shifts all later sections and their rows together.
		coreY = y + (tiny ? 28 : compact ? 30 : 36);
		addHelpWidget(new CompatRow(contentLeft, coreY + firstRowOffset, contentWidth, optionHeight,
				Component.translatable(GpuShift.key("configuration.compatMode")),
				Component.translatable(GpuShift.key("config.help.compat"))));

		// Rows in a section sit at firstRowOffset plus a multiple of rowStep from the section top,
		// which threeRowSectionHeight sizes for exactly three rows.
		optimizationY = coreY + coreSectionHeight + sectionGap;
		addToggleRow(optimizationY + firstRowOffset, GpuShift.key("configuration.adaptiveMode"),
				() -> settings().snapshot().adaptiveMode(),
				value -> applySetting(() -> settings().setAdaptiveMode(value)),
				GpuShift.key("config.help.adaptive"));
		addToggleRow(optimizationY + firstRowOffset + rowStep, GpuShift.key("configuration.shaderAssistEnabled"),
				() -> settings().snapshot().shaderAssistEnabled(),
				value -> applySetting(() -> settings().setShaderAssistEnabled(value)),
				GpuShift.key("config.help.shaderAssist"));
		addToggleRow(optimizationY + firstRowOffset + rowStep * 2, GpuShift.key("configuration.smartEntityCulling"),
				() -> settings().snapshot().smartEntityCulling(),
				value -> applySetting(() -> settings().setSmartEntityCulling(value)),
				GpuShift.key("config.help.smartEntityCulling"));

		budgetsY = optimizationY + threeRowSectionHeight + sectionGap;
		// The stored particle budget is a scale factor, but the slider works in whole percent: a
		// stored 0.75 shows as 75, and dragging to 40 saves 0.4. The range is 0..100 in steps of
		// 5.
		addHelpWidget(new BudgetSlider(contentLeft, budgetsY + firstRowOffset, contentWidth, optionHeight,
				Component.translatable(GpuShift.key("config.particles")),
				() -> (int) Math.round(settings().snapshot().particleBudgetScale() * 100.0),
				value -> applySetting(() -> settings().setParticleBudgetScale(value / 100.0)), 0, 100, 5, "%",
				Component.translatable(GpuShift.key("config.help.particles"))));
		// Entity cull distance is stored in the slider's own units, from 16 to 512 in steps of 16.
		addHelpWidget(new BudgetSlider(contentLeft, budgetsY + firstRowOffset + rowStep, contentWidth, optionHeight,
				Component.translatable(GpuShift.key("config.entityRange")),
				() -> settings().snapshot().entityCullDistance(),
				value -> applySetting(() -> settings().setEntityCullDistance(value)), 16, 512, 16, "m",
				Component.translatable(GpuShift.key("config.help.entityRange"))));
		addToggleRow(budgetsY + firstRowOffset + rowStep * 2, GpuShift.key("configuration.particleCategoryBudgeting"),
				() -> settings().snapshot().particleCategoryBudgeting(),
				value -> applySetting(() -> settings().setParticleCategoryBudgeting(value)),
				GpuShift.key("config.help.particleCategories"));

		debugY = budgetsY + threeRowSectionHeight + sectionGap;
		addToggleRow(debugY + firstRowOffset, GpuShift.key("configuration.overlayEnabled"),
				() -> settings().snapshot().overlayEnabled(),
				value -> applySetting(() -> settings().setOverlayEnabled(value)),
				GpuShift.key("config.help.overlay"));
		addToggleRow(debugY + firstRowOffset + rowStep, GpuShift.key("configuration.governorDebugCounters"),
				() -> settings().snapshot().governorDebugCounters(),
				value -> applySetting(() -> settings().setGovernorDebugCounters(value)),
				GpuShift.key("config.help.debugCounters"));

		// Two equal buttons, each inset 16 pixels from its side; with a 420-pixel content width
		// each is (420 - 20) / 2 = 200 wide.
		int buttonWidth = (contentWidth - INNER_PADDING * 2) / 2;
		addRenderableWidget(Button.builder(Component.translatable(GpuShift.key("config.reset")), button -> {
			// After the reset, rebuildWidgets re-runs init so the whole page is recreated.
			GpuShiftSettingsActions.resetToDefaults(settings());
			rebuildWidgets();
		}).bounds(contentLeft + 16, buttonsY, buttonWidth, BUTTON_HEIGHT).build());
		addRenderableWidget(Button.builder(Component.translatable(GpuShift.key("config.done")), button -> onClose())
				.bounds(contentLeft + contentWidth - buttonWidth - 16, buttonsY, buttonWidth, BUTTON_HEIGHT)
				.build());
		// Small arrow in the top-right corner that opens the benchmark page.
		addRenderableWidget(Button.builder(Component.literal(">"), button -> switchPage(Page.BENCHMARK))
				.bounds(panelLeft + panelWidth - 21, panelTop + 11, 16, 18).build());
		// The extra GPU button is only added on beta builds and sits just left of the page arrow.
		if (GpuShiftBetaHooks.isBetaBuild()) {
			addRenderableWidget(Button.builder(Component.literal("GPU"), button -> GpuShiftBetaHooks.openBetaSettings(this))
					.bounds(panelLeft + panelWidth - 60, panelTop + 11, 34, 18).build());
		}
	}

	private void initBenchmarkPage() {
		// The benchmark page always uses full-height rows, regardless of what the settings page
		// picked for the last panel size.
		optionHeight = OPTION_HEIGHT;
		// Two columns: the left holds the controls and is at least 300 wide; the right shows the
		// last result. With a 600-pixel panel, contentWidth is 580, so leftWidth is 406 and
		// rightWidth is 580 - 406 - 10 = 164.
		int leftWidth = Math.max(300, contentWidth - 174);
		int rightX = contentLeft + leftWidth + INNER_PADDING;
		int rightWidth = contentWidth - leftWidth - INNER_PADDING;
		// These offsets (48, then +118, +138 and +88 for later sections) are repeated in
		// renderBenchmarkPanel, which draws the section boxes, so both places must change
		// together.
		int y = panelTop + 48;

		addHelpWidget(new BenchmarkPresetSegments(contentLeft, y + 18, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.preset")),
				Component.translatable(GpuShift.key("benchmark.help.preset"))));
		// Warmup runs from 0 to 30 seconds in steps of 5; the slider writes straight into
		// benchmarkOptions and is not saved with the settings.
		addHelpWidget(new BudgetSlider(contentLeft, y + 42, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.warmup")),
				() -> benchmarkOptions.warmupSeconds(),
				value -> benchmarkOptions = benchmarkOptions.withWarmupSeconds(value), 0, 30, 5, " sec",
				Component.translatable(GpuShift.key("benchmark.help.warmup"))));
		// Run duration runs from 15 to 300 seconds in steps of 15.
		addHelpWidget(new BudgetSlider(contentLeft, y + 66, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.duration")),
				() -> benchmarkOptions.durationSeconds(),
				value -> benchmarkOptions = benchmarkOptions.withDurationSeconds(value), 15, 300, 15, " sec",
				Component.translatable(GpuShift.key("benchmark.help.duration"))));
		// Loop count uses +/- buttons clamped to 1..10 instead of a slider.
		addHelpWidget(new StepperRow(contentLeft, y + 90, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.loops")),
				() -> benchmarkOptions.loops(),
				value -> benchmarkOptions = benchmarkOptions.withLoops(value), 1, 10,
				Component.translatable(GpuShift.key("benchmark.help.loops"))));

		int recordY = y + 118;
		// withRecording takes all six recording flags at once, so each toggle passes its new value
		// in its own position and re-reads the current value for the other five.
		addBenchmarkToggle(recordY + 16, leftWidth, GpuShift.key("benchmark.record.fps"),
				() -> benchmarkOptions.recordFps(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(value, benchmarkOptions.recordFrameTime(),
						benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(),
						benchmarkOptions.exportCsv()),
				GpuShift.key("benchmark.help.record"));
		addBenchmarkToggle(recordY + 34, leftWidth, GpuShift.key("benchmark.record.frameTime"),
				() -> benchmarkOptions.recordFrameTime(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(), value,
						benchmarkOptions.recordGpuLoad(), benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(),
						benchmarkOptions.exportCsv()),
				GpuShift.key("benchmark.help.record"));
		addBenchmarkToggle(recordY + 52, leftWidth, GpuShift.key("benchmark.record.gpu"),
				() -> benchmarkOptions.recordGpuLoad(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(),
						benchmarkOptions.recordFrameTime(), value, benchmarkOptions.recordCpuLoad(),
						benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
				GpuShift.key("benchmark.help.gpu"));
		addBenchmarkToggle(recordY + 70, leftWidth, GpuShift.key("benchmark.record.cpu"),
				() -> benchmarkOptions.recordCpuLoad(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(),
						benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(), value,
						benchmarkOptions.recordMemory(), benchmarkOptions.exportCsv()),
				GpuShift.key("benchmark.help.cpu"));
		addBenchmarkToggle(recordY + 88, leftWidth, GpuShift.key("benchmark.record.memory"),
				() -> benchmarkOptions.recordMemory(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(),
						benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(),
						benchmarkOptions.recordCpuLoad(), value, benchmarkOptions.exportCsv()),
				GpuShift.key("benchmark.help.memory"));
		addBenchmarkToggle(recordY + 106, leftWidth, GpuShift.key("benchmark.record.csv"),
				() -> benchmarkOptions.exportCsv(),
				value -> benchmarkOptions = benchmarkOptions.withRecording(benchmarkOptions.recordFps(),
						benchmarkOptions.recordFrameTime(), benchmarkOptions.recordGpuLoad(),
						benchmarkOptions.recordCpuLoad(), benchmarkOptions.recordMemory(), value),
				GpuShift.key("benchmark.help.csv"));

		int sceneY = recordY + 138;
		// The scenario row cycles through the values on each click; see ScenarioRow.
		addHelpWidget(new ScenarioRow(contentLeft, sceneY + 16, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.scenario")),
				Component.translatable(GpuShift.key("benchmark.help.scenario"))));
		// Resolution scale runs from 50 to 100 percent in steps of 5; withScene also needs the
		// scenario and vsync, which are passed through unchanged.
		addHelpWidget(new BudgetSlider(contentLeft, sceneY + 38, leftWidth, 20,
				Component.translatable(GpuShift.key("benchmark.resolutionScale")),
				() -> benchmarkOptions.resolutionScale(),
				value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(), value,
						benchmarkOptions.vsyncEnabled()),
				50, 100, 5, "%", Component.translatable(GpuShift.key("benchmark.help.resolution"))));
		addBenchmarkToggle(sceneY + 60, leftWidth, GpuShift.key("benchmark.vsync"),
				() -> benchmarkOptions.vsyncEnabled(),
				value -> benchmarkOptions = benchmarkOptions.withScene(benchmarkOptions.scenario(),
						benchmarkOptions.resolutionScale(), value),
				GpuShift.key("benchmark.help.vsync"));

		int controlY = sceneY + 88;
		// The controller and its running state are read when the page is built, so the button
		// label only changes on a rebuild; cancelling rebuilds at once so the label flips back to
		// Start.
		BenchmarkController benchmark = runtime().benchmark();
		int halfButtonWidth = (leftWidth - 22) / 2;
		addRenderableWidget(Button.builder(Component.translatable(benchmark.running() ?
				GpuShift.key("benchmark.cancel") : GpuShift.key("benchmark.start")), button -> {
			if (benchmark.running()) {
				benchmark.cancel();
				rebuildWidgets();
			} else {
				// Options are pushed to the controller before start, which receives the current
				// time and FPS; the screen then closes to no screen at all rather than returning
				// to parent.
				benchmark.setOptions(benchmarkOptions);
				benchmark.start(System.nanoTime(), runtime().currentFps());
				if (minecraft != null) {
					minecraft.setScreen(null);
				}
			}
		}).bounds(contentLeft + 8, controlY + 18, leftWidth - 16, BENCHMARK_BUTTON_HEIGHT).build());
		addRenderableWidget(Button.builder(Component.translatable(GpuShift.key("benchmark.openFolder")), button -> {
			try {
				// A failure to create the output folder is ignored so the platform open call below
				// still runs.
				Files.createDirectories(runtime().benchmarkOutputDirectory());
			} catch (IOException ignored) {
				// Still try to open the folder below.
			}
			Util.getPlatform().openPath(runtime().benchmarkOutputDirectory());
		}).bounds(contentLeft + 8, controlY + 40, halfButtonWidth, BENCHMARK_BUTTON_HEIGHT).build());
		addRenderableWidget(Button.builder(Component.translatable(GpuShift.key("benchmark.back")),
				button -> switchPage(Page.SETTINGS))
				.bounds(contentLeft + 14 + halfButtonWidth, controlY + 40, halfButtonWidth, BENCHMARK_BUTTON_HEIGHT).build());
		addRenderableWidget(Button.builder(Component.literal("<"), button -> switchPage(Page.SETTINGS))
				.bounds(panelLeft + 6, panelTop + 11, 16, 18).build());
		// The result is captured when the page is built, so Copy copies the summary that existed
		// at that moment and does nothing when there was none.
		BenchmarkRunResult result = benchmark.lastResult();
		addRenderableWidget(Button.builder(Component.translatable(GpuShift.key("benchmark.copyResult")), button -> {
			if (result != null && minecraft != null) {
				minecraft.keyboardHandler.setClipboard(result.fullSummary());
			}
		}).bounds(rightX + 8, panelTop + panelHeight - HELP_HEIGHT - BUTTON_HEIGHT - 18, rightWidth - 16, BUTTON_HEIGHT)
				.build());
	}

	@Override
	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Screen.render draws the background before the widgets, so drawing the panel here keeps
		// the panel and section boxes beneath every widget.
		super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
		renderPanel(guiGraphics);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		// The help strip is drawn after super.render, so it appears above the widgets.
		renderHelp(guiGraphics, mouseX, mouseY);
	}

	@Override
	public void onClose() {
		// Closing returns to the parent screen instead of closing all screens.
		if (minecraft != null) {
			minecraft.setScreen(parent);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the screen is open.
		return false;
	}

	/**
	 * Settings-page toggles always span the full content width and use the current optionHeight.
	 */
	private void addToggleRow(int y, String labelKey, BooleanSupplier getter, Consumer<Boolean> setter, String helpKey) {
		addHelpWidget(new ToggleRow(contentLeft, y, contentWidth, optionHeight, Component.translatable(labelKey), getter,
				setter, Component.translatable(helpKey)));
	}

	/**
	 * Benchmark toggles take an explicit width so they stay inside the left column.
	 */
	private void addBenchmarkToggle(int y, int width, String labelKey, BooleanSupplier getter, Consumer<Boolean> setter,
			String helpKey) {
		addHelpWidget(new ToggleRow(contentLeft, y, width, optionHeight, Component.translatable(labelKey), getter,
				setter, Component.translatable(helpKey)));
	}

	/**
	 * Registers the widget both as a help provider and as a renderable, clickable child, and
	 * returns it for chaining.
	 */
	private <T extends HelpWidget> T addHelpWidget(T widget) {
		helpProviders.add(widget);
		return addRenderableWidget(widget);
	}

	/**
	 * Example: in a 960x540 window the settings panel is min(440, 932) = 440 wide and min(456,
	 * 524) = 456 tall, so it sits at left 260 and top 42, with the help strip at 42 + 456 - 32 =
	 * 466 and the buttons at 466 - 28 = 438.
	 */
	private void layoutPanel() {
		int preferredWidth = page == Page.BENCHMARK ? BENCHMARK_PANEL_WIDTH : PANEL_WIDTH;
		int preferredHeight = page == Page.BENCHMARK ? BENCHMARK_PANEL_HEIGHT : PANEL_HEIGHT;
		panelWidth = Math.max(320, Math.min(preferredWidth, width - 28));
		panelHeight = Math.min(preferredHeight, Math.max(360, height - 16));
		panelLeft = (width - panelWidth) / 2;
		// The top is clamped to at least 8 so the title stays on screen when the panel is taller
		// than the window allows.
		panelTop = Math.max(8, (height - panelHeight) / 2);
		contentLeft = panelLeft + INNER_PADDING;
		contentWidth = panelWidth - INNER_PADDING * 2;
		helpY = panelTop + panelHeight - HELP_HEIGHT - 8;
		buttonsY = helpY - BUTTON_HEIGHT - 8;
	}

	private void renderPanel(GuiGraphics guiGraphics) {
		fillBordered(guiGraphics, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL);
		// Thin grey highlight line just inside the panel's top border.
		guiGraphics.fill(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 4, 0xff777777);
		// The benchmark page shows its own title; the settings page uses the title passed to the
		// Screen constructor.
		Component title = page == Page.BENCHMARK ? Component.translatable(GpuShift.key("benchmark.title")) : this.title;
		guiGraphics.drawCenteredString(font, title, width / 2, panelTop + 13, 0xffffffff);
		if (page == Page.BENCHMARK) {
			renderBenchmarkPanel(guiGraphics);
			return;
		}
		// Section boxes use the positions and heights stored by initSettingsPage, so they line up
		// with the rows placed there.
		renderSection(guiGraphics, coreY, coreSectionHeight, Component.translatable(GpuShift.key("config.section.core")));
		renderSection(guiGraphics, optimizationY, threeRowSectionHeight,
				Component.translatable(GpuShift.key("config.section.optimization")));
		renderSection(guiGraphics, budgetsY, threeRowSectionHeight,
				Component.translatable(GpuShift.key("config.section.budgets")));
		renderSection(guiGraphics, debugY, debugSectionHeight, Component.translatable(GpuShift.key("config.section.debug")));
	}

	private void renderBenchmarkPanel(GuiGraphics guiGraphics) {
		guiGraphics.drawCenteredString(font, Component.translatable(GpuShift.key("benchmark.subtitle")), width / 2,
				panelTop + 27, MUTED_TEXT);
		// Same column arithmetic as initBenchmarkPage, repeated here because render does not store
		// the benchmark column positions.
		int leftWidth = Math.max(300, contentWidth - 174);
		int rightX = contentLeft + leftWidth + INNER_PADDING;
		int rightWidth = contentWidth - leftWidth - INNER_PADDING;
		int y = panelTop + 48;
		renderSection(guiGraphics, contentLeft, y, leftWidth, 110,
				Component.translatable(GpuShift.key("benchmark.section.params")));
		int recordY = y + 118;
		renderSection(guiGraphics, contentLeft, recordY, leftWidth, 130,
				Component.translatable(GpuShift.key("benchmark.section.record")));
		int sceneY = recordY + 138;
		renderSection(guiGraphics, contentLeft, sceneY, leftWidth, 84,
				Component.translatable(GpuShift.key("benchmark.section.scene")));
		int controlY = sceneY + 88;
		renderSection(guiGraphics, contentLeft, controlY, leftWidth, 84,
				Component.translatable(GpuShift.key("benchmark.section.control")));
		// The result column starts at panelTop + 48 and is panelHeight - 82 tall, so it ends at
		// panelTop + panelHeight - 34, two pixels above the help strip.
		renderSection(guiGraphics, rightX, y, rightWidth, panelHeight - 82,
				Component.translatable(GpuShift.key("benchmark.section.lastResult")));
		renderLastResult(guiGraphics, rightX + 8, y + 28, rightWidth - 16);
	}

	/**
	 * Full-width section box for the settings page; the title is drawn 6 pixels in and 5 down, in
	 * gold.
	 */
	private void renderSection(GuiGraphics guiGraphics, int y, int height, Component title) {
		fillBordered(guiGraphics, contentLeft, y, contentLeft + contentWidth, y + height, SECTION);
		guiGraphics.drawString(font, title, contentLeft + INNER_PADDING - 4, y + 5, GOLD, false);
	}

	/**
	 * Variant with explicit x and width, used for the benchmark page's two columns.
	 */
	private void renderSection(GuiGraphics guiGraphics, int x, int y, int width, int height, Component title) {
		fillBordered(guiGraphics, x, y, x + width, y + height, SECTION);
		guiGraphics.drawString(font, title, x + INNER_PADDING - 4, y + 5, GOLD, false);
	}

	private void renderLastResult(GuiGraphics guiGraphics, int x, int y, int width) {
		// Unlike the copy button, this reads the controller's latest result on every frame, so a
		// finished run appears without a rebuild.
		BenchmarkRunResult result = runtime().benchmark().lastResult();
		if (result == null) {
			guiGraphics.drawString(font, Component.translatable(GpuShift.key("benchmark.noResult")), x, y, MUTED_TEXT, false);
			return;
		}
		int yy = y;
		// Once any result exists, the status line always shows the success text.
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.status"),
				Component.translatable(GpuShift.key("benchmark.result.success")));
		// Durations are whole seconds by integer division, so 59,999 ms shows as 59 sec.
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.actualDuration"),
				Component.literal(result.totalDurationMillis() / 1000L + " sec"));
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.expectedDuration"),
				Component.literal(result.expectedDurationMillis() / 1000L + " sec"));
		yy += 8;
		// One average comes from the off statistics; the average, 1% low, 0.1% low and max come
		// from the on statistics.
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.offAvgFps"),
				Component.literal(formatNumber(result.offStats().averageFps())));
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onAvgFps"),
				Component.literal(formatNumber(result.onStats().averageFps())));
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onLow1"),
				Component.literal(formatNumber(result.onStats().onePercentLowFps())));
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onLow01"),
				Component.literal(formatNumber(result.onStats().pointOnePercentLowFps())));
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.onMaxFps"),
				Component.literal(formatNumber(result.onStats().maxFps())));
		yy += 8;
		// The compact summary is cut to the column width, and a gap of 18 follows it instead of
		// the usual 14.
		guiGraphics.drawString(font, fitToWidth(Component.literal(result.compactSummary()), width), x, yy, 0xff8fe88f, false);
		yy += 18;
		// The warning line is only drawn, and only takes up space, when the result flags overhead.
		if (result.overheadWarning()) {
			guiGraphics.drawString(font, fitToWidth(Component.translatable(GpuShift.key("benchmark.result.overheadWarning")), width), x, yy, 0xffff9c5a, false);
			yy += 18;
		}
		// Only the file name of the CSV path is shown; with no CSV the line reads N/A.
		String file = result.csvPath() == null ? "N/A" : result.csvPath().getFileName().toString();
		yy = drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.file"), Component.literal(file));
		drawResultLine(guiGraphics, x, yy, width, GpuShift.key("benchmark.result.size"),
				Component.literal(formatFileSize(result.csvSizeBytes())));
	}

	private int drawResultLine(GuiGraphics guiGraphics, int x, int y, int width, String key, Component value) {
		guiGraphics.drawString(font, Component.translatable(key), x, y, MUTED_TEXT, false);
		guiGraphics.drawString(font, fitToWidth(value, width / 2), x + width / 2, y, TEXT, false);
		return y + 14;
	}

	private void renderHelp(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// The default text depends on the page; the first registered provider that reports hover
		// replaces it.
		Component help = Component.translatable(GpuShift.key(page == Page.BENCHMARK ? "benchmark.help.default" : "config.help.default"));
		for (HelpProvider provider : helpProviders) {
			if (provider.isHelpHovered(mouseX, mouseY)) {
				help = provider.help();
				break;
			}
		}
		fillBordered(guiGraphics, contentLeft, helpY, contentLeft + contentWidth, helpY + HELP_HEIGHT, 0xd0161616);
		// Blue square with a centred "i", drawn 8 pixels from the strip's left edge; the text
		// starts at +26 and is clipped to the remaining width.
		guiGraphics.fill(contentLeft + 8, helpY + 6, contentLeft + 18, helpY + 18, 0xff2577a8);
		guiGraphics.drawCenteredString(font, Component.literal("i"), contentLeft + 13, helpY + 7, 0xffffffff);
		guiGraphics.drawString(font, fitToWidth(help, contentWidth - 36), contentLeft + 26, helpY + 8, 0xffe8e8e8, false);
	}

	/**
	 * Returns the component unchanged when its plain text fits. Otherwise it cuts the plain text
	 * so that the text plus "..." fits: with maxWidth 100 and a 9-pixel suffix, at most 91 pixels
	 * of text remain.
	 */
	private Component fitToWidth(Component text, int maxWidth) {
		String value = text.getString();
		if (font.width(value) <= maxWidth) {
			return text;
		}
		String suffix = "...";
		int suffixWidth = font.width(suffix);
		String clipped = font.plainSubstrByWidth(value, Math.max(0, maxWidth - suffixWidth));
		// The result is rebuilt as a literal, so any styling of the original component is not
		// kept.
		return Component.literal(clipped + suffix);
	}

	/**
	 * Every settings-page edit goes through here, so each change is saved immediately after it is
	 * applied; benchmark option edits do not pass through it.
	 */
	private static void applySetting(Runnable action) {
		action.run();
		settings().save();
	}

	/**
	 * Three nested fills: a 1-pixel dark outer edge, a 1-pixel light inner edge, then the colour.
	 * A box from 10 to 30 gets its colour from 12 to 28.
	 */
	private static void fillBordered(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
		guiGraphics.fill(x1, y1, x2, y2, BORDER_DARK);
		guiGraphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, BORDER_LIGHT);
		guiGraphics.fill(x1 + 2, y1 + 2, x2 - 2, y2 - 2, color);
	}

	/**
	 * Turns an enum constant into title case, splitting words on underscores: BALANCED becomes
	 * "Balanced" and a name like SOME_NAME becomes "Some Name".
	 */
	private static String formatEnum(Enum<?> value) {
		String lower = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
		String[] words = lower.split(" ");
		StringBuilder builder = new StringBuilder();
		for (String word : words) {
			if (!builder.isEmpty()) {
				builder.append(' ');
			}
			builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return builder.toString();
	}

	private static GpuShiftSettings settings() {
		// Looked up on every call rather than cached, so widgets always act on the services'
		// current settings object.
		return GpuShiftClientServices.settings();
	}

	private static GpuShiftClientRuntime runtime() {
		return GpuShiftClientRuntime.INSTANCE;
	}

	/**
	 * Selecting the page already shown does nothing; otherwise the page changes and init rebuilds
	 * the widgets for it.
	 */
	private void switchPage(Page nextPage) {
		if (page != nextPage) {
			page = nextPage;
			transitionStartedNanos = System.nanoTime();
			rebuildWidgets();
		}
	}

	private static String formatNumber(double value) {
		// Rounds to a whole number with the root locale, so 59.6 shows as "60" whatever the user's
		// locale.
		return String.format(Locale.ROOT, "%.0f", value);
	}

	private static String formatFileSize(long bytes) {
		// Zero or negative sizes show as N/A. Below 1 MiB the size is in KB with one decimal (1536
		// becomes "1.5 KB", 500 becomes "0.5 KB"); larger sizes are in MB with two decimals
		// (3,145,728 becomes "3.00 MB").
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
	 * Anything that can supply help text for the strip and say whether the mouse is over it.
	 */
	private interface HelpProvider {
		Component help();

		boolean isHelpHovered(double mouseX, double mouseY);
	}

	/**
	 * Base for every custom widget here: it stores the help text and uses the widget's own bounds
	 * for hover. Narration reads the widget message like a button.
	 */
	private abstract static class HelpWidget extends AbstractWidget implements HelpProvider {
		private final Component help;

		HelpWidget(int x, int y, int width, int height, Component message, Component help) {
			super(x, y, width, height, message);
			this.help = help;
		}

		@Override
		public Component help() {
			return help;
		}

		@Override
		public boolean isHelpHovered(double mouseX, double mouseY) {
			return super.isMouseOver(mouseX, mouseY);
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
			this.defaultButtonNarrationText(narrationElementOutput);
		}
	}

	/**
	 * Adds the shared row background, which lightens on hover, and a label drawn 6 pixels in from
	 * the top-left corner.
	 */
	private abstract static class OptionRowWidget extends HelpWidget {
		OptionRowWidget(int x, int y, int width, int height, Component message, Component help) {
			super(x, y, width, height, message, help);
		}

		protected void renderRow(GuiGraphics guiGraphics, int mouseX, int mouseY) {
			int color = isMouseOver(mouseX, mouseY) ? ROW_HOVER : ROW;
			fillBordered(guiGraphics, getX(), getY(), getX() + getWidth(), getY() + getHeight(), color);
		}

		protected void renderLabel(GuiGraphics guiGraphics, Component label) {
			Minecraft minecraft = Minecraft.getInstance();
			guiGraphics.drawString(minecraft.font, label, getX() + 6, getY() + 6, TEXT, false);
		}
	}

	/**
	 * Large on/off pill in the header row; the label sits on the left and the coloured switch is
	 * 52 pixels in from the right edge.
	 */
	private static final class TogglePill extends HelpWidget {
		private final Component label;
		private final BooleanSupplier getter;
		private final Consumer<Boolean> setter;

		TogglePill(int x, int y, int width, int height, Component label, BooleanSupplier getter, Consumer<Boolean> setter,
				Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
			this.getter = getter;
			this.setter = setter;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderToggleFrame(guiGraphics, getX(), getY(), getX() + getWidth(), getY() + getHeight(), isMouseOver(mouseX, mouseY));
			guiGraphics.drawString(Minecraft.getInstance().font, label, getX() + 8, getY() + 9, TEXT, false);
			drawSwitch(guiGraphics, getX() + getWidth() - 52, getY() + 5, 44, 16, getter.getAsBoolean());
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			// AbstractWidget only calls onClick after its own bounds check, so any click on the
			// pill flips the value read from the getter.
			setter.accept(!getter.getAsBoolean());
		}
	}

	/**
	 * Full-width on/off row. The switch box spans width-92 to width-18, so the On/Off text at
	 * width-55 sits at its centre, and a "v" marker is drawn near the right edge.
	 */
	private static final class ToggleRow extends OptionRowWidget {
		private final Component label;
		private final BooleanSupplier getter;
		private final Consumer<Boolean> setter;

		ToggleRow(int x, int y, int width, int height, Component label, BooleanSupplier getter, Consumer<Boolean> setter,
				Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
			this.getter = getter;
			this.setter = setter;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderRow(guiGraphics, mouseX, mouseY);
			renderLabel(guiGraphics, label);
			drawSwitch(guiGraphics, getX() + getWidth() - 92, getY() + 3, 74, 14, getter.getAsBoolean());
			guiGraphics.drawCenteredString(Minecraft.getInstance().font,
					Component.translatable(getter.getAsBoolean() ? GpuShift.key("config.on") : GpuShift.key("config.off")),
					getX() + getWidth() - 55, getY() + 5, 0xffffffff);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("v"), getX() + getWidth() - 10,
					getY() + 5, 0xffe0e0e0);
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			setter.accept(!getter.getAsBoolean());
		}
	}

	/**
	 * Shows the compatibility mode name read live from the settings snapshot, in a box on the
	 * right with a "v" marker beside it.
	 */
	private static final class CompatRow extends OptionRowWidget {
		private final Component label;
		private final Component help;

		CompatRow(int x, int y, int width, int height, Component label, Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
			this.help = help;
		}

		@Override
		public Component help() {
			return help;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderRow(guiGraphics, mouseX, mouseY);
			renderLabel(guiGraphics, label);
			int boxX = getX() + getWidth() - 122;
			fillBordered(guiGraphics, boxX, getY() + 3, getX() + getWidth() - 18, getY() + getHeight() - 3, 0xcc2a2418);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font,
					Component.literal(settings().snapshot().compatMode().name()), boxX + 52, getY() + 6, GOLD);
			fillBordered(guiGraphics, getX() + getWidth() - 18, getY() + 3, getX() + getWidth() - 4, getY() + getHeight() - 3, 0xcc292929);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("v"), getX() + getWidth() - 11,
					getY() + 6, 0xffffffff);
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			CompatMode[] values = CompatMode.values();
			// Clicking anywhere on the row selects the next mode in declaration order, wrapping
			// from the last back to the first, and saves it.
			int next = (settings().snapshot().compatMode().ordinal() + 1) % values.length;
			applySetting(() -> settings().setCompatMode(values[next]));
		}
	}

	/**
	 * Segmented picker for UI_PROFILES. Segments start 74 pixels in and are (width - 80) / 3 wide,
	 * and the last one stretches to 5 pixels from the right edge to take any remainder.
	 */
	private static final class ProfileSegments extends HelpWidget {
		private final Component label;

		ProfileSegments(int x, int y, int width, int height, Component label, Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderToggleFrame(guiGraphics, getX(), getY(), getX() + getWidth(), getY() + getHeight(), isMouseOver(mouseX, mouseY));
			guiGraphics.drawString(Minecraft.getInstance().font, label, getX() + 8, getY() + 9, TEXT, false);
			int segmentsX = getX() + 74;
			// Example with width 308: segments are 76 wide, covering x+74..x+148, x+150..x+224 and
			// x+226..x+303; the 2-pixel gaps belong to no segment.
			int segmentWidth = (getWidth() - 80) / UI_PROFILES.length;
			for (int i = 0; i < UI_PROFILES.length; i++) {
				Profile profile = UI_PROFILES[i];
				int x1 = segmentsX + i * segmentWidth;
				int x2 = i == UI_PROFILES.length - 1 ? getX() + getWidth() - 5 : x1 + segmentWidth - 2;
				// Selection is read from the live settings snapshot, so it stays correct without a
				// rebuild after a click.
				boolean selected = settings().snapshot().profile() == profile;
				boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= getY() + 5 && mouseY < getY() + getHeight() - 4;
				int fill = selected ? 0xdd2b2b2b : hovered ? 0xdd343434 : 0xcc202020;
				fillBordered(guiGraphics, x1, getY() + 5, x2, getY() + getHeight() - 4, fill);
				if (selected) {
					guiGraphics.fill(x1 + 2, getY() + 5, x2 - 2, getY() + 7, GOLD);
				}
				guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal(formatEnum(profile)),
						(x1 + x2) / 2, getY() + 9, selected ? 0xffffffff : 0xffd6d6d6);
			}
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			// The hit test repeats the render geometry exactly, so a click in a gap between
			// segments selects nothing. Vertical position is not checked, only the widget's own
			// bounds.
			int segmentsX = getX() + 74;
			int segmentWidth = (getWidth() - 80) / UI_PROFILES.length;
			for (int i = 0; i < UI_PROFILES.length; i++) {
				int x1 = segmentsX + i * segmentWidth;
				int x2 = i == UI_PROFILES.length - 1 ? getX() + getWidth() - 5 : x1 + segmentWidth - 2;
				if (mouseX >= x1 && mouseX < x2) {
					Profile profile = UI_PROFILES[i];
					applySetting(() -> settings().setProfile(profile));
					return;
				}
			}
		}
	}

	/**
	 * An inner (non-static) class because it reads and replaces the screen's benchmarkOptions and
	 * calls rebuildWidgets. Segments start 132 pixels in and are at least 54 wide.
	 */
	private final class BenchmarkPresetSegments extends HelpWidget {
		private final Component label;

		BenchmarkPresetSegments(int x, int y, int width, int height, Component label, Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderToggleFrame(guiGraphics, getX(), getY(), getX() + getWidth(), getY() + getHeight(), isMouseOver(mouseX, mouseY));
			guiGraphics.drawString(Minecraft.getInstance().font, label, getX() + 6, getY() + 6, TEXT, false);
			int segmentsX = getX() + 132;
			int segmentWidth = Math.max(54, (getWidth() - 138) / UI_PRESETS.length);
			for (int i = 0; i < UI_PRESETS.length; i++) {
				BenchmarkPreset preset = UI_PRESETS[i];
				int x1 = segmentsX + i * segmentWidth;
				int x2 = i == UI_PRESETS.length - 1 ? getX() + getWidth() - 6 : x1 + segmentWidth - 3;
				boolean selected = benchmarkOptions.preset() == preset;
				boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= getY() + 3 && mouseY < getY() + getHeight() - 3;
				int fill = selected ? 0xdd2b2b2b : hovered ? 0xdd343434 : 0xcc202020;
				fillBordered(guiGraphics, x1, getY() + 2, x2, getY() + getHeight() - 2, fill);
				if (selected) {
					guiGraphics.fill(x1 + 2, getY() + 2, x2 - 2, getY() + 4, GOLD);
				}
				guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal(formatEnum(preset)),
						(x1 + x2) / 2, getY() + 6, selected ? 0xffffffff : 0xffd6d6d6);
			}
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			int segmentsX = getX() + 132;
			int segmentWidth = Math.max(54, (getWidth() - 138) / UI_PRESETS.length);
			for (int i = 0; i < UI_PRESETS.length; i++) {
				int x1 = segmentsX + i * segmentWidth;
				int x2 = i == UI_PRESETS.length - 1 ? getX() + getWidth() - 6 : x1 + segmentWidth - 3;
				if (mouseX >= x1 && mouseX < x2) {
					// withPreset replaces the whole options value and the page is rebuilt right
					// after.
					benchmarkOptions = benchmarkOptions.withPreset(UI_PRESETS[i]);
					rebuildWidgets();
					return;
				}
			}
		}
	}

	/**
	 * Integer stepper: "-" at width-172, "+" at width-24 (each 18 wide), value centred at
	 * width-96. Clicks outside both boxes do nothing.
	 */
	private static final class StepperRow extends OptionRowWidget {
		private final Component label;
		private final IntSupplier getter;
		private final IntConsumer setter;
		private final int min;
		private final int max;

		StepperRow(int x, int y, int width, int height, Component label, IntSupplier getter, IntConsumer setter,
				int min, int max, Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
			this.getter = getter;
			this.setter = setter;
			this.min = min;
			this.max = max;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderRow(guiGraphics, mouseX, mouseY);
			renderLabel(guiGraphics, label);
			int minusX = getX() + getWidth() - 172;
			int plusX = getX() + getWidth() - 24;
			fillBordered(guiGraphics, minusX, getY() + 3, minusX + 18, getY() + getHeight() - 3, 0xcc292929);
			fillBordered(guiGraphics, plusX, getY() + 3, plusX + 18, getY() + getHeight() - 3, 0xcc292929);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("-"), minusX + 9, getY() + 6, TEXT);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("+"), plusX + 9, getY() + 6, TEXT);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font,
					Component.literal(Integer.toString(getter.getAsInt())), getX() + getWidth() - 96, getY() + 6, TEXT);
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			int value = getter.getAsInt();
			int minusX = getX() + getWidth() - 172;
			int plusX = getX() + getWidth() - 24;
			if (mouseX >= minusX && mouseX < minusX + 18) {
				// Both directions clamp, so at loops = 10 pressing "+" stores min(10, 11) = 10 and
				// the value stays put.
				setter.accept(Math.max(min, value - 1));
			} else if (mouseX >= plusX && mouseX < plusX + 18) {
				setter.accept(Math.min(max, value + 1));
			}
		}
	}

	/**
	 * An inner class for the same reason as the preset segments: it reads and replaces the
	 * screen's benchmarkOptions.
	 */
	private final class ScenarioRow extends OptionRowWidget {
		private final Component label;

		ScenarioRow(int x, int y, int width, int height, Component label, Component help) {
			super(x, y, width, height, label, help);
			this.label = label;
		}

		@Override
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderRow(guiGraphics, mouseX, mouseY);
			renderLabel(guiGraphics, label);
			int boxX = getX() + getWidth() - 154;
			fillBordered(guiGraphics, boxX, getY() + 3, getX() + getWidth() - 24, getY() + getHeight() - 3, 0xcc2a2a2a);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal(benchmarkOptions.scenario().displayName()),
					boxX + 65, getY() + 6, TEXT);
			fillBordered(guiGraphics, getX() + getWidth() - 24, getY() + 3, getX() + getWidth() - 6, getY() + getHeight() - 3, 0xcc292929);
			guiGraphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("v"), getX() + getWidth() - 15,
					getY() + 6, TEXT);
		}

		@Override
		public void onClick(double mouseX, double mouseY) {
			BenchmarkScenario[] values = BenchmarkScenario.values();
			// Any click on the row moves to the next scenario in declaration order, wrapping to
			// the first; resolution scale and vsync are carried over.
			int next = (benchmarkOptions.scenario().ordinal() + 1) % values.length;
			benchmarkOptions = benchmarkOptions.withScene(values[next], benchmarkOptions.resolutionScale(), benchmarkOptions.vsyncEnabled());
		}
	}

	/**
	 * Slider whose value always lies on the grid min, min+step, ..., clamped to max. The track
	 * geometry is computed identically in render and in updateFromMouse, so the knob lines up with
	 * where a click lands.
	 */
	private static final class BudgetSlider extends OptionRowWidget {
		private final Component label;
		private final IntSupplier getter;
		private final IntConsumer setter;
		private final int min;
		private final int max;
		private final int step;
		private final String suffix;
		/**
		 * True from a click inside the widget until the mouse is released; only then do drag
		 * events move the value.
		 */
		private boolean dragging;

		BudgetSlider(int x, int y, int width, int height, Component label, IntSupplier getter, IntConsumer setter,
				int min, int max, int step, String suffix, Component help) {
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
		protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
			renderRow(guiGraphics, mouseX, mouseY);
			renderLabel(guiGraphics, label);
			// The track starts at least 164 pixels in, leaving room for the label, and stops 64
			// pixels from the right for the value text. With width 420 the offset is max(164, 182)
			// = 182 and the track is 420 - 182 - 64 = 174 wide.
			int trackX = getX() + Math.max(164, getWidth() - 238);
			int trackY = getY() + 7;
			int trackWidth = getWidth() - (trackX - getX()) - 64;
			// The displayed value is snapped too, so a stored value off the step grid is shown at
			// the nearest step.
			int value = clampToStep(getter.getAsInt());
			double fraction = (double) (value - min) / (double) (max - min);
			int fillEnd = trackX + (int) Math.round(trackWidth * fraction);
			guiGraphics.fill(trackX, trackY, trackX + trackWidth, trackY + 6, 0xff090909);
			guiGraphics.fill(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + 5, 0xff1e1e1e);
			guiGraphics.fill(trackX + 1, trackY + 1, fillEnd, trackY + 5, GREEN);
			// The knob is 7 pixels wide and centred on the end of the green fill.
			int knobX = fillEnd - 3;
			guiGraphics.fill(knobX, getY() + 4, knobX + 7, getY() + 17, 0xffb9b9b9);
			guiGraphics.fill(knobX + 1, getY() + 5, knobX + 6, getY() + 16, 0xffe0e0e0);
			guiGraphics.drawString(Minecraft.getInstance().font, Component.literal(value + suffix),
					getX() + getWidth() - 44, getY() + 6, 0xffffffff, false);
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// super.mouseClicked does the bounds and button checks and calls onClick; only when it
			// accepts does dragging start, with the value jumping straight to the mouse position.
			if (super.mouseClicked(mouseX, mouseY, button)) {
				dragging = true;
				updateFromMouse(mouseX);
				return true;
			}
			return false;
		}

		@Override
		protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
			if (dragging) {
				updateFromMouse(mouseX);
			}
		}

		@Override
		public void onRelease(double mouseX, double mouseY) {
			dragging = false;
			super.onRelease(mouseX, mouseY);
		}

		private void updateFromMouse(double mouseX) {
			int trackX = getX() + Math.max(164, getWidth() - 238);
			int trackWidth = getWidth() - (trackX - getX()) - 64;
			// The Math.max guard keeps the division finite if the track width comes out as zero or
			// negative.
			double fraction = (mouseX - trackX) / Math.max(1.0, trackWidth);
			// Example with width 420, range 0..100, step 5: a mouse 87 pixels into the 174-pixel
			// track gives a fraction of 0.5, so 0.5 x 20 steps = 10 steps, which is 50. Positions
			// left or right of the track clamp to min or max.
			int stepped = min + (int) Math.round(clamp(fraction, 0.0, 1.0) * ((double) (max - min) / (double) step)) * step;
			setter.accept(clampToStep(stepped));
		}

		private int clampToStep(int value) {
			// Clamps into range, then rounds to the nearest step counted from min. For 16..512
			// step 16, a value of 100 gives 84/16 = 5.25, which becomes 96; 104 gives 5.5, which
			// rounds up to 112.
			int clamped = Math.max(min, Math.min(max, value));
			return min + Math.round((float) (clamped - min) / (float) step) * step;
		}
	}

	private static void renderToggleFrame(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, boolean hovered) {
		// Header-style frame used by the pill and segment controls; a hovered frame gets the same
		// lighter fill as a hovered row.
		fillBordered(guiGraphics, x1, y1, x2, y2, hovered ? ROW_HOVER : 0xcc202020);
	}

	private static void drawSwitch(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean enabled) {
		// Only the switch box itself, green when on and red when off; any text on it is drawn by
		// the caller.
		fillBordered(guiGraphics, x, y, x + width, y + height, enabled ? GREEN : RED);
	}

	private static double clamp(double value, double min, double max) {
		// Used by the slider to keep the mouse fraction within 0..1.
		return Math.max(min, Math.min(max, value));
	}
}
