// Stand-in for Minecraft's ResourceKey (intermediary class_5321): what Level.dimension returns.
package net.minecraft;

public class class_5321 {
    private final class_2960 location;

    public class_5321(class_2960 location) {
        this.location = location;
    }

    public class_2960 method_29177() {
        return this.location;
    }
}
