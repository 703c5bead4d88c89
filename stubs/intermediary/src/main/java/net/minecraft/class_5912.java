// Stand-in for Minecraft's ResourceProvider (intermediary class_5912): opens a resource of the game's class path.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public interface class_5912 {
    InputStream open(class_2960 location) throws IOException;
}
