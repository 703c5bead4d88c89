// Stand-in for Minecraft's ShaderInstance (intermediary class_5944): only what GpuShift calls; compiles the core shader for real through the host.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.joml.Matrix4f;

import standin.host.GlShaderProgram;

public class class_5944 implements AutoCloseable {
    private final GlShaderProgram program;

    public class_5944(class_5912 resources, String name, class_293 format) throws IOException {
        String json = read(resources, name + ".json");
        try {
            this.program = new GlShaderProgram(json, file -> read(resources, file));
        } catch (UncheckedIOException exception) {
            throw exception.getCause();
        }
    }

    private static String read(class_5912 resources, String file) {
        try (InputStream in = resources.open(new class_2960("minecraft", "shaders/core/" + file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void method_34583(String sampler, Object texture) {
        // Takes only an integer texture id, while ShaderInstance also accepts render targets and
        // texture objects.
        this.program.setSampler(sampler, (Integer) texture);
    }

    public void method_60897(class_293.class_5596 mode, Matrix4f modelView, Matrix4f projection, class_1041 window) {
        // Only the two matrices, while the real method also sets fog, colour, screen size and time
        // uniforms.
        method_35785("ModelViewMat").setMatrix(modelView);
        method_35785("ProjMat").setMatrix(projection);
    }

    public class_284 method_35785(String name) {
        return new class_284(this.program.uniform(name));
    }

    public void method_34586() {
        this.program.apply();
    }

    public void method_34585() {
        this.program.clear();
    }

    public int method_1270() {
        return this.program.id();
    }

    @Override
    public void close() {
        this.program.close();
    }
}
