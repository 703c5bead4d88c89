// Stand-in for Minecraft's ClientLevel (Mojang names): the world's entities and block entities, as the client holds them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<BlockEntity> blockEntities = new ArrayList<>();

    public ClientLevel() {
        super(new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld")));
    }

    public Entity getEntity(int id) {
        return this.entities.get(id);
    }

    public void addEntity(Entity entity) {
        this.entities.put(entity.getId(), entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return this.entities.values();
    }

    public List<BlockEntity> blockEntities() {
        return this.blockEntities;
    }

    /** Removes every entity but the one kept (the player) and every block entity. */
    public void clearContent(Entity kept) {
        this.entities.values().removeIf(entity -> entity != kept);
        this.blockEntities.clear();
    }
}
