// Stands in for the game's loader (Minecraft with NeoForge is not served by a registry here): it does the
// host's part of starting the mod on a game directory, and no more.
package host;

import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import zensania.ZensaNiaMod;

public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) {
        start(Path.of(args[0]));
    }

    public static void start(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        IEventBus modEventBus = BusBuilder.builder().build();
        String modId = ZensaNiaMod.class.getAnnotation(Mod.class).value();
        ModLoadingContext.get().setActiveContainer(new ModContainer(modId, modEventBus));
        new ZensaNiaMod(modEventBus);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
    }
}
