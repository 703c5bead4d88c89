// Stand-in host core: what a stand-in world implements; the host reaches the game only through this interface.
package standin.host;

import java.util.List;

/** Loaded through the child-first game loader, so it may name game classes. Public no-arg constructor. */
public interface World {
    /** Start the loader named by host.loader() ("neoforge", "forge" or "fabric") and the mod, in that loader's order. */
    void start(Host host) throws Exception;

    /** One client tick (the host calls it every 50 ms of game time). */
    void tick();

    /** One rendered frame (level render, stages, screen, HUD), drawing into host.canvas(). */
    void frame();

    /** A session command the host does not handle itself; false when unknown. */
    boolean command(String verb, List<String> args) throws Exception;
}
