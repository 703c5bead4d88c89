// Stand-in world: the CPU work each rendered thing costs, so that culling shows in frame time.
package standin.mojmap;

public final class Cost {
    public static final long PARTICLE_NANOS = 2_000L;
    public static final long ENTITY_NANOS = 40_000L;
    public static final long BLOCK_ENTITY_NANOS = 20_000L;

    private Cost() {
    }

    public static void spin(long nanos) {
        long end = System.nanoTime() + nanos;
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }
    }
}
