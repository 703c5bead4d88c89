#version 150

// Skinned model parts. Color.x carries the bone index. InstanceData (texture unit 3), per instance:
// BoneCount x 7 texels (pose mat4 columns, normal mat3 columns with the visibility flag in the first .w),
// then [lightU, lightV, overlayU, overlayV] and [r, g, b, a].
in vec3 Position;
in vec2 UV0;
in vec4 Color;
in vec3 Normal;

uniform samplerBuffer InstanceData;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;
uniform int BoneCount;

out vec2 texCoord0;
out vec4 vertexColor;
out vec4 lightMapColor;
out vec4 overlayColor;

void main() {
    int instance = gl_InstanceID * (BoneCount * 7 + 2);
    int bone = instance + int(Color.x + 0.5) * 7;
    mat4 pose = mat4(texelFetch(InstanceData, bone), texelFetch(InstanceData, bone + 1),
            texelFetch(InstanceData, bone + 2), texelFetch(InstanceData, bone + 3));
    vec4 n0 = texelFetch(InstanceData, bone + 4);
    vec3 normal = normalize(mat3(n0.xyz, texelFetch(InstanceData, bone + 5).xyz, texelFetch(InstanceData, bone + 6).xyz) * Normal);
    vec4 light = texelFetch(InstanceData, instance + BoneCount * 7);
    vec4 tint = texelFetch(InstanceData, instance + BoneCount * 7 + 1);
    float diffuse = min(1.0, (max(0.0, dot(normalize(Light0_Direction), normal))
            + max(0.0, dot(normalize(Light1_Direction), normal))) * 0.6 + 0.4);
    gl_Position = n0.w < 0.5 ? vec4(2.0, 2.0, 2.0, 1.0) : ProjMat * ModelViewMat * pose * vec4(Position, 1.0);
    texCoord0 = UV0;
    vertexColor = vec4(tint.rgb * diffuse, tint.a);
    lightMapColor = texelFetch(Sampler2, ivec2(light.xy) / 16, 0);
    overlayColor = texelFetch(Sampler1, ivec2(light.zw), 0);
}
