// Stand-in for NeoForge's ConfigTracker (NeoForge is not served by a registry here): it keeps the registered
// configs, loads those of a type from a directory and tells each owning mod on its mod bus.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    public void track(ModConfig config) {
        configs.add(config);
    }

    /**
     * A config that has no full path yet has never been loaded, so it gets Loading; later loads get Reloading.
     */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.type != type) {
                continue;
            }
            Path file = configDir.resolve(config.getFileName());
            config.spec.load(file);
            boolean first = config.fullPath == null;
            config.fullPath = file;
            config.container.getEventBus().post(first ? new ModConfigEvent.Loading(config) : new ModConfigEvent.Reloading(config));
        }
    }
}
