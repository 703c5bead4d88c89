// Stand-in world's mob renderers: a LivingEntityRenderer per entity type, its model a part tree (body with head and four legs).
package standin.mojmap;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MobRenderers {
    private static final Map<EntityType<?>, LivingEntityRenderer<LivingEntity, HierarchicalModel<LivingEntity>>> RENDERERS = new HashMap<>();

    private MobRenderers() {
    }

    /** What EntityRenderDispatcher.render does for a mob: moves to it (relative to the camera at the eyes) and calls its renderer, at full light. */
    public static void render(LivingEntity entity, Vec3 camera, float partialTick) {
        LivingEntityRenderer<LivingEntity, HierarchicalModel<LivingEntity>> renderer = RENDERERS.computeIfAbsent(entity.getType(),
                type -> new LivingEntityRenderer<>(new HierarchicalModel<>(tree()), ResourceLocation.withDefaultNamespace(
                        "textures/entity/" + BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + ".png")));
        PoseStack poseStack = new PoseStack();
        // Only the translation wraps the call; the game's dispatcher also adds the renderer's
        // render offset and draws shadow, fire and hitbox.
        poseStack.translate((float) (entity.getX() - camera.x()), (float) (entity.getY() - camera.y()), (float) (entity.getZ() - camera.z()));
        // Buffers are null here instead of the game's buffer source.
        renderer.render(entity, entity.getYRot(), partialTick, poseStack, null, 0xF000F0);
    }

    private static ModelPart tree() {
        Map<String, ModelPart> children = new HashMap<>(Map.of("head", part(0, 0, -8, new ModelPart.Cube(-4, -4, -6, 4, 4, 0))));
        for (int leg = 0; leg < 4; leg++) {
            children.put("leg" + leg, part(leg % 2 == 0 ? -3 : 3, 5, leg < 2 ? -5 : 5, new ModelPart.Cube(-2, 0, -2, 2, 8, 2)));
        }
        return new ModelPart(List.of(new ModelPart.Cube(-5, -5, -8, 5, 5, 8)), children);
    }

    private static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
        ModelPart part = new ModelPart(List.of(cube), Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }
}
