/*
 * Checks the decisions canGenerate makes and the spacing math. canGenerate answers allowed or
 * blocked, with a reason. The tests build a small biome registry whose holders carry chosen tags,
 * reload edited configs, and compare the reason given in the overworld. The spacing tests check
 * how effectiveSpacing and effectiveSeparation scale a structure's spacing and when they fall back
 * to fixed values.
 */
package zensania.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StartedMod.class)
class GenerationTest {
    private static final ResourceLocation WINDMILL = structure("windmill");
    private static final ResourceLocation AIRDROP = structure("createairdrop");
    private static final ResourceLocation CONTAINER = structure("createcontainer");
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");
    private static final TagKey<Biome> IS_HILL = TagKey.create(Registries.BIOME, ResourceLocation.parse("minecraft:is_hill"));
    private static final TagKey<Biome> AVOID = avoidTag("airborne_structure_avoid_biomes");
    private static final TagKey<Biome> AVOID_TECTONIC = avoidTag("airborne_structure_avoid_tectonic_biomes");

    /**
     * Built anew for each test, since JUnit makes a new instance per test method by default.
     * Plains has no tags, hills carries the hill tag and the mod's avoid tag, and the tectonic
     * peaks carry only the tectonic avoid tag.
     */
    private final Registry<Biome> biomes = new Registry<>();
    private final Holder<Biome> plains = biomes.register(ResourceLocation.parse("minecraft:plains"), new Biome());
    private final Holder<Biome> hills = biomes.register(ResourceLocation.parse("minecraft:windswept_hills"), new Biome()).bind(IS_HILL, AVOID);
    private final Holder<Biome> tectonicPeaks = biomes.register(ResourceLocation.parse("tectonic:peaks"), new Biome()).bind(AVOID_TECTONIC);

    private static ResourceLocation structure(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_structures_arise", path);
    }

    private static TagKey<Biome> avoidTag(String path) {
        return TagKey.create(Registries.BIOME, structure(path));
    }

    /**
     * Folds the decision into one string so a single assertEquals checks both the outcome and the
     * reason. The dimension is always the overworld.
     */
    private String reason(ResourceLocation structureId, Holder<Biome> biome, ZensaNiaServerConfig.TerrainSample sample) {
        ZensaNiaServerConfig.BlockDecision decision = ZensaNiaServerConfig.canGenerate(structureId, OVERWORLD, biome, biomes, sample);
        return (decision.allowed() ? "allow: " : "block: ") + decision.reason();
    }

    @Test
    void canGenerateAllowsByDefaultAndAlwaysAllowsStructuresItDoesNotConfigure() {
        assertEquals("allow: config allows generation", reason(WINDMILL, plains, null));
        // Even with generation switched off globally, an id from another namespace is allowed,
        // with its own reason.
        StartedMod.reloadWith("global.enabled", false);
        assertEquals("allow: not configured by Create Structures Arise", reason(ResourceLocation.parse("other:windmill"), plains, null));
    }

    @Test
    void theFirstFailingCheckIsTheReasonInTheCodesOrder() {
        // Each row: the path, a value that fails its check, a value that passes it, and the reason given.
        Object[][] checks = {
                {"global.enabled", false, true, "global generation is disabled"},
                {"global.spawn_multiplier", 0.0, 1.0, "global_spawn_multiplier is 0"},
                {"spawn_rates.global_structure_multiplier", 0.0, 1.0, "global_structure_multiplier is 0"},
                {"structures.windmill.enabled", false, true, "structure is disabled"},
                {"structures.windmill.weight", 0, 1, "structure weight is 0"},
                {"structures.windmill.dimension_whitelist", List.of("minecraft:the_nether"), List.of(), "dimension is not in dimension_whitelist"},
                {"structures.windmill.dimension_blacklist", List.of("minecraft:overworld"), List.of(), "dimension is in dimension_blacklist"},
                {"structures.windmill.biome_whitelist", List.of("minecraft:desert"), List.of(), "biome is not in biome_whitelist"},
                {"structures.windmill.biome_blacklist", List.of("minecraft:plains"), List.of(), "biome is in biome_blacklist"}};
        // First, every check is made to fail at once.
        for (Object[] check : checks) {
            StartedMod.edit(check[0], check[1]);
        }
        // Each pass then reloads, expects the reason of the first row that still fails, and fixes
        // that row, so the next pass reports the row after it. The table's order is therefore the
        // order canGenerate checks in. For example, after the first pass global.enabled is true
        // again and the reason becomes the zero spawn multiplier.
        for (Object[] check : checks) {
            assertTrue(ZensaNiaServerConfig.reloadFromDisk());
            assertEquals("block: " + check[3], reason(WINDMILL, plains, null));
            StartedMod.edit(check[0], check[2]);
        }
    }

    @Test
    void biomeListsMatchIdsAndTagsSkipInvalidEntriesAndTheBlacklistWins() {
        // 'Not A Biome!' can't be a biome id, so it is logged in lowercase and skipped. The tag
        // entry lets hills in through its is_hill tag, while untagged plains is kept out.
        StartedMod.reloadWith("structures.windmill.biome_whitelist", List.of("Not A Biome!", "#minecraft:is_hill"));
        String logs = StartedMod.logsDuring(() -> assertEquals("allow: config allows generation", reason(WINDMILL, hills, null)));
        assertTrue(logs.contains("Ignoring invalid biome config entry 'not a biome!'"), logs);
        assertEquals("block: biome is not in biome_whitelist", reason(WINDMILL, plains, null));

        // 'plains' without a namespace still matches minecraft:plains, and when both lists match,
        // the blacklist decides.
        StartedMod.reloadWith(
                "structures.windmill.biome_whitelist", List.of("minecraft:plains"),
                "structures.windmill.biome_blacklist", List.of("plains"));
        assertEquals("block: biome is in biome_blacklist", reason(WINDMILL, plains, null));
    }

    @Test
    void airborneStructuresAvoidMountainTagsWithTheirTogglesAndSteepTerrain() {
        // The airdrop is barred from hills by the mod's avoid tag and from the tectonic peaks by
        // the tectonic avoid tag.
        assertEquals("block: airborne structure blocked in mountain/extreme terrain biome", reason(AIRDROP, hills, null));
        assertEquals("block: airborne structure blocked in mountain/extreme terrain biome", reason(AIRDROP, tectonicPeaks, null));
        // Only the third sample value changes, from 90 to 88, and that alone decides between
        // blocked and allowed.
        assertEquals("block: airborne structure blocked by steep terrain", reason(AIRDROP, plains, new ZensaNiaServerConfig.TerrainSample(80, 70, 90)));
        assertEquals("allow: config allows generation", reason(AIRDROP, plains, new ZensaNiaServerConfig.TerrainSample(80, 70, 88)));
        // The windmill is not airborne, so neither the tags nor a sample affect it.
        assertEquals("allow: config allows generation", reason(WINDMILL, hills, new ZensaNiaServerConfig.TerrainSample(80, 0, 200)));

        // Each toggle covers only its own tag. Turning off the tectonic one frees the tectonic
        // peaks but not hills, and turning off the mountain one then frees hills as well.
        StartedMod.reloadWith("compatibility.worldgen.blacklist_tectonic_mountain_biomes", false);
        assertEquals("allow: config allows generation", reason(AIRDROP, tectonicPeaks, null));
        assertEquals("block: airborne structure blocked in mountain/extreme terrain biome", reason(AIRDROP, hills, null));

        StartedMod.reloadWith("compatibility.worldgen.avoid_mountain_biomes_for_airborne_structures", false);
        assertEquals("allow: config allows generation", reason(AIRDROP, hills, null));
    }

    @Test
    void spacingIsScaledByTheMultipliersAndWeightAndKeptAboveSeparation() {
        // Spacing is divided by the multiplier: 120 / 2.0 gives 60, while separation stays at 30.
        StartedMod.reloadWith("global.spawn_multiplier", 2.0);
        assertEquals(60, ZensaNiaServerConfig.effectiveSpacing(CONTAINER, 120, 30));
        assertEquals(30, ZensaNiaServerConfig.effectiveSeparation(CONTAINER, 30));

        // Weight divides spacing too: at multiplier 1.0, 120 / 3 gives 40.
        StartedMod.reloadWith("global.spawn_multiplier", 1.0, "structures.createcontainer.weight", 3);
        assertEquals(40, ZensaNiaServerConfig.effectiveSpacing(CONTAINER, 120, 30));

        // 90 / 10.0 would be 9, but spacing must stay above the separation of 30, so it is raised
        // to 31.
        StartedMod.reloadWith("global.spawn_multiplier", 10.0);
        assertEquals(31, ZensaNiaServerConfig.effectiveSpacing(AIRDROP, 90, 30));
    }

    @Test
    void spacingFallsBackForAZeroMultiplierAnInvalidPairAndAnUnconfiguredId() {
        // An id the mod doesn't configure keeps the spacing and separation passed in, 50 and 8,
        // even with the multiplier at 2.0.
        ResourceLocation other = ResourceLocation.parse("other:tower");
        assertEquals(50, ZensaNiaServerConfig.effectiveSpacing(other, 50, 8));
        assertEquals(8, ZensaNiaServerConfig.effectiveSeparation(other, 8));
        StartedMod.reloadWith("global.spawn_multiplier", 2.0);
        assertEquals(50, ZensaNiaServerConfig.effectiveSpacing(other, 50, 8));

        // A configured spacing of 20 is not above the separation of 30, so the pair is ignored and
        // 120 and 30 are returned, whatever is passed in.
        StartedMod.reloadWith("global.spawn_multiplier", 1.0, "structures.createcontainer.spacing", 20);
        assertEquals(120, ZensaNiaServerConfig.effectiveSpacing(CONTAINER, 20, 30));
        assertEquals(30, ZensaNiaServerConfig.effectiveSeparation(CONTAINER, 5));

        // A zero structure multiplier leaves spacing at 120, unscaled.
        StartedMod.reloadWith("spawn_rates.global_structure_multiplier", 0.0);
        assertEquals(120, ZensaNiaServerConfig.effectiveSpacing(CONTAINER, 120, 30));
    }
}
