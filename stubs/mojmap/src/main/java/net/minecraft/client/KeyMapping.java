// Stand-in for Minecraft's KeyMapping (Mojang names): a named key binding counting its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    /** A key press while no screen is open: every registered mapping on that key counts a click. */
    public static void click(int key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.keyName(this.key));
    }
}
