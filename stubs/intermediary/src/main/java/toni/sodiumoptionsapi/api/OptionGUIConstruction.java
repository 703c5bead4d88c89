// Stand-in for sodiumoptionsapi's OptionGUIConstruction: EVENT (GpuShift registers a listener by reflection); Sodium's options screen fires it.
package toni.sodiumoptionsapi.api;

import java.util.List;

import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;
import net.fabricmc.fabric.api.event.Event;

public interface OptionGUIConstruction {
    Event<OptionGUIConstruction> EVENT = new Event<>();

    void onGroupConstruction(List<OptionPage> pages);
}
