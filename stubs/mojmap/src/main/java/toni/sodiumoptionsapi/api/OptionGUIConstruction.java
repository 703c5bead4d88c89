// Stand-in for sodiumoptionsapi's OptionGUIConstruction: EVENT (GpuShift registers a listener by reflection); Sodium's options screen fires it.
package toni.sodiumoptionsapi.api;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;

public interface OptionGUIConstruction {
    Event EVENT = new Event();

    void onGroupConstruction(List<OptionPage> pages);

    /** The listeners registered, in order. */
    final class Event {
        private final List<OptionGUIConstruction> listeners = new ArrayList<>();

        public void register(OptionGUIConstruction listener) {
            this.listeners.add(listener);
        }

        public List<OptionGUIConstruction> listeners() {
            return this.listeners;
        }
    }
}
