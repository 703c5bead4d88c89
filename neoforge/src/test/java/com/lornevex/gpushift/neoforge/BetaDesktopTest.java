package com.lornevex.gpushift.neoforge;

import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_BLOCK_ENTITIES;
import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_GPU;
import static com.lornevex.gpushift.neoforge.NeoForgeRuns.DOCK_PREFERENCES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostResult;

/**
 * F9 and the mod list's config button open the Beta Desktop; windows open from the dock, drag and resize,
 * keep their bounds across a restart, and past "max windows" the least recently used one closes.
 */
class BetaDesktopTest {
    @TempDir
    Path gameDir;

    @Test
    void desktopOpensWindowsAndKeepsTheirBounds() throws Exception {
        // F9 and the mod list's config screen each open the desktop with Settings; ESCAPE in
        // between closes it. Drag 308,204 -> 108,24 moves the window by -200,-180 to 68,14. Its
        // corner is then at 388,180, and 386,178 -> 426,198 grows it by 40x20.
        HostResult first = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key ESCAPE", "key F9", "seconds 0.2", "frames 1", "screen",
                "key ESCAPE", "frames 1", "screen", "configscreen", "frames 1", "screen",
                // Preferences opens at 268,194 (320x166): max windows 4 -> 2, then drag its title bar and its bottom-right corner.
                DOCK_PREFERENCES, "frames 1", "clickon -", "frames 1", "clickon -", "frames 1",
                "drag 308 204 108 24", "frames 1", "drag 386 178 426 198", "frames 1",
                DOCK_GPU, "frames 1", DOCK_BLOCK_ENTITIES, "frames 1", "screen");
        assertTrue(NeoForgeRuns.output(first, "screen", 0).containsAll(List.of("[screen] GpuShiftBetaDesktopScreen", "[screen] Settings")));
        assertEquals(List.of("[screen] none"), NeoForgeRuns.output(first, "screen", 1));
        assertTrue(NeoForgeRuns.output(first, "screen", 2).containsAll(List.of("[screen] GpuShiftBetaDesktopScreen", "[screen] Settings")));
        // Settings was used least recently, so it is the window closed once the limit is 2.
        List<String> windows = NeoForgeRuns.output(first, "screen", 3);
        assertTrue(windows.containsAll(List.of("[screen] GPU", "[screen] Block Entities", "[screen] Preferences")), windows.toString());
        assertFalse(windows.contains("[screen] Settings"), windows.toString());
        assertEquals(2, NeoForgeRuns.config(this.gameDir).<Integer>get("uiMaxOpenWindows"));
        // The saved bounds are x,y,width,height: 68,14 and 320x166 grown to 360x186.
        assertTrue(NeoForgeRuns.config(this.gameDir).<String>get("uiWindowPositions").contains("ui=68,14,360,186"));

        // The same game dir, so the saved bounds are read back.
        HostResult second = NeoForgeRuns.run(this.gameDir, "join", "seconds 0.2", "frames 1", "key F9", "seconds 0.2", "frames 1", DOCK_PREFERENCES, "frames 1",
                "clickon Preferences");
        // The label is found inside the saved bounds, 68..428 by 14..200, not near the default
        // 268,194.
        assertTrue(second.log().contains("[clickon] 'Preferences' at 117 53"), second.log());
    }
}
