// Stand-in world under intermediary names: starts the Fabric loader stand-in, fires its events and plays the session's inputs and content.
package standin.intermediary;

import com.mojang.blaze3d.systems.RenderSystem;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1421;
import net.minecraft.class_1427;
import net.minecraft.class_1429;
import net.minecraft.class_1480;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_3988;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_5321;
import net.minecraft.class_5912;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_7298;
import net.minecraft.class_746;
import net.minecraft.class_824;
import net.minecraft.class_898;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.lwjgl.opengl.GL11;

import standin.host.Host;
import standin.host.World;

public final class IntermediaryWorld implements World {
    /** Simulated cost of drawing one thing, in nanoseconds of real time: the frame time follows the content. */
    public static final long FRAME_NANOS = 1_000_000L;
    public static final long PARTICLE_NANOS = 2_000L;
    public static final long MOB_NANOS = 40_000L;
    public static final long ITEM_FRAME_NANOS = 15_000L;
    public static final long BLOCK_ENTITY_NANOS = 15_000L;
    private static IntermediaryWorld current;

    private final class_9779 deltaTracker = new class_9779();
    private final class_4184 camera = new class_4184();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final List<class_2586> blockEntities = new ArrayList<>();
    private final List<Emitter> emitters = new ArrayList<>();
    private final List<Object> contraption = new ArrayList<>();
    private final Map<String, Integer> rendered = new LinkedHashMap<>();
    private Host host;
    private class_310 minecraft;
    private List<class_332.Drawn> hudText = List.of();
    private List<class_332.Drawn> screenText = List.of();
    private long ticks;
    private double mouseX;
    private double mouseY;

    public static void print(String line) {
        current.host.print(line);
    }

    /** Spends real time, as drawing that much would. */
    public static void work(long nanos) {
        long end = System.nanoTime() + nanos;
        // The wait spins this thread and issues no GL work, standing in for the geometry the
        // game's renderers would submit.
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }
    }

    public static void counted(String kind) {
        current.rendered.merge(kind, 1, Integer::sum);
    }

    /** What GameRenderer.renderLevel draws: entities, block entities, particles, then Fabric's LAST stage. */
    public static void renderLevel() {
        current.drawLevel();
    }

    public class_5912 resources() {
        return location -> {
            // Resources come straight from the class path under assets/<namespace>/<path>, not
            // through the game's resource manager and packs; a missing one throws IOException.
            InputStream in = IntermediaryWorld.class.getClassLoader().getResourceAsStream("assets/" + location.method_12836() + "/" + location.path());
            if (in == null) {
                throw new IOException("missing resource " + location);
            }
            return in;
        };
    }

    @Override
    public void start(Host host) throws Exception {
        current = this;
        this.host = host;
        RenderSystem.initRenderThread();
        this.minecraft = new class_310(this, new class_1041(host.windowWidth(), host.windowHeight(), host.guiScale()));
        Set<String> mods = new HashSet<>(host.mods());
        mods.addAll(List.of(host.metadata().modId(), "minecraft", "fabricloader", "fabric-api"));
        new FabricLoader(host.gameDir().resolve("config"), mods);
        // Each client entrypoint is built from a class name through its no-argument constructor;
        // Fabric's default adapter also accepts field and method references.
        for (String entrypoint : host.metadata().entrypoints().getOrDefault("client", List.of())) {
            host.print("[fabric] client entrypoint " + entrypoint);
            ((ClientModInitializer) newInstance(entrypoint)).onInitializeClient();
        }
        this.minecraft.field_1690 = new class_315();
        this.minecraft.field_1773.reloadShaders(resources());
    }

    @Override
    public void tick() {
        if (this.minecraft.field_1687 != null) {
            // Ticking is cut down to particle movement and ageing plus each entity's tick counter;
            // no entity logic, physics or level updates run as in the game's client tick.
            this.minecraft.field_1713.particles.removeIf(particle -> !particle.tickAlive());
            for (class_1297 entity : this.minecraft.field_1687.entities.values()) {
                entity.field_6012++;
            }
        }
        this.ticks++;
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this.minecraft);
        }
    }

    @Override
    public void frame() {
        RenderSystem.replayQueue();
        this.rendered.clear();
        if (this.minecraft.field_1687 != null) {
            for (Emitter emitter : this.emitters) {
                emitter.emit();
            }
            this.minecraft.field_1773.renderLevel(this.deltaTracker);
            class_332 hud = new class_332(this.host.canvas());
            if (!this.minecraft.field_1690.field_1842) {
                for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners()) {
                    listener.onHudRender(hud, this.deltaTracker);
                }
            }
            this.hudText = hud.drawn();
        } else {
            // With no level, the frame only spends one frame's cost and draws no world, where the
            // game would render its menu background.
            work(FRAME_NANOS);
            this.hudText = List.of();
        }
        class_437 screen = this.minecraft.field_1755;
        if (screen != null) {
            class_332 graphics = new class_332(this.host.canvas());
            screen.method_25394(graphics, (int) this.mouseX, (int) this.mouseY, 0.0F);
            this.screenText = graphics.drawn();
        } else {
            this.screenText = List.of();
        }
    }

    private void drawLevel() {
        work(FRAME_NANOS);
        List<Object> contents = new ArrayList<>(this.minecraft.field_1687.entities.values());
        contents.addAll(this.blockEntities);
        renderContents(contents);
        for (WorldRenderEvents.AfterEntities listener : WorldRenderEvents.AFTER_ENTITIES.listeners()) {
            listener.afterEntities(() -> this.camera);
        }
        if (!this.contraption.isEmpty()) {
            SimpleSubLevelGroupRenderer.renderGroup(null, this.contraption, null, new Matrix4f(), new Matrix4f(), new Vector3d(), new Quaternionf(), 0.0F, false);
        }
        // Particles are not drawn: each costs PARTICLE_NANOS and is counted under its class's
        // simple name, such as SmokeParticle.
        for (class_703 particle : this.minecraft.field_1713.particles) {
            work(PARTICLE_NANOS);
            counted(particle.getClass().getSimpleName());
        }
        for (WorldRenderEvents.Last listener : WorldRenderEvents.LAST.listeners()) {
            listener.onLast(() -> this.camera);
        }
    }

    /** Draws entities and block entities through the game's dispatchers (the level, or a Simulated contraption group). */
    public static void renderContents(Collection<?> contents) {
        class_746 player = current.minecraft.field_1724;
        class_4604 frustum = new class_4604();
        class_4587 poseStack = new class_4587();
        for (Object thing : contents) {
            if (thing instanceof class_2586 blockEntity) {
                current.blockEntityRenderDispatcher.method_3555(blockEntity, 0.0F, poseStack, null);
            } else if (thing instanceof class_1297 entity && entity != player
                    && current.entityRenderDispatcher.method_3950(entity, frustum, player.x, player.y, player.z)) {
                if (entity instanceof class_1309 mob) {
                    MobRenderers.render(mob, poseStack, current.camera.position);
                } else {
                    // Any entity that is not living is costed and counted as an item frame,
                    // whatever its type.
                    work(ITEM_FRAME_NANOS);
                    counted("itemframes");
                }
            }
        }
    }

    @Override
    public boolean command(String verb, List<String> args) throws Exception {
        class_437 screen = this.minecraft.field_1755;
        switch (verb) {
            case "join" -> join();
            case "leave" -> leave();
            case "key" -> key(args.get(0).toUpperCase(Locale.ROOT));
            case "click" -> {
                move(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)));
                if (screen != null) {
                    screen.method_25402(this.mouseX, this.mouseY, 0);
                    screen.method_25406(this.mouseX, this.mouseY, 0);
                }
            }
            case "drag" -> drag(screen, args.stream().mapToDouble(Double::parseDouble).toArray());
            case "scroll" -> {
                move(Double.parseDouble(args.get(0)), Double.parseDouble(args.get(1)));
                if (screen != null) {
                    screen.method_25401(this.mouseX, this.mouseY, 0.0D, Double.parseDouble(args.get(2)));
                }
            }
            case "clickon" -> {
                boolean offset = args.size() > 1 && args.get(args.size() - 1).matches("[+-]\\d+");
                clickOn(String.join(" ", offset ? args.subList(0, args.size() - 1) : args), offset ? Integer.parseInt(args.get(args.size() - 1)) : null);
            }
            case "configscreen" -> {
                ModMenuApi api = (ModMenuApi) newInstance(this.host.metadata().entrypoints().get("modmenu").get(0));
                class_437 configScreen = api.getModConfigScreenFactory().create(screen);
                this.host.print("[modmenu] config button opens " + configScreen.getClass().getName());
                this.minecraft.method_1507(configScreen);
            }
            case "spawn" -> spawn(args);
            case "contraption" -> contraption(Integer.parseInt(args.get(0)), Double.parseDouble(args.get(1)));
            case "sodium" -> SodiumOptionsScreen.command(this.host, this.minecraft, args);
            case "sable" -> sable(args);
            case "target" -> target(Integer.parseInt(args.get(0)));
            case "clear" -> {
                this.emitters.clear();
                this.blockEntities.clear();
                this.contraption.clear();
                this.minecraft.field_1713.particles.clear();
                if (this.minecraft.field_1687 != null) {
                    this.minecraft.field_1687.entities.values().removeIf(entity -> entity != this.minecraft.field_1724);
                }
            }
            case "overlay" -> {
                for (class_332.Drawn drawn : this.hudText) {
                    this.host.print("[overlay] " + drawn.text());
                }
            }
            case "screen" -> {
                this.host.print("[screen] " + (screen == null ? "none" : screen.getClass().getName()));
                for (class_332.Drawn drawn : this.screenText) {
                    this.host.print("[screen] " + drawn.text() + " @" + drawn.x() + "," + drawn.y());
                }
            }
            case "rendered" -> this.host.print("[rendered] " + this.rendered + " live particles " + this.minecraft.field_1713.particles.size());
            case "options" -> options(args);
            case "lit" -> this.host.print("[lit] " + lit());
            case "focus" -> this.minecraft.focused = args.get(0).equals("on");
            case "move" -> {
                this.minecraft.field_1724.x += Double.parseDouble(args.get(0));
                this.minecraft.field_1724.y += args.size() > 1 ? Double.parseDouble(args.get(1)) : 0.0D;
                this.camera.position = this.minecraft.field_1724.method_19538();
            }
            case "clipboard" -> this.host.print("[clipboard] " + this.minecraft.field_1774.clipboard());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** options [VSYNC FPS]: sets the video options when given, then prints them. */
    private void options(List<String> args) {
        if (args.size() == 2) {
            this.minecraft.field_1690.method_42433().method_41748(Boolean.parseBoolean(args.get(0)));
            this.minecraft.field_1690.method_42524().method_41748(Integer.parseInt(args.get(1)));
        }
        this.host.print("[options] vsync " + this.minecraft.field_1690.method_42433().method_41753() + " fps " + this.minecraft.field_1690.method_42524().method_41753());
    }

    /** The last frame's lit (not black) pixels, read back from GL (Mesa keeps the back buffer after the swap): "N pixels" and the first one. */
    private String lit() {
        int width = this.host.windowWidth();
        int[] rgba = new int[width * this.host.windowHeight()];
        GL11.glReadPixels(0, 0, width, this.host.windowHeight(), GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        int count = 0;
        String first = "";
        for (int i = 0; i < rgba.length; i++) {
            if ((rgba[i] & 0xFFFFFF) != 0 && count++ == 0) {
                first = ", first " + (rgba[i] & 255) + " " + (rgba[i] >> 8 & 255) + " " + (rgba[i] >> 16 & 255) + " at " + i % width + "," + (this.host.windowHeight() - 1 - i / width);
            }
        }
        return count + " pixels" + first;
    }

    private void join() {
        class_638 level = new class_638(new class_5321(new class_2960("minecraft", "overworld")));
        class_746 player = new class_746(new class_1299(new class_2960("minecraft", "player")), level);
        player.y = 64.0D;
        level.entities.put(player.method_5628(), player);
        this.camera.position = player.method_19538();
        this.minecraft.field_1687 = level;
        this.minecraft.field_1724 = player;
        this.host.print("[world] joined " + level.method_27983().method_29177());
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(null, null, this.minecraft);
        }
    }

    private void leave() {
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(null, this.minecraft);
        }
        this.emitters.clear();
        this.blockEntities.clear();
        this.contraption.clear();
        this.minecraft.field_1713.particles.clear();
        this.minecraft.field_1687 = null;
        this.minecraft.field_1724 = null;
        this.minecraft.field_1765 = null;
        this.host.print("[world] left");
    }

    /** F1-F12 and ESCAPE: a screen gets ESCAPE (it closes); otherwise the key mappings bound to the key are clicked. */
    private void key(String name) {
        class_437 screen = this.minecraft.field_1755;
        if (name.equals("ESCAPE") || name.equals("ESC")) {
            if (screen != null) {
                screen.method_25419();
            }
            return;
        }
        // Only F-key names get a GLFW code (F1 gives 290, F12 gives 301); any other name gives -1.
        int code = name.matches("F\\d+") ? 289 + Integer.parseInt(name.substring(1)) : -1;
        if (screen != null) {
            this.host.print("[world] key " + name + " goes to the open screen");
            return;
        }
        for (class_304 mapping : KeyBindingHelper.REGISTERED) {
            if (mapping.key() == code) {
                mapping.click();
            }
        }
    }

    private void move(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    private void drag(class_437 screen, double[] xy) {
        if (screen == null) {
            return;
        }
        move(xy[0], xy[1]);
        screen.method_25402(xy[0], xy[1], 0);
        int steps = 4;
        for (int step = 1; step <= steps; step++) {
            double x = xy[0] + (xy[2] - xy[0]) * step / steps;
            double y = xy[1] + (xy[3] - xy[1]) * step / steps;
            screen.method_25403(x, y, 0, x - this.mouseX, y - this.mouseY);
            move(x, y);
        }
        screen.method_25406(xy[2], xy[3], 0);
    }

    /**
     * Clicks the middle of the text drawn last frame that equals the label (the topmost; or else the first that contains it),
     * or DX GUI units right of its start when an offset is given (clickon Particles +280 clicks that row's slider).
     */
    private void clickOn(String label, Integer offset) {
        class_437 screen = this.minecraft.field_1755;
        if (screen == null) {
            this.host.print("[world] clickon " + label + ": no screen open");
            return;
        }
        class_332.Drawn found = null;
        for (class_332.Drawn drawn : this.screenText) {
            if (drawn.text().strip().equals(label)) {
                found = drawn;
            }
        }
        for (class_332.Drawn drawn : this.screenText) {
            if (found == null && drawn.text().contains(label)) {
                found = drawn;
            }
        }
        if (found == null) {
            for (class_339 widget : screen.widgets()) {
                if (widget.method_25369().getString().contains(label)) {
                    found = new class_332.Drawn(label, widget.method_46426(), widget.method_46427(), widget.method_25368());
                }
            }
        }
        if (found == null) {
            this.host.print("[world] clickon " + label + ": not on screen");
            return;
        }
        move(offset == null ? found.x() + found.width() / 2.0D : found.x() + offset, found.y() + 4.0D);
        this.host.print("[world] clickon " + label + " at " + (int) this.mouseX + " " + (int) this.mouseY);
        screen.method_25402(this.mouseX, this.mouseY, 0);
        screen.method_25406(this.mouseX, this.mouseY, 0);
    }

    /**
     * spawn particle TYPE COUNT DISTANCE (an emitter keeping COUNT alive), spawn mob TYPE COUNT DISTANCE [named|glowing|passenger],
     * spawn blockentity TYPE COUNT DISTANCE, spawn itemframe COUNT DISTANCE [map|glowing|named]; placed on a ring around the player.
     */
    private void spawn(List<String> args) throws Exception {
        class_638 level = this.minecraft.field_1687;
        if (level == null) {
            this.host.print("[world] spawn needs a joined world");
            return;
        }
        String kind = args.get(0);
        boolean frame = kind.equals("itemframe");
        String type = frame ? "item_frame" : args.get(1);
        int count = Integer.parseInt(args.get(frame ? 1 : 2));
        double distance = Double.parseDouble(args.get(frame ? 2 : 3));
        Set<String> flags = Set.copyOf(args.subList(frame ? 3 : 4, args.size()));
        switch (kind) {
            case "particle" -> this.emitters.add(new Emitter(particleConstructor(type), count, distance));
            case "blockentity" -> {
                class_2591 beType = new class_2591(new class_2960("minecraft", type));
                for (int i = 0; i < count; i++) {
                    class_243 at = ring(i, count, distance);
                    this.blockEntities.add(new class_2586(beType, class_2338.method_49637(at.x(), at.y(), at.z()), level));
                }
            }
            default -> {
                for (int i = 0; i < count; i++) {
                    class_1297 entity = frame ? new class_1533(entityType(type), level) : mob(type, level);
                    class_243 at = ring(i, count, distance);
                    entity.x = at.x();
                    entity.y = at.y();
                    entity.z = at.z();
                    entity.field_6012 = 100;
                    entity.customName = flags.contains("named");
                    entity.glowing = flags.contains("glowing");
                    if (entity instanceof class_1533 itemFrame) {
                        itemFrame.framedMap = flags.contains("map");
                    }
                    if (flags.contains("passenger")) {
                        class_1297 vehicle = mob("minecraft:horse".equals(type) ? "pig" : "horse", level);
                        vehicle.x = entity.x;
                        vehicle.y = entity.y;
                        vehicle.z = entity.z;
                        vehicle.passenger = entity;
                        entity.vehicle = vehicle;
                        level.entities.put(vehicle.method_5628(), vehicle);
                    }
                    level.entities.put(entity.method_5628(), entity);
                }
            }
        }
        this.host.print("[world] spawned " + String.join(" ", args));
    }

    /** sable blockentity|particle ...: spawns as spawn does, inside the Sable sub-level (Sable.HELPER holds their block positions). */
    private void sable(List<String> args) throws Exception {
        if (!this.host.mods().contains("sable")) {
            this.host.print("[sable] sable is not present");
            return;
        }
        spawn(args);
        int count = Integer.parseInt(args.get(2));
        for (int i = 0; i < count; i++) {
            class_243 at = ring(i, count, Double.parseDouble(args.get(3)));
            Sable.HELPER.addToSubLevel((int) Math.floor(at.x()), (int) Math.floor(at.y()), (int) Math.floor(at.z()));
        }
    }

    /** contraption COUNT DISTANCE: a Simulated contraption group of COUNT chests and COUNT item frames, drawn each frame by its renderer. */
    private void contraption(int count, double distance) {
        if (!this.host.mods().contains("simulated")) {
            this.host.print("[world] simulated is not present");
            return;
        }
        class_638 level = this.minecraft.field_1687;
        class_2591 chest = new class_2591(new class_2960("minecraft", "chest"));
        for (int i = 0; i < count; i++) {
            class_243 at = ring(i, count, distance);
            this.contraption.add(new class_2586(chest, class_2338.method_49637(at.x(), at.y(), at.z()), level));
            class_1533 frame = new class_1533(entityType("item_frame"), level);
            frame.x = at.x();
            frame.y = at.y() + 1.0D;
            frame.z = at.z();
            this.contraption.add(frame);
        }
        this.host.print("[world] contraption of " + count + " chests and " + count + " item frames at " + distance);
    }

    /** target N: the player looks at block entity number N (0-based, spawn order), as the crosshair hit result. */
    private void target(int index) {
        this.minecraft.field_1765 = new class_3965(this.blockEntities.get(index).method_11016());
    }

    /**
     * Spawns are placed by formula, evenly on a circle at the player's height: with count 4 and
     * distance 10, index 1 has angle π/2 and lands at (x, y, z + 10); Math.max keeps a count of 0
     * from dividing by zero.
     */
    private class_243 ring(int index, int count, double distance) {
        double angle = index * (Math.PI * 2.0D / Math.max(1, count));
        class_746 player = this.minecraft.field_1724;
        return new class_243(player.x + Math.cos(angle) * distance, player.y, player.z + Math.sin(angle) * distance);
    }

    private static class_1299 entityType(String type) {
        return new class_1299(new class_2960("minecraft", type));
    }

    private static class_1309 mob(String type, class_638 level) {
        class_1299 entityType = entityType(type);
        return switch (type) {
            case "cow", "pig", "sheep", "chicken", "horse" -> new class_1429(entityType, level);
            case "squid", "cod" -> new class_1480(entityType, level);
            case "bat" -> new class_1421(entityType, level);
            case "villager" -> new class_3988(entityType, level);
            case "iron_golem" -> new class_1427(entityType, level);
            case "allay" -> new class_7298(entityType, level);
            case "player" -> new class_1657(entityType, level);
            default -> new class_1309(entityType, level);
        };
    }

    /** The particle class for a type: net.minecraft.client.particle.<Type>Particle (smoke -> SmokeParticle, white_ash -> WhiteAshParticle). */
    private static Constructor<?> particleConstructor(String type) throws ReflectiveOperationException {
        StringBuilder name = new StringBuilder("net.minecraft.client.particle.");
        for (String word : type.split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        Class<?> particleClass = Class.forName(name.append("Particle").toString(), true, IntermediaryWorld.class.getClassLoader());
        return particleClass.getConstructor(class_638.class, double.class, double.class, double.class);
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, IntermediaryWorld.class.getClassLoader()).getConstructor().newInstance();
    }

    /**
     * Keeps COUNT particles of one type coming at a distance from the player: each lives 20 ticks and is added through ParticleEngine.add
     * as frames are drawn (between the client ticks, whose end resets GpuShift's per-tick counters).
     */
    private final class Emitter {
        private final Constructor<?> constructor;
        private final int count;
        private final double distance;
        private final ArrayDeque<Long> expiries = new ArrayDeque<>();
        private int spawned;

        Emitter(Constructor<?> constructor, int count, double distance) {
            this.constructor = constructor;
            this.count = count;
            this.distance = distance;
        }

        void emit() {
            long tick = IntermediaryWorld.this.ticks;
            // Particles come only from these refills, not from a server or block effects: with
            // count 3 spawned at tick 5, all three expiries are 25, so at tick 25 they are dropped
            // and three new particles are made on the next frame.
            while (!this.expiries.isEmpty() && this.expiries.peek() <= tick) {
                this.expiries.poll();
            }
            for (int missing = this.count - this.expiries.size(); missing > 0; missing--) {
                // spawned keeps growing, so each refill continues round the ring instead of
                // restarting at index 0.
                class_243 at = ring(this.spawned++, this.count, this.distance);
                try {
                    class_703 particle = (class_703) this.constructor.newInstance(IntermediaryWorld.this.minecraft.field_1687, at.x(), at.y(), at.z());
                    this.expiries.add(tick + class_703.TICKS_ALIVE);
                    IntermediaryWorld.this.minecraft.field_1713.method_3058(particle);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }
}
