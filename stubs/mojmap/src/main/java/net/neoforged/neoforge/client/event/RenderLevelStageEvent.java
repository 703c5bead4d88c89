// Stand-in for NeoForge's RenderLevelStageEvent: only what GpuShift calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Camera camera, DeltaTracker partialTick) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() {
        return this.stage;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public DeltaTracker getPartialTick() {
        return this.partialTick;
    }

    public enum Stage {
        AFTER_ENTITIES,
        AFTER_PARTICLES
    }
}
