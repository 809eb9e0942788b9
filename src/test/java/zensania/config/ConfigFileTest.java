/*
 * Checks the server config's round trip through its file. The first start writes a full, commented
 * TOML file of defaults, and edits on disk reach the readers after reloadFromDisk. Out-of-range
 * values are replaced and written back, a broken file leaves the old values in use, and the config
 * screen's save writes clamped values. Every test shares the one started mod through StartedMod,
 * which puts the original file back and reloads after each test, so edits never carry over between
 * tests.
 */
package zensania.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StartedMod.class)
class ConfigFileTest {
    private static final ResourceLocation WINDMILL = ResourceLocation.fromNamespaceAndPath("create_structures_arise", "windmill");
    private static final ResourceLocation DARKCASTLE = ResourceLocation.fromNamespaceAndPath("create_structures_arise", "darkcastle");

    /**
     * Parses the file with night-config directly, not through the mod's readers, so the assertions
     * see exactly what was written to disk.
     */
    private static Config fileOnDisk() throws IOException {
        return TomlFormat.instance().createParser().parse(Files.readString(ZensaNiaServerConfig.configPath()));
    }

    @Test
    void startRegistersLoadsAndWritesTheWholeCommentedFile() throws IOException {
        // start() starts the mod only once and returns the logs captured then, so this holds even
        // when another test class started it first.
        String logs = StartedMod.start();
        assertTrue(logs.contains("Registered") && logs.contains("config loaded from") && logs.contains("Validated"), logs);
        // The file sits in the config folder of the temporary game directory, under the name
        // FILE_NAME.
        assertEquals(ZensaNiaServerConfig.FILE_NAME, ZensaNiaServerConfig.configPath().getFileName().toString());
        assertEquals("config", ZensaNiaServerConfig.configPath().getParent().getFileName().toString());

        String text = Files.readString(ZensaNiaServerConfig.configPath());
        // Checked on the raw text because the parsed Config keeps no comments.
        assertTrue(text.contains("#Global switch for all"));
        Config file = fileOnDisk();
        assertEquals(true, file.get("global.enabled"));
        assertEquals(1.0, (Double) file.get("spawn_rates.global_structure_multiplier"));
        assertEquals(false, file.get("debug.log_blocked"));
        assertEquals("minecraft:air", file.get("compatibility.brass_age.replacement_block"));
        assertEquals(32, (Integer) file.get("compatibility.worldgen.check_radius"));
        // The default table holds 28 structures. The loop expects each one to have its own
        // structures.<path> section with its default spacing and separation and an empty
        // biome_blacklist.
        assertEquals(28, ZensaNiaServerConfig.defaults().size());
        for (ZensaNiaServerConfig.StructureDefaults defaults : ZensaNiaServerConfig.defaults().values()) {
            String section = "structures." + defaults.id().getPath() + ".";
            assertEquals(defaults.spacing(), (Integer) file.get(section + "spacing"));
            assertEquals(defaults.separation(), (Integer) file.get(section + "separation"));
            assertEquals(List.of(), file.get(section + "biome_blacklist"));
        }
        // A freshly written file must read back as exactly the windmill's defaults.
        assertEquals(ZensaNiaServerConfig.StructureConfig.fromDefaults(ZensaNiaServerConfig.defaults().get(WINDMILL)), ZensaNiaServerConfig.structure(WINDMILL));
    }

    @Test
    void editedValuesAreWhatTheReadersReturn() {
        // All edits go into the file together, and one reload reads them all.
        StartedMod.reloadWith(
                "global.enabled", false,
                "global.spawn_multiplier", 2.5,
                "debug.log_blocked", true,
                "debug.log_allowed", true,
                "compatibility.brass_age.remove_brass_age_machines", true,
                "compatibility.brass_age.replacement_block", "minecraft:stone",
                "compatibility.worldgen.avoid_steep_terrain", false,
                "compatibility.worldgen.check_radius", 16,
                "compatibility.worldgen.blacklist_terralith_mountain_biomes", false,
                "structures.windmill.weight", 4,
                "structures.windmill.dimension_whitelist", List.of(" Minecraft:Overworld ", ""),
                "structures.windmill.biome_blacklist", List.of("#Minecraft:Is_Hill"));

        assertFalse(ZensaNiaServerConfig.globalGenerationEnabled());
        assertEquals(2.5, ZensaNiaServerConfig.configuredGlobalSpawnMultiplier());
        assertTrue(ZensaNiaServerConfig.logBlocked());
        assertTrue(ZensaNiaServerConfig.logAllowed());
        assertEquals(new ZensaNiaServerConfig.BrassAgeCompatibilityConfig(true, false, true, "minecraft:stone"), ZensaNiaServerConfig.brassAgeCompatibility());
        // Fields not edited here keep their default values in the record.
        assertEquals(new ZensaNiaServerConfig.WorldgenCompatibilityConfig(true, false, 18, 16, true, false, true), ZensaNiaServerConfig.worldgenCompatibility());
        assertEquals(16, ZensaNiaServerConfig.checkRadius());
        // List entries come back trimmed and lowercased, and the empty one is dropped: '
        // Minecraft:Overworld ' and '' give only minecraft:overworld, and '#Minecraft:Is_Hill'
        // gives '#minecraft:is_hill'. Weight 4 is the edit; 90 and 10 are the windmill's spacing
        // and separation as loaded.
        assertEquals(new ZensaNiaServerConfig.StructureConfig(true, 4, 90, 10, List.of("minecraft:overworld"), List.of(), List.of(), List.of("#minecraft:is_hill")),
                ZensaNiaServerConfig.structure(WINDMILL));
        // The airdrop counts as airborne and the windmill does not.
        assertTrue(ZensaNiaServerConfig.isAirborneStructure(ResourceLocation.fromNamespaceAndPath("create_structures_arise", "createairdrop")));
        assertFalse(ZensaNiaServerConfig.isAirborneStructure(WINDMILL));
        // An id outside the mod's namespace still gets a config: enabled, weight 1, spacing 1,
        // separation 0 and no lists.
        assertEquals(new ZensaNiaServerConfig.StructureConfig(true, 1, 1, 0, List.of(), List.of(), List.of(), List.of()),
                ZensaNiaServerConfig.structure(ResourceLocation.fromNamespaceAndPath("other_mod", "windmill")));
    }

    @Test
    void invalidValuesAreCorrectedOnLoadAndABadSpacingPairFallsBackToTheDefaults() throws IOException {
        // Each value breaks a rule: a negative weight, a zero radius, an empty block id, and a
        // darkcastle spacing of 50, which is not above its separation of 70.
        StartedMod.edit(
                "structures.windmill.weight", -3,
                "compatibility.worldgen.check_radius", 0,
                "compatibility.brass_age.replacement_block", "",
                "structures.darkcastle.spacing", 50);
        String logs = StartedMod.logsDuring(() -> assertTrue(ZensaNiaServerConfig.reloadFromDisk()));

        // The first three are replaced by their defaults on load (weight -3 becomes 1, radius 0
        // becomes 32, '' becomes minecraft:air), and the next lines check that the corrections
        // were saved to the file.
        assertEquals(1, ZensaNiaServerConfig.structure(WINDMILL).weight());
        assertEquals(32, ZensaNiaServerConfig.checkRadius());
        assertEquals("minecraft:air", ZensaNiaServerConfig.brassAgeCompatibility().replacementBlock());
        Config file = fileOnDisk();
        assertEquals(1, (Integer) file.get("structures.windmill.weight"));
        assertEquals(32, (Integer) file.get("compatibility.worldgen.check_radius"));

        // The spacing pair is judged as a whole: 50 with 70 is logged, and both values fall back
        // to the defaults 100 and 70.
        assertTrue(logs.contains("Invalid spacing/separation for create_structures_arise:darkcastle"), logs);
        ZensaNiaServerConfig.StructureConfig darkcastle = ZensaNiaServerConfig.structure(DARKCASTLE);
        assertEquals(100, darkcastle.spacing());
        assertEquals(70, darkcastle.separation());
    }

    @Test
    void reloadFromDiskReadsTheEditedFile() {
        StartedMod.edit("structures.windmill.weight", 7);
        String logs = StartedMod.logsDuring(() -> assertTrue(ZensaNiaServerConfig.reloadFromDisk()));

        // A reload logs "reloaded", not the first load's "loaded", and validates again.
        assertTrue(logs.contains("config reloaded from") && logs.contains("Validated"), logs);
        assertEquals(7, ZensaNiaServerConfig.structure(WINDMILL).weight());
    }

    @Test
    void aFileThatIsNotValidTomlFailsTheReloadAndKeepsTheLoadedValues() throws IOException {
        StartedMod.reloadWith("global.spawn_multiplier", 3.0);
        // An unclosed table header followed by a key with no value is not valid TOML, so the
        // reload must fail.
        Files.writeString(ZensaNiaServerConfig.configPath(), "[global\nenabled = ");

        String logs = StartedMod.logsDuring(() -> assertFalse(ZensaNiaServerConfig.reloadFromDisk()));

        assertTrue(logs.contains("Failed to reload"), logs);
        // The 3.0 loaded before the broken write is still what the reader returns.
        assertEquals(3.0, ZensaNiaServerConfig.configuredGlobalSpawnMultiplier());
    }

    @Test
    void saveFromConfigScreenWritesTheScreenValues() throws IOException {
        // Screen values are clamped rather than reset. The multiplier 2000.0 becomes 1000.0 and
        // the windmill's weight -4 becomes 0, whereas load resets a bad weight in the file to its
        // default of 1. Structures missing from the maps keep their values, so darkcastle stays
        // enabled and honey_pit keeps weight 1.
        assertTrue(ZensaNiaServerConfig.saveFromConfigScreen(false, 2000.0, Map.of(WINDMILL, false), Map.of(WINDMILL, -4, DARKCASTLE, 3)));

        Config file = fileOnDisk();
        assertEquals(false, file.get("global.enabled"));
        assertEquals(1000.0, (Double) file.get("global.spawn_multiplier"));
        assertEquals(false, file.get("structures.windmill.enabled"));
        assertEquals(0, (Integer) file.get("structures.windmill.weight"));
        assertEquals(3, (Integer) file.get("structures.darkcastle.weight"));
        assertEquals(true, file.get("structures.darkcastle.enabled"));
        assertEquals(1, (Integer) file.get("structures.honey_pit.weight"));
        // The save also updates the values in memory, with no reload.
        assertFalse(ZensaNiaServerConfig.globalGenerationEnabled());
        assertEquals(1000.0, ZensaNiaServerConfig.configuredGlobalSpawnMultiplier());
        assertEquals(0, ZensaNiaServerConfig.structure(WINDMILL).weight());
        assertEquals(3, ZensaNiaServerConfig.structure(DARKCASTLE).weight());
    }
}
