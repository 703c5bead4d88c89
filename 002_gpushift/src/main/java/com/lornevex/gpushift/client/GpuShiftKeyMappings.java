/*
 * Declares two client key bindings in one shared category, bound by default to F8 and F9, whose
 * translation keys name an overlay toggle and a settings screen; the class only holds these
 * constants.
 */
package com.lornevex.gpushift.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class GpuShiftKeyMappings {
    public static final String CATEGORY = "key.categories.gpushift";
    public static final KeyMapping TOGGLE_OVERLAY = new KeyMapping(
            "key.gpushift.toggle_overlay",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F8,
            CATEGORY
    );
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.gpushift.open_settings",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F9,
            CATEGORY
    );

    /**
     * The private constructor keeps this a constant holder that is never instantiated.
     */
    private GpuShiftKeyMappings() {
    }
}
