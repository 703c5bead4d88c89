// Stand-in for Minecraft's Uniform (intermediary class_284): only what GpuShift calls; sets the host program's uniform (none when the shader lacks it).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import standin.host.GlShaderProgram;

public class class_284 {
    private final GlShaderProgram.Uniform uniform;

    class_284(GlShaderProgram.Uniform uniform) {
        this.uniform = uniform;
    }

    void setMatrix(Matrix4f matrix) {
        if (this.uniform != null) {
            this.uniform.setMat4(matrix.get(new float[16]));
        }
    }

    public void method_1249(float x, float y, float z) {
        if (this.uniform != null) {
            this.uniform.set(x, y, z);
        }
    }

    public void method_34413(Vector3f value) {
        method_1249(value.x(), value.y(), value.z());
    }

    public void method_1251(float value) {
        if (this.uniform != null) {
            this.uniform.set(value);
        }
    }

    public void method_35649(int value) {
        if (this.uniform != null) {
            this.uniform.set(value);
        }
    }
}
