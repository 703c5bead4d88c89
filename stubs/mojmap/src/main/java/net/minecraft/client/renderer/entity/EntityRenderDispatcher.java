// Stand-in for Minecraft's EntityRenderDispatcher (Mojang names): decides and renders each entity, with a CPU cost per entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.phys.Vec3;

import standin.mojmap.Cost;
import standin.mojmap.MobRenderers;

public class EntityRenderDispatcher {
    private int renderedEntities;
    private int renderedItemFrames;

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        double range = Minecraft.getInstance().options.renderDistance().get() * 16.0;
        return entity.position().distanceToSqr(new Vec3(camX, camY, camZ)) <= range * range;
    }

    public void render(Entity entity, float partialTick) {
        if (entity instanceof LivingEntity mob) {
            MobRenderers.render(mob, Minecraft.getInstance().player.position().add(0.0, 1.62, 0.0), partialTick);
            return;
        }
        Cost.spin(Cost.ENTITY_NANOS);
        if (entity instanceof ItemFrame) {
            this.renderedItemFrames++;
        } else {
            this.renderedEntities++;
        }
    }

    /** A mob's model drawn the vanilla way: its cost, counted as a rendered entity. */
    public void drawn() {
        Cost.spin(Cost.ENTITY_NANOS);
        this.renderedEntities++;
    }

    /** Returns {entities, item frames} rendered since the last call. */
    public int[] takeCounts() {
        int[] counts = {this.renderedEntities, this.renderedItemFrames};
        this.renderedEntities = 0;
        this.renderedItemFrames = 0;
        return counts;
    }
}
