// Stand-in host core: one run of the game: GL window, Mixin, the world of the chosen loader, and the session script.
package standin.host;

import static org.lwjgl.glfw.GLFW.glfwPollEvents;
import static org.lwjgl.glfw.GLFW.glfwSwapBuffers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Host {
    public static final long TICK_NANOS = 50_000_000L;
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final double GUI_SCALE = 2.0;
    /** What System.out and System.err wrote during the current run. */
    private static ByteArrayOutputStream capture;

    private final String loader;
    private final Path gameDir;
    private final Set<String> mods;
    private final ModMetadata metadata;
    private final Canvas canvas = new Canvas(WIDTH, HEIGHT, GUI_SCALE);
    private final long window;
    private GameClassLoader gameLoader;
    private World world;
    private long clockStart;
    private long ticks;

    private Host(String loader, Path gameDir, Set<String> mods) throws IOException {
        this.loader = loader;
        this.gameDir = gameDir;
        this.mods = new LinkedHashSet<>(mods);
        this.window = Gl.window(WIDTH, HEIGHT);
        this.metadata = ModMetadata.read(loader, Host.class.getClassLoader());
    }

    public static HostResult run(String loader, List<String> scriptLines, Path gameDir, Set<String> mods) {
        System.setProperty("java.awt.headless", "true");
        startCapture();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        String log = null;
        try {
            Files.createDirectories(gameDir);
            Host host = new Host(loader, gameDir.toAbsolutePath(), mods);
            host.play(scriptLines);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException("host run failed: " + e, e);
        } finally {
            Thread.currentThread().setContextClassLoader(context);
            HostMixinService.gameLoader = null;
            log = stopCapture();
        }
        return new HostResult(log, gameDir.toAbsolutePath());
    }

    private void play(List<String> lines) throws Exception {
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            this.print("[session] " + line);
            List<String> words = Arrays.asList(line.split("\\s+"));
            String verb = words.get(0);
            List<String> args = words.subList(1, words.size());
            if (verb.equals("mods")) {
                if (this.world != null) {
                    this.print("mods must come before the game starts: " + line);
                } else {
                    for (String arg : args) {
                        for (String id : arg.split(",")) {
                            if (!id.isBlank()) {
                                this.mods.add(id.strip());
                            }
                        }
                    }
                }
                continue;
            }
            if (this.world == null) {
                this.start();
            }
            if (verb.equals("quit")) {
                break;
            }
            try {
                this.command(verb, args, line);
            } catch (Exception e) {
                this.print("command failed: " + line);
                e.printStackTrace();
            }
        }
        if (this.world == null) {
            this.start();
        }
    }

    private void command(String verb, List<String> args, String line) throws Exception {
        switch (verb) {
            case "frames" -> {
                for (int i = Integer.parseInt(args.get(0)); i > 0; i--) {
                    this.frame();
                }
            }
            case "seconds" -> {
                long end = this.gameTimeNanos() + (long) (Double.parseDouble(args.get(0)) * 1e9);
                while (this.gameTimeNanos() < end) {
                    this.frame();
                }
            }
            case "screenshot" -> {
                Path file = this.gameDir.resolve(args.get(0));
                this.canvas.screenshot(file);
                this.print("screenshot " + file);
            }
            default -> {
                if (!this.world.command(verb, args)) {
                    this.print("unknown command: " + line);
                }
            }
        }
    }

    private void start() throws Exception {
        this.gameLoader = new GameClassLoader(Host.class.getClassLoader());
        HostMixinService.gameLoader = this.gameLoader;
        HostMixinService.APPLIED.clear();
        MixinHost.setup(this.metadata.mixinConfigs());
        Thread.currentThread().setContextClassLoader(this.gameLoader);
        String worldClass = this.loader.equals("fabric") ? "standin.intermediary.IntermediaryWorld" : "standin.mojmap.MojmapWorld";
        this.print("[host] starting " + this.loader + " (" + this.metadata.file() + ", mod " + this.metadata.modId()
            + ", mixins " + this.metadata.mixinConfigs() + ", other mods " + this.mods + ") in " + this.gameDir);
        this.world = (World) Class.forName(worldClass, true, this.gameLoader).getConstructor().newInstance();
        this.world.start(this);
        MixinHost.audit(this, this.metadata.mixinConfigs(), this.gameLoader);
        this.clockStart = System.nanoTime();
    }

    /** Client ticks for every 50 ms boundary of game time crossed, then one frame. */
    private void frame() {
        long due = this.gameTimeNanos() / TICK_NANOS;
        // Each 50 ms boundary missed runs one tick here, however many there are, whereas
        // Minecraft's client runs at most ten ticks in one frame.
        for (; this.ticks < due; this.ticks++) {
            this.world.tick();
        }
        glfwPollEvents();
        this.canvas.beginFrame();
        this.world.frame();
        glfwSwapBuffers(this.window);
    }

    public String loader() {
        return this.loader;
    }

    public Path gameDir() {
        return this.gameDir;
    }

    /** Ids of the other mods present. */
    public Set<String> mods() {
        return Set.copyOf(this.mods);
    }

    public Canvas canvas() {
        return this.canvas;
    }

    public ModMetadata metadata() {
        return this.metadata;
    }

    /** Classes of the mod's class path entries carrying the annotation (descriptor "Lnet/x/Mod;" or dotted name), not loaded. */
    public List<String> annotatedClasses(String annotationDescriptor) throws IOException {
        return this.metadata.annotatedClasses(annotationDescriptor);
    }

    public ClassLoader gameClassLoader() {
        return this.gameLoader;
    }

    /** Game time since the game finished starting (0 until then). */
    public long gameTimeNanos() {
        return this.clockStart == 0 ? 0 : System.nanoTime() - this.clockStart;
    }

    public int windowWidth() {
        return WIDTH;
    }

    public int windowHeight() {
        return HEIGHT;
    }

    public double guiScale() {
        return GUI_SCALE;
    }

    /** The GLFW window whose GL context is current on the host's thread. */
    public long windowHandle() {
        return this.window;
    }

    /** Session output: printed to stdout, so it is in the log too. */
    public void print(String line) {
        System.out.println(line);
    }

    private static synchronized void startCapture() {
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
        if (!(System.err instanceof Tee)) {
            System.setErr(new Tee(System.err));
        }
        capture = new ByteArrayOutputStream();
    }

    private static synchronized String stopCapture() {
        String log = capture.toString(StandardCharsets.UTF_8);
        capture = null;
        return log;
    }

    /** Writes to the console and to the current run's log. */
    private static final class Tee extends PrintStream {
        Tee(PrintStream console) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (Host.class) {
                        if (capture != null) {
                            capture.write(b);
                        }
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    console.write(b, off, len);
                    synchronized (Host.class) {
                        if (capture != null) {
                            capture.write(b, off, len);
                        }
                    }
                }

                @Override
                public void flush() {
                    console.flush();
                }
            }, true, StandardCharsets.UTF_8);
        }
    }
}
