// Stand-in for Blaze3D's AbstractUniform: what safeGetUniform hands back; writes go to the host program's uniform, if any.
package com.mojang.blaze3d.shaders;

import org.joml.Vector3f;

import standin.host.GlShaderProgram;

public class AbstractUniform {
    private final GlShaderProgram.Uniform uniform;

    public AbstractUniform(GlShaderProgram.Uniform uniform) {
        this.uniform = uniform;
    }

    public void set(float x) {
        set(new float[] {x});
    }

    public void set(int x) {
        if (this.uniform != null) {
            this.uniform.set(x);
        }
    }

    public void set(float x, float y, float z) {
        set(new float[] {x, y, z});
    }

    public void set(Vector3f vector) {
        set(vector.x(), vector.y(), vector.z());
    }

    private void set(float[] values) {
        if (this.uniform != null) {
            this.uniform.set(values);
        }
    }
}
