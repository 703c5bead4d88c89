// Stand-in host core: the child-first loader that passes game, stand-in and mod classes through Mixin.
package standin.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.MixinEnvironment;

final class GameClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.asm.", "standin.host.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.slf4j.", "org.lwjgl.",
        "org.joml.", "com.google.", "com.electronwill."};

    static {
        registerAsParallelCapable();
    }

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    GameClassLoader(ClassLoader parent) {
        super("game", classPath(), parent);
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                try {
                    urls.add(new File(entry).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return urls.toArray(URL[]::new);
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    boolean isLoaded(String name) {
        return this.findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> c = this.findLoadedClass(name);
            if (c == null) {
                c = this.defineGameClass(name);
            }
            if (c == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                this.resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        URL url = this.findResource(name.replace('.', '/') + ".class");
        byte[] bytes;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = HostMixinService.transformer.transformClassBytes(name, name, in.readAllBytes());
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        } else {
            bytes = HostMixinService.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                return null;
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && this.getDefinedPackage(name.substring(0, dot)) == null) {
            this.definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
        }
        return this.defineClass(name, bytes, 0, bytes.length, url != null ? this.domain(url, name) : null);
    }

    private ProtectionDomain domain(URL url, String name) {
        String s = url.toString();
        String root = s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - name.length() - 6);
        return this.domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(r), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
