// Stand-in for Minecraft's OptionInstance (intermediary class_7172): only what GpuShift calls.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return this.value;
    }

    /**
     * Stores any value; Minecraft validates it and calls its change listener.
     */
    public void method_41748(T value) {
        this.value = value;
    }
}
