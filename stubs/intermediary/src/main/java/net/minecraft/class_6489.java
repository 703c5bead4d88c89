// Stand-in for Minecraft's WorldVersion (intermediary class_6489): what SharedConstants.getCurrentVersion returns.
package net.minecraft;

public interface class_6489 {
    String method_48019();
}
