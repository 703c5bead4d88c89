// Stand-in for Minecraft's GameRenderer (intermediary class_757): what GpuShift calls, and renderLevel / reloadShaders under the names its mixin gives.
package net.minecraft;

import standin.intermediary.IntermediaryWorld;

public class class_757 {
    private final class_765 lightTexture = new class_765();
    private final class_4608 overlayTexture = new class_4608();

    public static class_5944 method_34546() {
        return null;
    }

    public class_765 method_22974() {
        return this.lightTexture;
    }

    public class_4608 method_22975() {
        return this.overlayTexture;
    }

    public void renderLevel(class_9779 deltaTracker) {
        IntermediaryWorld.renderLevel();
    }

    public void reloadShaders(class_5912 resources) {
    }
}
