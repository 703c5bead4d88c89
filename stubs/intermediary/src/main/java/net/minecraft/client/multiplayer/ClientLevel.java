// Stand-in for ClientLevel under its Mojang name, only because the Simulated stand-in's renderGroup descriptor names it
// (Simulated is a Mojang-named mod; GpuShift's SimulatedSubLevelGroupRendererMixin targets it with remap=false).
package net.minecraft.client.multiplayer;

import net.minecraft.class_5321;
import net.minecraft.class_638;

public class ClientLevel extends class_638 {
    public ClientLevel(class_5321 dimension) {
        super(dimension);
    }
}
