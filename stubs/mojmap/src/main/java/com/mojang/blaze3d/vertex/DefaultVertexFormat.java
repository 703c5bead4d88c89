// Stand-in for Blaze3D's DefaultVertexFormat: only what GpuShift names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Only a name; Blaze3D's formats list elements.
     */
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat("position_tex_color_normal");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");

    private DefaultVertexFormat() {
    }
}
