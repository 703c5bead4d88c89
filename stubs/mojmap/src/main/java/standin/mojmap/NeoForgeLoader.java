// Stand-in world: NeoForge's client start, in NeoForge's order, and the events it posts from the game.
package standin.mojmap;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import standin.host.Host;

final class NeoForgeLoader implements Loader {
    private final IEventBus gameBus = new NeoForgeEventBus();
    private final IEventBus modBus = new NeoForgeEventBus();
    private ModContainer container;

    @Override
    public void start(Host host) throws Exception {
        String modId = host.metadata().modId();
        Set<String> loaded = new HashSet<>(host.mods());
        loaded.addAll(List.of(modId, "minecraft", "neoforge"));
        new ModList(loaded);
        this.container = new ModContainer();
        ClassLoader classes = host.gameClassLoader();

        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> client = new ArrayList<>();
        for (String name : host.annotatedClasses("Lnet/neoforged/fml/common/Mod;")) {
            Class<?> type = Class.forName(name, true, classes);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod.value().equals(modId) && forClient(mod.dist())) {
                (mod.dist().length == 0 ? common : client).add(type);
            }
        }
        common.addAll(client);
        for (Class<?> type : common) {
            construct(type);
        }
        for (String name : host.annotatedClasses("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
            Class<?> type = Class.forName(name, true, classes);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber.modid().equals(modId) && forClient(subscriber.value())) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? this.modBus : this.gameBus).register(type);
            }
        }
        this.modBus.post(new RegisterKeyMappingsEvent());
        for (ModConfig config : this.container.configs()) {
            config.load(FMLPaths.CONFIGDIR.get());
        }
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        this.modBus.post(setup);
        setup.runEnqueuedWork();
    }

    private void construct(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // A constructor parameter of any other type gets null in this stub, whereas NeoForge
            // refuses to construct a mod whose constructor asks for an argument type it does not
            // support.
            args[i] = parameters[i] == IEventBus.class ? this.modBus
                    : parameters[i] == ModContainer.class ? this.container
                    : parameters[i] == Dist.class ? Dist.CLIENT : null;
        }
        constructor.newInstance(args);
    }

    private static boolean forClient(Dist[] dists) {
        return dists.length == 0 || List.of(dists).contains(Dist.CLIENT);
    }

    @Override
    public void clientTick() {
        this.gameBus.post(new ClientTickEvent.Post());
    }

    @Override
    public void loggingIn() {
        this.gameBus.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void loggingOut() {
        this.gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void afterEntities(Camera camera, DeltaTracker partialTick) {
        this.gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, camera, partialTick));
    }

    @Override
    public void afterParticles(Camera camera, DeltaTracker partialTick) {
        this.gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera, partialTick));
    }

    @Override
    public void renderGui(GuiGraphics graphics) {
        this.gameBus.post(new RenderGuiEvent.Post(graphics));
    }

    @Override
    public Screen configScreen(Screen parent) {
        IConfigScreenFactory factory = this.container.extensionPoint(IConfigScreenFactory.class);
        return factory == null ? null : factory.createScreen(this.container, parent);
    }
}
