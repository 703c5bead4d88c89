// Stand-in for Minecraft's ModelPart (intermediary class_630): the fields GpuShift reads, and cubes / children under the names its accessor gives.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;
    public boolean field_38456;
    private final List<class_628> cubes;
    private final Map<String, class_630> children;

    public class_630(List<class_628> cubes, Map<String, class_630> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public static class class_628 {
        public void method_32089(class_4587.class_4665 pose, class_4588 consumer, int light, int overlay, int color) {
        }
    }
}
