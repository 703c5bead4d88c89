// Stand-in for Blaze3D's InputConstants: only what GpuShift names, plus GLFW key names for the session's key command.
package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {
    }

    public static int keyCode(String name) throws ReflectiveOperationException {
        return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT)).getInt(null);
    }

    public static String keyName(int key) {
        for (Field field : GLFW.class.getFields()) {
            try {
                if (field.getName().startsWith("GLFW_KEY_") && field.getType() == int.class && field.getInt(null) == key) {
                    return field.getName().substring("GLFW_KEY_".length());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return Integer.toString(key);
    }

    /**
     * Only KEYSYM, while InputConstants.Type also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
