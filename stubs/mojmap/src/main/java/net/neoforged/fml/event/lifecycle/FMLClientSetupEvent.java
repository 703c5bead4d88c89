// Stand-in for NeoForge's FMLClientSetupEvent: only what GpuShift calls; the loader runs the queued work after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable work) {
        this.work.add(work);
    }

    public void runEnqueuedWork() {
        this.work.forEach(Runnable::run);
    }
}
