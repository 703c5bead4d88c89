// Stand-in particle under the Mojang name GpuShift's policies look for (weather (its name holds snow)).
package net.minecraft.client.particle;

import net.minecraft.class_4003;
import net.minecraft.class_638;

public class SnowflakeParticle extends class_4003 {
    public SnowflakeParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
