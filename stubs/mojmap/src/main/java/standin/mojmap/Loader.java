// Stand-in world: what a loader stand-in (NeoForge, later Forge) does at start and posts from the game's hooks.
package standin.mojmap;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import standin.host.Host;

public interface Loader {
    void start(Host host) throws Exception;

    void clientTick();

    void loggingIn();

    void loggingOut();

    /** After entities and block entities (NeoForge's AFTER_ENTITIES stage); nothing for loaders without it. */
    default void afterEntities(Camera camera, DeltaTracker partialTick) {
    }

    void afterParticles(Camera camera, DeltaTracker partialTick);

    void renderGui(GuiGraphics graphics);

    /** The mod list's config button: the mod's registered config screen, or null. */
    Screen configScreen(Screen parent);
}
