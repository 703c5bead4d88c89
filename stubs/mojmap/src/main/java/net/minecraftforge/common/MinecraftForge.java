// Stand-in for Forge's MinecraftForge: only the game event bus GpuShift listens on.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;
import standin.mojmap.ForgeEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new ForgeEventBus();

    private MinecraftForge() {
    }
}
