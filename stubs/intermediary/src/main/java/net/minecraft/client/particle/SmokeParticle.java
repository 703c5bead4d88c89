// Stand-in particle under the Mojang name GpuShift's policies look for (cosmetic, in both GPU allowlists).
package net.minecraft.client.particle;

import net.minecraft.class_4003;
import net.minecraft.class_638;

public class SmokeParticle extends class_4003 {
    public SmokeParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
