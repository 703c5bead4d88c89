// Stand-in for Minecraft's LocalPlayer (Mojang names): the player of this client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public static final EntityType<LocalPlayer> TYPE = EntityType.register("player");

    public LocalPlayer(ClientLevel level) {
        super(TYPE, level);
    }
}
