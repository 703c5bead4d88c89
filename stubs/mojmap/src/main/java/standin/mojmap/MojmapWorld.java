// Stand-in world under Mojang names: the client's start, ticks, frames and the session's player inputs and content.
package standin.mojmap;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.AshParticle;
import net.minecraft.client.particle.CherryParticle;
import net.minecraft.client.particle.CritParticle;
import net.minecraft.client.particle.FallingLeavesParticle;
import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.RainParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.client.particle.SnowflakeParticle;
import net.minecraft.client.particle.SuspendedParticle;
import net.minecraft.client.particle.SuspendedTownParticle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.particle.WhiteAshParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

import standin.host.Host;
import standin.host.World;

public final class MojmapWorld implements World {
    private static Host host;
    private static Loader loader;
    private static final Map<String, ParticleKind> PARTICLES = Map.ofEntries(
            Map.entry("smoke", SmokeParticle::new), Map.entry("ash", AshParticle::new),
            Map.entry("white_ash", WhiteAshParticle::new), Map.entry("suspended", SuspendedParticle::new),
            Map.entry("suspended_town", SuspendedTownParticle::new), Map.entry("cherry", CherryParticle::new),
            Map.entry("leaves", FallingLeavesParticle::new), Map.entry("flame", FlameParticle::new),
            Map.entry("crit", CritParticle::new), Map.entry("block", TerrainParticle::new),
            Map.entry("rain", RainParticle::new), Map.entry("snow", SnowflakeParticle::new));
    private static final Map<String, BiFunction<EntityType<LivingEntity>, Level, LivingEntity>> MOBS = Map.of(
            "zombie", Zombie::new, "cow", Animal::new, "squid", WaterAnimal::new, "bat", AmbientCreature::new,
            "villager", AbstractVillager::new, "iron_golem", AbstractGolem::new, "allay", Allay::new, "player", RemotePlayer::new);
    private static final Map<String, BlockEntityKind> BLOCK_ENTITIES = Map.of(
            "chest", ChestBlockEntity::new, "trapped_chest", ChestBlockEntity::new, "ender_chest", ChestBlockEntity::new,
            "sign", SignBlockEntity::new, "hanging_sign", SignBlockEntity::new, "banner", BannerBlockEntity::new,
            "beacon", BeaconBlockEntity::new, "mob_spawner", BeaconBlockEntity::new);
    private static final Map<String, EntityType<?>> ENTITY_TYPES = new HashMap<>();
    private static final Map<String, BlockEntityType<?>> BLOCK_ENTITY_TYPES = new HashMap<>();
    private static final Frustum FRUSTUM = new Frustum();
    private static final MultiBufferSource BUFFERS = new MultiBufferSource() {
    };
    private static MojmapWorld current;

    private final List<Emitter> emitters = new ArrayList<>();
    private final List<Object> contraption = new ArrayList<>();
    private Minecraft minecraft;
    private List<GuiGraphics.Text> hudTexts = List.of();
    private List<GuiGraphics.Text> screenTexts = List.of();
    private int[] entityCounts = {0, 0};
    private int[] visible = {0, 0};
    private int[] visibleLastFrame = {0, 0};
    private int blockEntityCount;
    private long tesselatedVertices;
    private long ticks;
    private int rings;
    private int mouseX;
    private int mouseY;

    public static Host host() {
        return host;
    }

    public static Loader loader() {
        return loader;
    }

    /** The level part of GameRenderer.renderLevel: entities, block entities, Simulated contraptions, particles, then the stage event. */
    public static void renderLevel(Camera camera, DeltaTracker deltaTracker) {
        Minecraft minecraft = current.minecraft;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        List<Object> contents = new ArrayList<>();
        minecraft.level.entitiesForRendering().forEach(contents::add);
        contents.addAll(minecraft.level.blockEntities());
        renderContents(contents, partialTick);
        loader.afterEntities(camera, deltaTracker);
        if (!current.contraption.isEmpty()) {
            SimpleSubLevelGroupRenderer.renderGroup(minecraft.level, current.contraption, null, null, null, null, null, partialTick, false);
        }
        minecraft.particleEngine.render(camera, partialTick);
        loader.afterParticles(camera, deltaTracker);
    }

    /** Draws entities and block entities through the game's dispatchers (the level's, or a contraption group's). */
    public static void renderContents(Collection<?> contents, float partialTick) {
        Minecraft minecraft = current.minecraft;
        // The eye point is the feet plus a fixed 1.62, where the game uses the Camera's position,
        // which follows sneaking, swimming and third person.
        Vec3 eyes = minecraft.player.position().add(0.0, 1.62, 0.0);
        PoseStack poseStack = new PoseStack();
        // The local player is always skipped, whereas the game draws it when the camera is in
        // third person or detached.
        for (Object thing : contents) {
            if (thing instanceof BlockEntity blockEntity) {
                minecraft.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, poseStack, BUFFERS);
            } else if (thing instanceof Entity entity && entity != minecraft.player
                    && minecraft.getEntityRenderDispatcher().shouldRender(entity, FRUSTUM, eyes.x(), eyes.y(), eyes.z())) {
                current.visible[entity instanceof ItemFrame ? 1 : 0]++;
                minecraft.getEntityRenderDispatcher().render(entity, partialTick);
            }
        }
    }

    @Override
    public void start(Host host) throws Exception {
        MojmapWorld.host = host;
        current = this;
        RenderSystem.beginFrame();
        ResourceManager resources = ResourceManager.classPath(host.gameClassLoader());
        this.minecraft = new Minecraft(new Window(host.windowWidth(), host.windowHeight(), host.guiScale()), resources);
        loader = switch (host.loader()) {
            case "neoforge" -> new NeoForgeLoader();
            case "forge" -> new ForgeLoader();
            default -> throw new IllegalArgumentException("no stand-in loader for " + host.loader());
        };
        loader.start(host);
        this.minecraft.gameRenderer.reloadShaders(resources);
    }

    @Override
    public void tick() {
        ClientLevel level = this.minecraft.level;
        if (level != null) {
            // Every entity, riders included, gets its own tick here; the game's client level ticks
            // only entities that are not passengers and reaches riders through their vehicle.
            level.entitiesForRendering().forEach(Entity::tick);
            this.minecraft.particleEngine.tick();
        }
        this.ticks++;
        loader.clientTick();
    }

    @Override
    public void frame() {
        RenderSystem.beginFrame();
        // The fraction comes from the host's game clock, not the game's timer: 2.5 ticks' worth of
        // nanoseconds gives 0.5.
        float partialTick = (host.gameTimeNanos() % Host.TICK_NANOS) / (float) Host.TICK_NANOS;
        DeltaTracker deltaTracker = runsNormally -> partialTick;
        GuiGraphics hud = new GuiGraphics(host.canvas());
        GuiGraphics screen = new GuiGraphics(host.canvas());
        if (this.minecraft.level != null) {
            hud.fill(0, 0, host.canvas().guiWidth(), host.canvas().guiHeight() / 2, 0xFF7BA4FF);
            hud.fill(0, host.canvas().guiHeight() / 2, host.canvas().guiWidth(), host.canvas().guiHeight(), 0xFF5D8A3A);
            // Emitters animate at render time, as particles of the level's own animation do.
            this.emitters.forEach(Emitter::emit);
            this.minecraft.gameRenderer.renderLevel(deltaTracker);
            this.entityCounts = this.minecraft.getEntityRenderDispatcher().takeCounts();
            this.visibleLastFrame = this.visible;
            this.visible = new int[] {0, 0};
            this.blockEntityCount = this.minecraft.getBlockEntityRenderDispatcher().takeCount();
            this.tesselatedVertices = BufferUploader.takeVerticesDrawn();
            loader.renderGui(hud);
        }
        if (this.minecraft.screen != null) {
            this.minecraft.screen.render(screen, this.mouseX, this.mouseY, partialTick);
        }
        this.hudTexts = hud.texts();
        this.screenTexts = screen.texts();
    }

    @Override
    public boolean command(String verb, List<String> args) throws Exception {
        Screen screen = this.minecraft.screen;
        switch (verb) {
            case "join" -> join();
            case "leave" -> {
                loader.loggingOut();
                clear();
                // Leaving only drops the level, player and hit result; the game's disconnect also
                // swaps the screen and resets more client state.
                this.minecraft.level = null;
                this.minecraft.player = null;
                this.minecraft.hitResult = null;
            }
            case "key" -> {
                int key = InputConstants.keyCode(args.get(0));
                // With no screen the key only clicks its mapping; with a screen open only Escape
                // does anything, closing it through onClose, where the game passes every key to
                // the screen's keyPressed.
                if (screen == null) {
                    KeyMapping.click(key);
                } else if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                    screen.onClose();
                }
            }
            case "click" -> click(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)));
            case "drag" -> {
                int x1 = Integer.parseInt(args.get(0));
                int y1 = Integer.parseInt(args.get(1));
                int x2 = Integer.parseInt(args.get(2));
                int y2 = Integer.parseInt(args.get(3));
                moveMouse(x2, y2);
                if (screen != null) {
                    // A drag is one press at the start, a single mouseDragged carrying the whole
                    // delta (10,10 to 30,15 gives 20 and 5), then a release; the game reports a
                    // drag as a stream of motion events.
                    screen.mouseClicked(x1, y1, 0);
                    screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
                    screen.mouseReleased(x2, y2, 0);
                }
            }
            case "scroll" -> {
                moveMouse(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)));
                if (screen != null) {
                    // The horizontal amount is always 0 here, where the game passes the mouse's
                    // own horizontal scroll.
                    screen.mouseScrolled(this.mouseX, this.mouseY, 0.0, Double.parseDouble(args.get(2)));
                }
            }
            case "clickon" -> clickOn(args);
            case "configscreen" -> this.minecraft.setScreen(loader.configScreen(screen));
            case "spawn" -> spawn(args);
            case "clear" -> clear();
            // The target is the block entity at that index in the order they were added (0 for the
            // first), set as a block hit at its position with none of the game's ray trace.
            case "target" -> this.minecraft.hitResult = new BlockHitResult(this.minecraft.level.blockEntities().get(Integer.parseInt(args.get(0))).getBlockPos());
            case "contraption" -> contraption(Integer.parseInt(args.get(0)), Double.parseDouble(args.get(1)));
            case "sodium" -> SodiumOptionsScreen.command(host, this.minecraft, args);
            case "sable" -> sable(args);
            case "overlay" -> this.hudTexts.forEach(text -> host.print("[overlay] " + text.text()));
            case "screen" -> {
                host.print("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                this.screenTexts.stream().filter(GuiGraphics.Text::visible).forEach(text -> host.print("[screen] " + text.text()));
            }
            case "rendered" -> {
                Map<String, Integer> particles = this.minecraft.particleEngine.renderedLastFrame();
                host.print(String.format("[rendered] mobs %d itemframes %d blockentities %d particles %d %s", this.entityCounts[0],
                        this.entityCounts[1], this.blockEntityCount, particles.values().stream().mapToInt(Integer::intValue).sum(), particles));
                // Entities that passed EntityRenderDispatcher.shouldRender (GpuShift's budgets), however they were then drawn.
                host.print(String.format("[visible] mobs %d itemframes %d", this.visibleLastFrame[0], this.visibleLastFrame[1]));
                if (this.tesselatedVertices > 0) {
                    host.print("[tesselator] " + this.tesselatedVertices + " vertices drawn in the level render (after particles)");
                }
            }
            case "lit" -> host.print("[lit] " + lit());
            case "focus" -> this.minecraft.focused = args.get(0).equals("on");
            case "move" -> this.minecraft.player.setPos(this.minecraft.player.getX() + Double.parseDouble(args.get(0)), this.minecraft.player.getY(), this.minecraft.player.getZ());
            case "options" -> options(args);
            case "clipboard" -> host.print("[clipboard] " + this.minecraft.keyboardHandler.getClipboard());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** options [VSYNC FPS]: sets the video options when given, then prints them. */
    private void options(List<String> args) {
        if (args.size() == 2) {
            this.minecraft.options.enableVsync().set(Boolean.parseBoolean(args.get(0)));
            this.minecraft.options.framerateLimit().set(Integer.parseInt(args.get(1)));
        }
        host.print("[options] vsync " + this.minecraft.options.enableVsync().get() + " fps " + this.minecraft.options.framerateLimit().get());
    }

    /** The last frame's lit (not black) pixels, read back from GL (Mesa keeps the back buffer after the swap): "N pixels" and the first one. */
    private static String lit() {
        int width = host.windowWidth();
        int[] rgba = new int[width * host.windowHeight()];
        GL11.glReadPixels(0, 0, width, host.windowHeight(), GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        int count = 0;
        String first = "";
        for (int i = 0; i < rgba.length; i++) {
            if ((rgba[i] & 0xFFFFFF) != 0 && count++ == 0) {
                first = ", first " + (rgba[i] & 255) + " " + (rgba[i] >> 8 & 255) + " " + (rgba[i] >> 16 & 255) + " at " + i % width + "," + (host.windowHeight() - 1 - i / width);
            }
        }
        return count + " pixels" + first;
    }

    private void join() {
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.0, 64.0, 0.0);
        level.addEntity(player);
        this.minecraft.level = level;
        this.minecraft.player = player;
        this.minecraft.setScreen(null);
        loader.loggingIn();
    }

    private void moveMouse(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    private void click(int x, int y) {
        moveMouse(x, y);
        if (this.minecraft.screen != null) {
            this.minecraft.screen.mouseClicked(x, y, 0);
        }
        if (this.minecraft.screen != null) {
            this.minecraft.screen.mouseReleased(x, y, 0);
        }
    }

    /**
     * clickon LABEL... [#N] [@DX]: clicks a visible text of the last frame equal to LABEL (else starting with it): the last drawn
     * (topmost), or the N-th drawn; at its middle, or DX from its left edge.
     */
    private void clickOn(List<String> args) {
        List<String> words = new ArrayList<>(args);
        int offset = -1;
        int nth = 0;
        while (words.size() > 1 && (words.get(words.size() - 1).startsWith("@") || words.get(words.size() - 1).startsWith("#"))) {
            String last = words.remove(words.size() - 1);
            if (last.startsWith("@")) {
                offset = Integer.parseInt(last.substring(1));
            } else {
                nth = Integer.parseInt(last.substring(1));
            }
        }
        String label = String.join(" ", words);
        List<GuiGraphics.Text> matches = this.screenTexts.stream().filter(text -> text.visible() && text.text().equals(label)).toList();
        if (matches.isEmpty()) {
            matches = this.screenTexts.stream().filter(text -> text.visible() && text.text().startsWith(label)).toList();
        }
        if (matches.size() < Math.max(1, nth)) {
            host.print("[clickon] no visible '" + label + "'");
            return;
        }
        GuiGraphics.Text found = matches.get(nth > 0 ? nth - 1 : matches.size() - 1);
        int x = found.x() + (offset < 0 ? found.width() / 2 : offset);
        host.print("[clickon] '" + label + "' at " + x + " " + (found.y() + 4));
        click(x, found.y() + 4);
    }

    /**
     * spawn particle TYPE COUNT DISTANCE (an emitter keeping COUNT alive), spawn mob TYPE COUNT DISTANCE [named|glowing|passenger],
     * spawn blockentity TYPE COUNT DISTANCE, spawn itemframe COUNT DISTANCE [map|glowing|named]; placed on a ring around the player.
     */
    private void spawn(List<String> args) {
        ClientLevel level = this.minecraft.level;
        String what = args.get(0);
        boolean frame = what.equals("itemframe");
        String type = frame ? "item_frame" : args.get(1);
        int count = Integer.parseInt(args.get(frame ? 1 : 2));
        double distance = Double.parseDouble(args.get(frame ? 2 : 3));
        List<String> flags = args.subList(frame ? 3 : 4, args.size());
        this.rings++;
        if (what.equals("particle")) {
            this.emitters.add(new Emitter(PARTICLES.get(type), count, distance));
        }
        for (int i = 0; i < count && !what.equals("particle"); i++) {
            Vec3 at = ring(i, count, distance);
            switch (what) {
                case "mob" -> {
                    LivingEntity mob = mob(type, at, flags);
                    if (flags.contains("passenger")) {
                        mob.startRiding(mob(type, at, List.of()));
                    }
                }
                case "blockentity" -> level.blockEntities().add(blockEntity(type, at));
                case "itemframe" -> {
                    @SuppressWarnings("unchecked")
                    EntityType<ItemFrame> frameType = (EntityType<ItemFrame>) ENTITY_TYPES.computeIfAbsent(type, EntityType::register);
                    add(new ItemFrame(frameType, level, flags.contains("map")), at, flags);
                }
                default -> throw new IllegalArgumentException("spawn " + what);
            }
        }
        host.print("[world] " + count + " " + type + " at " + distance + (flags.isEmpty() ? "" : " " + flags));
    }

    /** sable blockentity|particle ...: spawns as spawn does, inside the Sable sub-level (Sable.HELPER holds their block positions). */
    private void sable(List<String> args) {
        if (!host.mods().contains("sable")) {
            host.print("[sable] sable is not present");
            return;
        }
        spawn(args);
        int count = Integer.parseInt(args.get(2));
        for (int i = 0; i < count; i++) {
            Vec3 at = ring(i, count, Double.parseDouble(args.get(3)));
            Sable.HELPER.addToSubLevel((int) Math.floor(at.x()), (int) Math.floor(at.y()), (int) Math.floor(at.z()));
        }
    }

    /** contraption COUNT DISTANCE: a Simulated group of COUNT chests and COUNT item frames, rendered through renderGroup. */
    private void contraption(int count, double distance) {
        if (!host.mods().contains("simulated")) {
            host.print("[world] simulated is not present");
            return;
        }
        for (int i = 0; i < count; i++) {
            Vec3 at = ring(i, count, distance);
            this.contraption.add(blockEntity("chest", at));
            @SuppressWarnings("unchecked")
            EntityType<ItemFrame> frameType = (EntityType<ItemFrame>) ENTITY_TYPES.computeIfAbsent("item_frame", EntityType::register);
            ItemFrame frame = new ItemFrame(frameType, this.minecraft.level, false);
            frame.setPos(at.x(), at.y() + 1.0, at.z());
            this.contraption.add(frame);
        }
        host.print("[world] contraption of " + count + " chests and " + count + " item frames at " + distance);
    }

    private void clear() {
        this.emitters.clear();
        this.contraption.clear();
        this.minecraft.particleEngine.clearParticles();
        if (this.minecraft.level != null) {
            this.minecraft.level.clearContent(this.minecraft.player);
        }
    }

    private BlockEntity blockEntity(String type, Vec3 at) {
        BlockEntityType<?> blockType = BLOCK_ENTITY_TYPES.computeIfAbsent(type, BlockEntityType::new);
        return BLOCK_ENTITIES.get(type).make(blockType, BlockPos.containing(at.x(), at.y(), at.z()), this.minecraft.level);
    }

    private Vec3 ring(int index, int count, double distance) {
        return ring(index, count, distance, this.rings);
    }

    /** Each spawn's ring is turned a little (by its turn), so two spawns never put things on the same block. */
    private Vec3 ring(int index, int count, double distance, int turn) {
        double angle = index * (Math.PI * 2.0 / Math.max(1, count)) + turn * 0.37;
        return this.minecraft.player.position().add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    @SuppressWarnings("unchecked")
    private LivingEntity mob(String type, Vec3 at, List<String> flags) {
        EntityType<LivingEntity> entityType = (EntityType<LivingEntity>) ENTITY_TYPES.computeIfAbsent(type, EntityType::register);
        LivingEntity mob = MOBS.get(type).apply(entityType, this.minecraft.level);
        add(mob, at, flags);
        return mob;
    }

    private void add(Entity entity, Vec3 at, List<String> flags) {
        entity.setPos(at.x(), at.y(), at.z());
        if (flags.contains("named")) {
            entity.setCustomName(Component.literal("Named"));
        }
        entity.setGlowingTag(flags.contains("glowing"));
        this.minecraft.level.addEntity(entity);
    }

    /**
     * Keeps COUNT particle spawns alive: once per tick it spawns again for earlier spawns (kept or culled) whose lifetime ran out;
     * it starts with a lifetime's share of COUNT per tick, so spawns spread over the ticks.
     */
    private final class Emitter {
        private final ParticleKind kind;
        private final int count;
        private final double distance;
        private final ArrayDeque<Long> expiries = new ArrayDeque<>();
        private final int turn = MojmapWorld.this.rings;
        private int spawned;
        private long lastTick = -1;

        Emitter(ParticleKind kind, int count, double distance) {
            this.kind = kind;
            this.count = count;
            this.distance = distance;
        }

        void emit() {
            long tick = MojmapWorld.this.ticks;
            if (tick == this.lastTick) {
                return;
            }
            long elapsed = this.lastTick < 0 ? 1 : tick - this.lastTick;
            this.lastTick = tick;
            int expired = 0;
            while (!this.expiries.isEmpty() && this.expiries.peek() <= tick) {
                this.expiries.poll();
                expired++;
            }
            long ramp = Math.min(elapsed * ((this.count + Particle.TICKS_ALIVE - 1) / Particle.TICKS_ALIVE),
                    this.count - this.expiries.size() - expired);
            for (long missing = expired + Math.max(0, ramp); missing > 0; missing--) {
                Vec3 at = ring(this.spawned++, this.count, this.distance, this.turn);
                Particle particle = this.kind.make(MojmapWorld.this.minecraft.level, at.x(), at.y() + 1.0, at.z());
                this.expiries.add(tick + Particle.TICKS_ALIVE);
                MojmapWorld.this.minecraft.particleEngine.add(particle);
            }
        }
    }

    @FunctionalInterface
    private interface ParticleKind {
        Particle make(ClientLevel level, double x, double y, double z);
    }

    @FunctionalInterface
    private interface BlockEntityKind {
        BlockEntity make(BlockEntityType<?> type, BlockPos pos, Level level);
    }
}
