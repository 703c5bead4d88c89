// Stand-in for NeoForge's IEventBus: only what GpuShift calls, plus the post the stand-in loader uses.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void register(Class<?> subscriber);

    void post(Event event);
}
