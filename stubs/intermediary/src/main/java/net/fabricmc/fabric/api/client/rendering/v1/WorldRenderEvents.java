// Stand-in for Fabric API's WorldRenderEvents: only what GpuShift registers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>();
    public static final Event<Last> LAST = new Event<>();

    private WorldRenderEvents() {
    }

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
