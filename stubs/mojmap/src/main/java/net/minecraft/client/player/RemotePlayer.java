// Stand-in for Minecraft's RemotePlayer (Mojang names): another player the world shows.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class RemotePlayer extends Player {
    public RemotePlayer(EntityType<?> type, Level level) {
        super(type, level);
    }
}
