// Stand-in for Forge's ClientPlayerNetworkEvent: only what GpuShift names.
package net.minecraftforge.client.event;

public abstract class ClientPlayerNetworkEvent {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
