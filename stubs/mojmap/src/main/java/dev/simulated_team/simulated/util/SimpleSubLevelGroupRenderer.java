// Stand-in for the Simulated mod's SimpleSubLevelGroupRenderer: renderGroup under the descriptor GpuShift's mixin names;
// it draws the group's block entities and entities through the game's dispatchers.
package dev.simulated_team.simulated.util;

import foundry.veil.api.client.render.framebuffer.AdvancedFbo;

import java.util.Collection;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;

import standin.mojmap.MojmapWorld;

public final class SimpleSubLevelGroupRenderer {
    private SimpleSubLevelGroupRenderer() {
    }

    public static void renderGroup(ClientLevel level, Collection<?> group, AdvancedFbo fbo, Matrix4f modelView, Matrix4f projection,
            Vector3d camera, Quaternionf rotation, float partialTick, boolean translucent) {
        MojmapWorld.renderContents(group, partialTick);
    }
}
