// Stand-in for Minecraft's ResourceLocation (intermediary class_2960): only what GpuShift calls.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public String method_12836() {
        return this.namespace;
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
