// Stand-in for Minecraft's ResourceManager (Mojang names): resources come from assets/ on the game class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    static ResourceManager classPath(ClassLoader loader) {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        };
    }
}
