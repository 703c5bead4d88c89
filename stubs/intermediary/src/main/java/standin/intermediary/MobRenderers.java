// Stand-in world's entity renderers: a LivingEntityRenderer (class_922) per mob type, its model a part tree (body with head and four legs).
package standin.intermediary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5597;
import net.minecraft.class_630;
import net.minecraft.class_7923;
import net.minecraft.class_922;

final class MobRenderers {
    private static final Map<String, class_922<class_1309, class_5597<class_1309>>> RENDERERS = new HashMap<>();

    private MobRenderers() {
    }

    /** What EntityRenderDispatcher.render does for a mob: moves to it (camera-relative) and calls its renderer, at full light. */
    static void render(class_1309 entity, class_4587 poseStack, class_243 camera) {
        String type = class_7923.field_41177.method_10221(entity.method_5864()).path();
        class_922<class_1309, class_5597<class_1309>> renderer = RENDERERS.computeIfAbsent(type,
                key -> new class_922<>(new class_5597<>(tree()), new class_2960("minecraft", "textures/entity/" + key + ".png")));
        poseStack.method_22903();
        poseStack.method_46416((float) (entity.x - camera.x()), (float) (entity.y - camera.y()), (float) (entity.z - camera.z()));
        // Yaw is the current yRot without interpolation, the partial tick is 0 and the buffers
        // null, with no shadow, fire or hitbox pass, unlike EntityRenderDispatcher.render.
        renderer.method_4054(entity, entity.yRot, 0.0F, poseStack, null, 0xF000F0);
        poseStack.method_22909();
    }

    private static class_630 tree() {
        class_630 head = part(0, 0, -8, new class_630.class_628(-4, -4, -6, 8, 8, 6), Map.of());
        Map<String, class_630> children = new HashMap<>(Map.of("head", head));
        for (int leg = 0; leg < 4; leg++) {
            children.put("leg" + leg, part(leg % 2 == 0 ? -3 : 3, 5, leg < 2 ? -5 : 5, new class_630.class_628(-2, 0, -2, 4, 8, 4), Map.of()));
        }
        return part(0, 0, 0, new class_630.class_628(-5, -5, -8, 10, 10, 16), children);
    }

    private static class_630 part(float x, float y, float z, class_630.class_628 cube, Map<String, class_630> children) {
        class_630 part = new class_630(List.of(cube), children);
        part.field_3657 = x;
        part.field_3656 = y;
        part.field_3655 = z;
        return part;
    }
}
