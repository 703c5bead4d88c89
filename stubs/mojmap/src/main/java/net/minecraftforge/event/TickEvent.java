// Stand-in for Forge's TickEvent: only what GpuShift names.
package net.minecraftforge.event;

public abstract class TickEvent {
    public abstract static class ClientTickEvent extends TickEvent {
        public static class Post extends ClientTickEvent {
        }
    }
}
