#version 150

// One camera-facing quad per instance; InstanceData (texture unit 3) holds 6 RGBA32F texels per instance:
// [pos.hi, spawnS] [pos.lo, lifeS] [vel/tick, gravity] [size, rgb] [a, u0, u1, v0] [v1, lightU, lightV, 1]
in vec3 Position;

uniform samplerBuffer InstanceData;
uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 CameraHigh;
uniform vec3 CameraLow;
uniform vec3 CameraRight;
uniform vec3 CameraUp;
uniform float CurrentSeconds;

out vec2 texCoord0;
out vec4 vertexColor;

void main() {
    int base = gl_InstanceID * 6;
    vec4 t0 = texelFetch(InstanceData, base);
    vec4 t1 = texelFetch(InstanceData, base + 1);
    vec4 t2 = texelFetch(InstanceData, base + 2);
    vec4 t3 = texelFetch(InstanceData, base + 3);
    vec4 t4 = texelFetch(InstanceData, base + 4);
    vec4 t5 = texelFetch(InstanceData, base + 5);
    float age = CurrentSeconds - t0.w;
    texCoord0 = vec2(Position.x > 0.0 ? t4.y : t4.z, Position.y > 0.0 ? t4.w : t5.x);
    vertexColor = vec4(t3.yzw, t4.x) * texelFetch(Sampler2, ivec2(t5.yz) / 16, 0);
    if (t1.w <= 0.0 || age < 0.0 || age > t1.w) {
        // Free or expired slot: outside the clip volume, so the quad is dropped.
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float ticks = age * 20.0;
    vec3 relative = (t0.xyz - CameraHigh) + (t1.xyz - CameraLow) + t2.xyz * ticks;
    relative.y -= 0.02 * t2.w * ticks * ticks;
    relative += (CameraRight * Position.x + CameraUp * Position.y) * t3.x;
    gl_Position = ProjMat * ModelViewMat * vec4(relative, 1.0);
}
