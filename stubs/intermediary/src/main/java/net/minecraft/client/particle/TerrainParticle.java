// Stand-in particle under the Mojang name GpuShift's policies look for (critical (block-like)).
package net.minecraft.client.particle;

import net.minecraft.class_4003;
import net.minecraft.class_638;

public class TerrainParticle extends class_4003 {
    public TerrainParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
