/*
 * Entry point the loader builds with the mod's event bus. Its constructor's one job is to register
 * the server config on that bus, and LOGGER is the shared logger.
 */
package zensania;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import zensania.config.ZensaNiaServerConfig;

@Mod("create_structures_arise")
public final class ZensaNiaMod {
    public static final Logger LOGGER = LoggerFactory.getLogger(ZensaNiaMod.class);

    public ZensaNiaMod(IEventBus modEventBus) {
        ZensaNiaServerConfig.register(modEventBus);
    }
}
