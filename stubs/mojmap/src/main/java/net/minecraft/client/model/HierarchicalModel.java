// Stand-in for Minecraft's HierarchicalModel (Mojang names): a model with one root part; the world's mobs use it.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    private final ModelPart root;

    public HierarchicalModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return this.root;
    }

    /** The vanilla draw: the stand-in spends a mob's drawing time and counts it. */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        Minecraft.getInstance().getEntityRenderDispatcher().drawn();
    }
}
