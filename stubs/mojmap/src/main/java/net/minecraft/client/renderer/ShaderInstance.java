// Stand-in for Minecraft's ShaderInstance (Mojang names): compiles a core shader's json and GLSL for real through the host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

import standin.host.GlShaderProgram;

public class ShaderInstance implements AutoCloseable {
    private final GlShaderProgram program;

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        String json = read(provider, name + ".json");
        try {
            this.program = new GlShaderProgram(json, file -> {
                try {
                    return read(provider, file);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            });
        } catch (UncheckedIOException exception) {
            throw exception.getCause();
        }
    }

    private static String read(ResourceProvider provider, String file) throws IOException {
        try (InputStream in = provider.open(ResourceLocation.withDefaultNamespace("shaders/core/" + file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public int getId() {
        return this.program.id();
    }

    public void setSampler(String name, int textureId) {
        this.program.setSampler(name, textureId);
    }

    public AbstractUniform safeGetUniform(String name) {
        return new AbstractUniform(this.program.uniform(name));
    }

    /**
     * Only the two matrices are set here; Minecraft's version also sets the color modulator, fog,
     * game time and screen size, among others.
     */
    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        setMatrix("ModelViewMat", modelView);
        setMatrix("ProjMat", projection);
    }

    private void setMatrix(String name, Matrix4f matrix) {
        GlShaderProgram.Uniform uniform = this.program.uniform(name);
        if (uniform != null) {
            uniform.setMat4(matrix.get(new float[16]));
        }
    }

    public void apply() {
        this.program.apply();
    }

    public void clear() {
        this.program.clear();
    }

    @Override
    public void close() {
        this.program.close();
    }
}
