// Stand-in for Minecraft's KeyMapping (intermediary class_304): only what GpuShift calls.
package net.minecraft;

public class class_304 {
    private final int key;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int key, String category) {
        this.key = key;
    }

    public int key() {
        return this.key;
    }

    public void click() {
        this.clickCount++;
    }

    public boolean method_1436() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public class_2561 method_16007() {
        // Keys outside 290 to 314 show as "Key" and their code, whereas Minecraft gives each key a
        // localized name.
        return class_2561.method_43470(this.key >= 290 && this.key <= 314 ? "F" + (this.key - 289) : "Key " + this.key);
    }
}
