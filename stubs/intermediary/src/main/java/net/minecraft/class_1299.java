// Stand-in for Minecraft's EntityType (intermediary class_1299): what Entity.getType returns; keyed in the entity registry.
package net.minecraft;

public class class_1299 {
    final class_2960 key;

    public class_1299(class_2960 key) {
        this.key = key;
    }
}
