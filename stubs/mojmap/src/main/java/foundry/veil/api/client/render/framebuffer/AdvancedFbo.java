// Stand-in for Veil's AdvancedFbo: only the type Simulated's renderGroup takes.
package foundry.veil.api.client.render.framebuffer;

public interface AdvancedFbo {
}
