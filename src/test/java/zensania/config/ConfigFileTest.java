package zensania.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigFileTest {
    private static final ResourceLocation WINDMILL = ResourceLocation.fromNamespaceAndPath("create_structures_arise", "windmill");

    @BeforeAll
    static void start() {
        StartedMod.start();
    }

    private static Config fileOnDisk() throws IOException {
        return TomlFormat.instance().createParser().parse(Files.readString(ZensaNiaServerConfig.configPath()));
    }

    @Test
    void startRegistersLoadsAndWritesTheWholeCommentedFile() throws IOException {
        String logs = StartedMod.start();
        assertTrue(logs.contains("Registered") && logs.contains("config loaded from") && logs.contains("Validated"), logs);
        assertEquals(ZensaNiaServerConfig.FILE_NAME, ZensaNiaServerConfig.configPath().getFileName().toString());
        assertEquals("config", ZensaNiaServerConfig.configPath().getParent().getFileName().toString());

        String text = Files.readString(ZensaNiaServerConfig.configPath());
        assertTrue(text.contains("#Global switch for all"));
        Config file = fileOnDisk();
        assertEquals(true, file.get("global.enabled"));
        assertEquals(1.0, (Double) file.get("spawn_rates.global_structure_multiplier"));
        assertEquals(false, file.get("debug.log_blocked"));
        assertEquals("minecraft:air", file.get("compatibility.brass_age.replacement_block"));
        assertEquals(32, (Integer) file.get("compatibility.worldgen.check_radius"));
        assertEquals(28, ZensaNiaServerConfig.defaults().size());
        for (ZensaNiaServerConfig.StructureDefaults defaults : ZensaNiaServerConfig.defaults().values()) {
            String section = "structures." + defaults.id().getPath() + ".";
            assertEquals(defaults.spacing(), (Integer) file.get(section + "spacing"));
            assertEquals(defaults.separation(), (Integer) file.get(section + "separation"));
            assertEquals(List.of(), file.get(section + "biome_blacklist"));
        }
        assertEquals(ZensaNiaServerConfig.StructureConfig.fromDefaults(ZensaNiaServerConfig.defaults().get(WINDMILL)), ZensaNiaServerConfig.structure(WINDMILL));
    }
}
