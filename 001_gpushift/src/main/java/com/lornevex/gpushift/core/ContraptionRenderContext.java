/*
 * Tracks, per thread, whether code is running inside contraption rendering by keeping a nesting
 * depth. Each enter must be paired with an exit; runGuarded pairs them in try/finally so a thrown
 * task still lowers the depth. Exiting at depth one or below removes the thread's entry rather
 * than storing zero or a negative value.
 */
package com.lornevex.gpushift.core;

public final class ContraptionRenderContext {
    // Per-thread nesting depth of contraption rendering.
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private ContraptionRenderContext() {
    }

    public static void enter() {
        DEPTH.set(DEPTH.get() + 1);
    }

    public static void exit() {
        int depth = DEPTH.get();
        if (depth <= 1) {
            DEPTH.remove();
            return;
        }
        DEPTH.set(depth - 1);
    }

    public static boolean isInside() {
        return DEPTH.get() > 0;
    }

    public static void runGuarded(Runnable task) {
        enter();
        try {
            task.run();
        } finally {
            exit();
        }
    }

    static int depthForTesting() {
        return DEPTH.get();
    }

    static void clearForTesting() {
        DEPTH.remove();
    }
}
