// Stand-in for Minecraft's Minecraft client class (intermediary class_310): only what GpuShift calls.
package net.minecraft;

import standin.intermediary.IntermediaryWorld;

public class class_310 {
    private static class_310 instance;
    public class_437 field_1755;
    // Created after the client entrypoints, as Fabric Loader runs them inside the constructor (IntermediaryWorld.start).
    public class_315 field_1690;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_702 field_1713 = new class_702();
    public final class_757 field_1773 = new class_757();
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window;
    private final IntermediaryWorld world;
    public boolean focused = true;

    public class_310(IntermediaryWorld world, class_1041 window) {
        this.world = world;
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        // A null screen just clears the current one here, while Minecraft's setScreen opens the
        // title screen when there is no level and the death screen when the player is dead.
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, this.window.guiWidth(), this.window.guiHeight());
        }
    }

    public class_1060 method_1531() {
        return this.textureManager;
    }

    public class_5912 method_1478() {
        return this.world.resources();
    }

    public class_1041 method_22683() {
        return this.window;
    }

    public boolean method_27022(class_1297 entity) {
        return entity.method_5851();
    }

    public boolean method_1569() {
        return this.focused;
    }
}
