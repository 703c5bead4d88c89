// Stand-in for Forge's DistExecutor: only what GpuShift calls; the stand-in game is always the client.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    private DistExecutor() {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == Dist.CLIENT) {
            toRun.get().run();
        }
    }

    public interface SafeRunnable {
        void run();
    }
}
