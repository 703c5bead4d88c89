// Stand-in for Sodium's options screen: it fires sodiumoptionsapi's OptionGUIConstruction.EVENT (when that mod is present),
// shows the pages it gets back, and changes and applies options. Session verbs: sodium open | list | set OPTION VALUE.
package standin.mojmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.gui.options.Option;
import net.caffeinemc.mods.sodium.client.gui.options.OptionGroup;
import net.caffeinemc.mods.sodium.client.gui.options.OptionImpl;
import net.caffeinemc.mods.sodium.client.gui.options.OptionPage;
import net.caffeinemc.mods.sodium.client.gui.options.control.CyclingControl;
import net.caffeinemc.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import standin.host.Host;
import toni.sodiumoptionsapi.api.OptionGUIConstruction;

public final class SodiumOptionsScreen extends Screen {
    /**
     * Unlike Sodium's own options screen, which builds its General, Quality, Performance and
     * Advanced pages itself, this stub starts with no pages, so the only pages here are those that
     * OptionGUIConstruction listeners add, and without sodiumoptionsapi the list stays empty.
     */
    private final List<OptionPage> pages = new ArrayList<>();

    private SodiumOptionsScreen(boolean optionsApi) {
        super(Component.literal("Sodium Options"));
        if (optionsApi) {
            for (OptionGUIConstruction listener : OptionGUIConstruction.EVENT.listeners()) {
                listener.onGroupConstruction(this.pages);
            }
        }
    }

    static void command(Host host, Minecraft minecraft, List<String> args) {
        if (!host.mods().contains("sodium")) {
            host.print("[sodium] sodium is not present");
            return;
        }
        if (args.get(0).equals("open")) {
            minecraft.setScreen(new SodiumOptionsScreen(host.mods().contains("sodiumoptionsapi")));
        }
        if (!(minecraft.screen instanceof SodiumOptionsScreen screen)) {
            host.print("[sodium] the options screen is not open");
            return;
        }
        if (args.get(0).equals("set")) {
            screen.set(host, String.join(" ", args.subList(1, args.size() - 1)), args.get(args.size() - 1));
            return;
        }
        host.print("[sodium] pages " + screen.pages.size());
        for (String line : screen.lines()) {
            host.print("[sodium] " + line);
        }
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (OptionPage page : this.pages) {
            lines.add("page " + page.getName().getString());
            for (OptionImpl<?, ?> option : options(page)) {
                lines.add("  " + option.getName().getString() + ": " + (option.getControl() instanceof CyclingControl<?> cycling
                        ? cycling.label((Enum<?>) option.getValue()).getString() : option.getValue()));
            }
        }
        return lines;
    }

    private static List<OptionImpl<?, ?>> options(OptionPage page) {
        List<OptionImpl<?, ?>> options = new ArrayList<>();
        for (OptionGroup group : page.getGroups()) {
            for (Option<?> option : group.getOptions()) {
                options.add((OptionImpl<?, ?>) option);
            }
        }
        return options;
    }

    /** Changes the option as its control would, then saves the changed storages, as the Apply button does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void set(Host host, String name, String value) {
        Set<OptionStorage<?>> storages = new HashSet<>();
        for (OptionPage page : this.pages) {
            for (OptionImpl option : options(page)) {
                if (option.getName().getString().equalsIgnoreCase(name)) {
                    Class<?> type = option.getType();
                    option.setValue(type == Boolean.class ? Boolean.valueOf(value)
                            : type == Integer.class ? Integer.valueOf(value)
                            : Enum.valueOf((Class) type, value));
                    storages.add(option.getStorage());
                }
            }
        }
        storages.forEach(OptionStorage::save);
        host.print("[sodium] set " + name + " = " + value + (storages.isEmpty() ? ": no such option" : ""));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(this.font, this.title.getString(), 10, 10, 0xFFFFFFFF, true);
        int y = 26;
        for (String line : lines()) {
            graphics.drawString(this.font, line, 10, y, 0xFFFFFFFF, true);
            y += 11;
        }
    }
}
