// Stand-in world: Forge's client start, in Forge's order, and the events it posts from the game.
package standin.mojmap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import standin.host.Host;

final class ForgeLoader implements Loader {
    private final IEventBus gameBus = MinecraftForge.EVENT_BUS;

    @Override
    public void start(Host host) throws Exception {
        String modId = host.metadata().modId();
        Set<String> loaded = new HashSet<>(host.mods());
        loaded.addAll(List.of(modId, "minecraft", "forge"));
        new ModList(loaded);
        for (String name : host.annotatedClasses("Lnet/minecraftforge/fml/common/Mod;")) {
            Class<?> type = Class.forName(name, true, host.gameClassLoader());
            if (type.getAnnotation(Mod.class).value().equals(modId)) {
                type.getConstructor().newInstance();
            }
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        ModLoadingContext.get().loadConfigs(FMLPaths.CONFIGDIR.get());
    }

    @Override
    public void clientTick() {
        this.gameBus.post(new TickEvent.ClientTickEvent.Post());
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
    public void afterParticles(Camera camera, DeltaTracker partialTick) {
        // Only this stage is posted; Forge posts the event once per stage each frame, so listeners
        // there check getStage.
        this.gameBus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera, partialTick));
    }

    @Override
    public void renderGui(GuiGraphics graphics) {
        // Only Post is sent here; Forge also sends a Pre event before drawing the GUI.
        this.gameBus.post(new RenderGuiEvent.Post(graphics));
    }

    /** GpuShift registers no config screen with Forge: the mod list has none. */
    @Override
    public Screen configScreen(Screen parent) {
        return null;
    }
}
