// Stand-in for Forge's IEventBus: only what GpuShift calls, plus the post the stand-in loader uses.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    void post(Object event);
}
