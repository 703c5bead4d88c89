/*
 * Declares the overlay toggle and settings keys under one shared category string.
 */
package com.lornevex.gpushift.fabricuniversal.client;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class GpuShiftKeyMappings {
    public static final String CATEGORY = "key.categories.gpushift";

    /**
     * Each mapping is built from a translation key, an input type constant, a GLFW key code and
     * the shared category, in that order.
     */
    public static final class_304 TOGGLE_OVERLAY = new class_304(
            "key.gpushift.toggle_overlay",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F8, // F8 by default, configurable from Controls
            CATEGORY);

    public static final class_304 OPEN_SETTINGS = new class_304(
            "key.gpushift.open_settings",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F9, // F9 by default, configurable from Controls
            CATEGORY);

    private GpuShiftKeyMappings() {
    }
}
