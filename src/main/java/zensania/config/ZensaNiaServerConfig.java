/*
 * Defines, loads and reads the mod's COMMON gameplay config, which decides whether and how densely
 * each of its structures may generate, plus a few compatibility switches. The static block runs
 * the Values constructor, which declares every TOML entry and fills a per-structure map of live
 * value handles; only then is the spec built. register attaches the spec and its load and reload
 * listeners; reloadFromDisk and saveFromConfigScreen are the other ways values change, and each of
 * these paths ends in validateLiveConfig. Callers then use structure, effectiveSpacing,
 * effectiveSeparation and canGenerate, which read values through logging helpers. Those methods
 * share resolveStructure, which falls back to defaults whenever spacing is not above separation.
 */
package zensania.config;

import zensania.ZensaNiaMod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ZensaNiaServerConfig {
    /**
     * The same name is used to register the spec, to resolve configPath and, in isOurConfig, to
     * pick this config's load and reload events out of all others, so renaming it changes all
     * three.
     */
    public static final String FILE_NAME = "create_structures_arise-server.toml";
    /**
     * Assigned last in the static block, after every entry has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Java runs static initializers in textual order, and the Values constructor iterates this
     * map, so it must stay declared above the static block or it would still be null there.
     */
    private static final Map<ResourceLocation, StructureDefaults> DEFAULTS = createDefaults();
    /**
     * The structures in this set get the extra mountain-biome and steep-terrain checks in
     * canGenerate; each of them also has an entry in DEFAULTS, so it is configured.
     */
    private static final Set<ResourceLocation> AIRBORNE_STRUCTURES = Set.of(
            id("createairdrop"),
            id("createminiskyvillage"),
            id("pillagersteampunkairship")
    );
    /**
     * Biome tags in the mod's own namespace. isBlockedAirborneBiome always checks this first tag,
     * and each of the other three only when its matching blacklist toggle is on.
     */
    private static final TagKey<Biome> AIRBORNE_MOUNTAIN_BIOMES = biomeTag("airborne_structure_avoid_biomes");
    private static final TagKey<Biome> AIRBORNE_TECTONIC_MOUNTAIN_BIOMES = biomeTag("airborne_structure_avoid_tectonic_biomes");
    private static final TagKey<Biome> AIRBORNE_TERRALITH_MOUNTAIN_BIOMES = biomeTag("airborne_structure_avoid_terralith_biomes");
    private static final TagKey<Biome> AIRBORNE_BIOMES_O_PLENTY_MOUNTAIN_BIOMES = biomeTag("airborne_structure_avoid_biomes_o_plenty_biomes");

    /**
     * Handles for every non-structure entry; resolved values are read from them on each call,
     * never cached.
     */
    private static final Values VALUES;
    /**
     * Keyed by structure id in the insertion order of DEFAULTS and wrapped read-only; it holds
     * exactly the ids in DEFAULTS.
     */
    private static final Map<ResourceLocation, StructureValues> STRUCTURE_VALUES;

    static {
        // Every define call inside the Values constructor must reach this builder before build()
        // is called, which is why SPEC is assigned after VALUES.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        Map<ResourceLocation, StructureValues> structures = new LinkedHashMap<>();
        VALUES = new Values(builder, structures);
        STRUCTURE_VALUES = Collections.unmodifiableMap(structures);
        SPEC = builder.build();
    }

    private ZensaNiaServerConfig() {
    }

    /**
     * Registers the spec as a COMMON config under FILE_NAME on the currently active mod container
     * and subscribes both config event handlers on the mod bus.
     */
    public static void register(IEventBus modEventBus) {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, SPEC, FILE_NAME);
        modEventBus.addListener(ZensaNiaServerConfig::onConfigLoading);
        modEventBus.addListener(ZensaNiaServerConfig::onConfigReloading);
        ZensaNiaMod.LOGGER.info("Registered Create Structures Arise gameplay config at {}",
                configPath().toAbsolutePath().normalize());
    }

    /**
     * Resolves FILE_NAME against the FML config directory; handleForgeConfigEvent falls back to it
     * when an event carries no path.
     */
    public static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * Asks the config tracker to load every COMMON config in the directory that holds this file,
     * then runs validation. Any exception is logged and reported as false rather than thrown, so a
     * caller such as a command can report the failure.
     */
    public static boolean reloadFromDisk() {
        try {
            Path path = configPath();
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, path.getParent());
            validateLiveConfig("command reload", path);
            return true;
        } catch (Exception exception) {
            ZensaNiaMod.LOGGER.error("Failed to reload Create Structures Arise config from {}",
                    configPath().toAbsolutePath().normalize(), exception);
            return false;
        }
    }

    /**
     * The map is unmodifiable, so callers can read default weights and spacings but cannot change
     * them.
     */
    public static Map<ResourceLocation, StructureDefaults> defaults() {
        return DEFAULTS;
    }

    /**
     * Reads the same entry as the private globalEnabled, for callers outside this class.
     */
    public static boolean globalGenerationEnabled() {
        return readBoolean("global.enabled", VALUES.globalEnabled);
    }

    public static double configuredGlobalSpawnMultiplier() {
        return readDouble("global.spawn_multiplier", VALUES.globalSpawnMultiplier);
    }

    /**
     * Writes the screen's values into the live handles, saves the spec to disk and validates.
     * Spacing, separation and the list entries are never touched here. A structure id missing from
     * either map keeps its current value, and ids in the maps that are not configured are ignored.
     */
    public static boolean saveFromConfigScreen(boolean globalEnabled, double globalSpawnMultiplier, Map<ResourceLocation, Boolean> enabledValues, Map<ResourceLocation, Integer> weightValues) {
        try {
            VALUES.globalEnabled.set(globalEnabled);
            // Clamped to the 0 to 1000 range declared for the entry; for example, 1500 becomes
            // 1000 and -2 becomes 0.
            VALUES.globalSpawnMultiplier.set(Math.max(0.0, Math.min(1000.0, globalSpawnMultiplier)));

            for (Map.Entry<ResourceLocation, StructureValues> entry : STRUCTURE_VALUES.entrySet()) {
                ResourceLocation structureId = entry.getKey();
                StructureValues values = entry.getValue();
                values.enabled().set(enabledValues.getOrDefault(structureId, values.enabled().get()));
                // A negative weight is stored as 0, which canGenerate treats as blocked.
                values.weight().set(Math.max(0, weightValues.getOrDefault(structureId, values.weight().get())));
            }

            // Saved before validation, so an invalid spacing/separation pair still reaches disk
            // and is only reported as a warning.
            SPEC.save();
            validateLiveConfig("in-game config screen", configPath());
            ZensaNiaMod.LOGGER.info("Saved Create Structures Arise gameplay config from the in-game config screen.");
            return true;
        } catch (Exception exception) {
            ZensaNiaMod.LOGGER.error("Failed to save Create Structures Arise config from the in-game config screen.", exception);
            return false;
        }
    }

    public static boolean isAirborneStructure(ResourceLocation structureId) {
        return AIRBORNE_STRUCTURES.contains(structureId);
    }

    /**
     * Since STRUCTURE_VALUES holds exactly the ids in DEFAULTS, an id missing there is missing
     * here too, so this branch yields the null-default config: enabled, weight 1, spacing 1,
     * separation 0, empty lists.
     */
    public static StructureConfig structure(ResourceLocation structureId) {
        StructureValues values = STRUCTURE_VALUES.get(structureId);
        if (values == null) {
            return StructureConfig.fromDefaults(DEFAULTS.get(structureId));
        }

        // The fallback spacing and separation only matter when defaults are null, which never
        // happens for map entries. The four lists come back trimmed, lowercased and without blank
        // entries.
        ResolvedStructureConfig resolved = resolveStructure(structureId, values, values.defaults().spacing(), values.defaults().separation());
        return new StructureConfig(
                readBoolean(path(structureId, "enabled"), values.enabled()),
                resolved.weight(),
                resolved.spacing(),
                resolved.separation(),
                readStringList(path(structureId, "dimension_whitelist"), values.dimensionWhitelist()),
                readStringList(path(structureId, "dimension_blacklist"), values.dimensionBlacklist()),
                readStringList(path(structureId, "biome_whitelist"), values.biomeWhitelist()),
                readStringList(path(structureId, "biome_blacklist"), values.biomeBlacklist())
        );
    }

    /**
     * Divides the resolved spacing by the product of both global multipliers and the weight, with
     * the weight raised to at least 1. For example, spacing 120, separation 15, spawn multiplier
     * 2.0, structure multiplier 1.0 and weight 1 give round(120 / 2) = 60, and max(16, 60) = 60.
     * Unconfigured ids return fallbackSpacing unchanged.
     */
    public static int effectiveSpacing(ResourceLocation structureId, int fallbackSpacing, int fallbackSeparation) {
        StructureValues values = STRUCTURE_VALUES.get(structureId);
        if (values == null) {
            return fallbackSpacing;
        }

        ResolvedStructureConfig config = resolveStructure(structureId, values, fallbackSpacing, fallbackSeparation);
        double multiplier = globalSpawnMultiplier() * globalStructureMultiplier() * Math.max(1, config.weight());
        // With weight at least 1 and both multipliers at 0 or more, this branch is taken only when
        // a global multiplier is 0; the division is skipped and the unscaled spacing is returned,
        // while canGenerate blocks that case anyway.
        if (multiplier <= 0.0) {
            return Math.max(config.separation() + 1, config.spacing());
        }

        // A large multiplier can make this round to 0, such as spacing 90 with weight 1000. The
        // next line then raises it to at least 1 and to separation + 1, so spacing always stays
        // above separation; with multiplier 10, spacing 120 gives 12, which becomes 16 when
        // separation is 15.
        int scaled = (int) Math.round(config.spacing() / multiplier);
        return Math.max(config.separation() + 1, Math.max(1, scaled));
    }

    /**
     * Separation is never scaled by the multipliers; it only reverts to its default when the
     * stored pair is invalid. fallbackSeparation is returned unchanged for unconfigured ids.
     */
    public static int effectiveSeparation(ResourceLocation structureId, int fallbackSeparation) {
        StructureValues values = STRUCTURE_VALUES.get(structureId);
        if (values == null) {
            return fallbackSeparation;
        }

        return resolveStructure(structureId, values, values.defaults().spacing(), fallbackSeparation).separation();
    }

    /**
     * Unconfigured structures are always allowed. For the others, the checks run in a fixed order
     * and the first failing one returns a block decision whose reason is meant for the debug logs.
     * structure() is read before the global checks, so every call logs reads of all per-structure
     * values.
     */
    public static BlockDecision canGenerate(ResourceLocation structureId, ResourceLocation dimensionId, Holder<Biome> biome, Registry<Biome> biomeRegistry, TerrainSample terrainSample) {
        StructureValues values = STRUCTURE_VALUES.get(structureId);
        if (values == null) {
            return BlockDecision.allow("not configured by Create Structures Arise");
        }

        StructureConfig config = structure(structureId);
        if (!globalEnabled()) {
            return BlockDecision.block("global generation is disabled");
        }
        if (globalSpawnMultiplier() <= 0.0) {
            return BlockDecision.block("global_spawn_multiplier is 0");
        }
        if (globalStructureMultiplier() <= 0.0) {
            return BlockDecision.block("global_structure_multiplier is 0");
        }
        if (!config.enabled()) {
            return BlockDecision.block("structure is disabled");
        }
        if (config.weight() == 0) {
            return BlockDecision.block("structure weight is 0");
        }
        // Dimensions compare by the id's string form against entries that were trimmed and
        // lowercased. The blacklist is checked after the whitelist, so an id listed in both is
        // blocked.
        if (!config.dimensionWhitelist().isEmpty() && !config.dimensionWhitelist().contains(dimensionId.toString())) {
            return BlockDecision.block("dimension is not in dimension_whitelist");
        }
        if (config.dimensionBlacklist().contains(dimensionId.toString())) {
            return BlockDecision.block("dimension is in dimension_blacklist");
        }
        // An empty whitelist imposes no restriction; an empty blacklist never matches because
        // matchesBiomeList returns false for no entries.
        if (!config.biomeWhitelist().isEmpty() && !matchesBiomeList(config.biomeWhitelist(), biome, biomeRegistry)) {
            return BlockDecision.block("biome is not in biome_whitelist");
        }
        if (matchesBiomeList(config.biomeBlacklist(), biome, biomeRegistry)) {
            return BlockDecision.block("biome is in biome_blacklist");
        }
        // Applies only to airborne structures. The steep-terrain test is skipped when no sample is
        // given and blocks only when the difference is strictly greater than the limit: with the
        // default 18, min 60 and max 78 pass, while max 79 is blocked.
        if (AIRBORNE_STRUCTURES.contains(structureId)) {
            WorldgenCompatibilityConfig compatibility = worldgenCompatibility();
            if (compatibility.avoidMountainBiomesForAirborneStructures() && isBlockedAirborneBiome(biome, compatibility)) {
                return BlockDecision.block("airborne structure blocked in mountain/extreme terrain biome");
            }
            if (compatibility.avoidSteepTerrain() && terrainSample != null
                    && terrainSample.heightDifference() > compatibility.maxAllowedHeightDifference()) {
                return BlockDecision.block("airborne structure blocked by steep terrain");
            }
        }
        return BlockDecision.allow("config allows generation");
    }

    public static boolean logBlocked() {
        return readBoolean("debug.log_blocked", VALUES.logBlocked);
    }

    public static boolean logAllowed() {
        return readBoolean("debug.log_allowed", VALUES.logAllowed);
    }

    /**
     * Builds a fresh snapshot from the live values on each call, so later reloads are not
     * reflected in a record that was already returned.
     */
    public static BrassAgeCompatibilityConfig brassAgeCompatibility() {
        return new BrassAgeCompatibilityConfig(
                readBoolean("compatibility.brass_age.remove_brass_age_machines", VALUES.removeBrassAgeMachines),
                readBoolean("compatibility.brass_age.remove_brass_age_decorations", VALUES.removeBrassAgeDecorations),
                readBoolean("compatibility.brass_age.replace_missing_brass_age_blocks", VALUES.replaceMissingBrassAgeBlocks),
                readString("compatibility.brass_age.replacement_block", VALUES.replacementBlock)
        );
    }

    /**
     * Reads and logs all seven worldgen values on each call; canGenerate calls it once per
     * airborne check.
     */
    public static WorldgenCompatibilityConfig worldgenCompatibility() {
        return new WorldgenCompatibilityConfig(
                readBoolean("compatibility.worldgen.avoid_mountain_biomes_for_airborne_structures", VALUES.avoidMountainBiomesForAirborneStructures),
                readBoolean("compatibility.worldgen.avoid_steep_terrain", VALUES.avoidSteepTerrain),
                readInt("compatibility.worldgen.max_allowed_height_difference", VALUES.maxAllowedHeightDifference),
                readInt("compatibility.worldgen.check_radius", VALUES.checkRadius),
                readBoolean("compatibility.worldgen.blacklist_tectonic_mountain_biomes", VALUES.blacklistTectonicMountainBiomes),
                readBoolean("compatibility.worldgen.blacklist_terralith_mountain_biomes", VALUES.blacklistTerralithMountainBiomes),
                readBoolean("compatibility.worldgen.blacklist_biomes_o_plenty_mountain_biomes", VALUES.blacklistBiomesOPlentyMountainBiomes)
        );
    }

    /**
     * Reads only the radius, for callers that need nothing else from the worldgen section.
     */
    public static int checkRadius() {
        return readInt("compatibility.worldgen.check_radius", VALUES.checkRadius);
    }

    private static void onConfigLoading(ModConfigEvent.Loading event) {
        handleForgeConfigEvent("loaded", event.getConfig());
    }

    private static void onConfigReloading(ModConfigEvent.Reloading event) {
        handleForgeConfigEvent("reloaded", event.getConfig());
    }

    /**
     * Load and reload events fire for every mod's configs, so anything that is not this file is
     * ignored. Validation then runs against the event's path, or against configPath when the event
     * has none.
     */
    private static void handleForgeConfigEvent(String action, ModConfig config) {
        if (!isOurConfig(config)) {
            return;
        }

        Path fullPath = config.getFullPath();
        ZensaNiaMod.LOGGER.info(
                "Create Structures Arise config {} from {}. This NeoForge COMMON config is the active gameplay config on dedicated servers.",
                action,
                fullPath != null ? fullPath.toAbsolutePath().normalize() : configPath().toAbsolutePath().normalize()
        );
        validateLiveConfig("Forge " + action, fullPath != null ? fullPath : configPath());
    }

    /**
     * Both the mod id and the file name must match.
     */
    private static boolean isOurConfig(ModConfig config) {
        return "create_structures_arise".equals(config.getModId())
                && FILE_NAME.equals(config.getFileName());
    }

    private static boolean globalEnabled() {
        return readBoolean("global.enabled", VALUES.globalEnabled);
    }

    private static double globalSpawnMultiplier() {
        return readDouble("global.spawn_multiplier", VALUES.globalSpawnMultiplier);
    }

    private static double globalStructureMultiplier() {
        return readDouble("spawn_rates.global_structure_multiplier", VALUES.globalStructureMultiplier);
    }

    /**
     * The spec ranges let spacing (1 or more) and separation (0 or more) be set independently, so
     * spacing <= separation can be stored. In that case both fall back to the defaults, or to the
     * given fallbacks when defaults are null, and a warning is logged; the stored values stay as
     * they are. For example, windmill with spacing 10 and separation 10 resolves to 90 / 10, and
     * the warning repeats on every read until the file changes.
     */
    private static ResolvedStructureConfig resolveStructure(ResourceLocation structureId, StructureValues values, int fallbackSpacing, int fallbackSeparation) {
        int weight = readInt(path(structureId, "weight"), values.weight());
        int spacing = readInt(path(structureId, "spacing"), values.spacing());
        int separation = readInt(path(structureId, "separation"), values.separation());
        if (spacing <= separation) {
            StructureDefaults defaults = values.defaults();
            int defaultSpacing = defaults != null ? defaults.spacing() : fallbackSpacing;
            int defaultSeparation = defaults != null ? defaults.separation() : fallbackSeparation;
            ZensaNiaMod.LOGGER.warn(
                    "Invalid spacing/separation for {} in live config: spacing={} separation={}. Using defaults {} / {} until the config is fixed.",
                    structureId,
                    spacing,
                    separation,
                    defaultSpacing,
                    defaultSeparation
            );
            spacing = defaultSpacing;
            separation = defaultSeparation;
        }
        return new ResolvedStructureConfig(weight, spacing, separation);
    }

    /**
     * Resolves every structure only for the warnings resolveStructure logs; results are discarded
     * and invalid pairs never cause an exception.
     */
    private static void validateLiveConfig(String source, Path path) {
        for (Map.Entry<ResourceLocation, StructureValues> entry : STRUCTURE_VALUES.entrySet()) {
            resolveStructure(entry.getKey(), entry.getValue(), entry.getValue().defaults().spacing(), entry.getValue().defaults().separation());
        }
        ZensaNiaMod.LOGGER.info(
                "Validated Create Structures Arise config from {} at {}",
                source,
                path.toAbsolutePath().normalize()
        );
    }

    /**
     * The caller has already checked the avoid-mountain toggle; the base tag always applies, and
     * each extra tag set applies only when its own toggle is on.
     */
    private static boolean isBlockedAirborneBiome(Holder<Biome> biome, WorldgenCompatibilityConfig compatibility) {
        return biome.is(AIRBORNE_MOUNTAIN_BIOMES)
                || (compatibility.blacklistTectonicMountainBiomes() && biome.is(AIRBORNE_TECTONIC_MOUNTAIN_BIOMES))
                || (compatibility.blacklistTerralithMountainBiomes() && biome.is(AIRBORNE_TERRALITH_MOUNTAIN_BIOMES))
                || (compatibility.blacklistBiomesOPlentyMountainBiomes() && biome.is(AIRBORNE_BIOMES_O_PLENTY_MOUNTAIN_BIOMES));
    }

    /**
     * An entry starting with '#' is parsed as a biome tag id and tested with Holder.is; any other
     * entry must equal the biome's registry key exactly. Blank entries are skipped. A parse or
     * lookup exception logs a warning and moves on to the next entry, so one bad entry does not
     * stop the others from matching.
     */
    private static boolean matchesBiomeList(List<String> entries, Holder<Biome> biome, Registry<Biome> biomeRegistry) {
        for (String entry : entries) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) {
                continue;
            }

            try {
                if (trimmed.startsWith("#")) {
                    ResourceLocation tagId = ResourceLocation.parse(trimmed.substring(1));
                    if (biome.is(TagKey.create(Registries.BIOME, tagId))) {
                        return true;
                    }
                } else {
                    ResourceLocation biomeId = ResourceLocation.parse(trimmed);
                    if (biomeRegistry.getKey(biome.value()).equals(biomeId)) {
                        return true;
                    }
                }
            } catch (Exception exception) {
                ZensaNiaMod.LOGGER.warn("Ignoring invalid biome config entry '{}'", trimmed);
            }
        }
        return false;
    }

    /**
     * All reads go through these helpers so that debug logging shows each lookup under its TOML
     * path; the path string is used only for the log and must be kept in step with the keys
     * declared in Values by hand.
     */
    private static boolean readBoolean(String path, ModConfigSpec.BooleanValue value) {
        boolean result = value.get();
        logRead(path, result);
        return result;
    }

    private static int readInt(String path, ModConfigSpec.IntValue value) {
        int result = value.get();
        logRead(path, result);
        return result;
    }

    private static double readDouble(String path, ModConfigSpec.DoubleValue value) {
        double result = value.get();
        logRead(path, result);
        return result;
    }

    private static String readString(String path, ModConfigSpec.ConfigValue<String> value) {
        String result = value.get();
        logRead(path, result);
        return result;
    }

    /**
     * Drops null and blank entries, trims the rest and lowercases them with Locale.ROOT so the
     * result does not depend on the system locale; for example, "  Minecraft:Plains " becomes
     * "minecraft:plains". The returned list is immutable.
     */
    private static List<String> readStringList(String path, ModConfigSpec.ConfigValue<List<? extends String>> value) {
        List<? extends String> raw = value.get();
        logRead(path, raw);

        List<String> result = new ArrayList<>();
        for (String entry : raw) {
            if (entry == null || entry.trim().isEmpty()) {
                continue;
            }
            result.add(entry.trim().toLowerCase(Locale.ROOT));
        }
        return List.copyOf(result);
    }

    private static void logRead(String path, Object value) {
        ZensaNiaMod.LOGGER.debug("CSA config read: {} = {}", path, value);
    }

    /**
     * Uses only the path part of the id, matching the per-structure section pushed in Values; for
     * example, windmill and weight give structures.windmill.weight.
     */
    private static String path(ResourceLocation structureId, String key) {
        return "structures." + structureId.getPath() + "." + key;
    }

    /**
     * Insertion order sets both the order of structure sections in the TOML and the iteration
     * order of STRUCTURE_VALUES. Each entry has spacing greater than separation, so the fallback
     * pair chosen in resolveStructure is always valid.
     */
    private static Map<ResourceLocation, StructureDefaults> createDefaults() {
        Map<ResourceLocation, StructureDefaults> defaults = new LinkedHashMap<>();

        add(defaults, "chocolate_pit", 1, 130, 10);
        add(defaults, "create_bastion", 1, 100, 10);
        add(defaults, "create_copper_statue", 1, 90, 15);
        add(defaults, "create_dungeon_base", 1, 200, 4);
        add(defaults, "create_ruined_castle", 1, 90, 15);
        add(defaults, "createairdrop", 1, 90, 30);
        add(defaults, "createcontainer", 1, 120, 30);
        add(defaults, "createcushercrane", 1, 120, 15);
        add(defaults, "createdesertwell", 1, 120, 2);
        add(defaults, "createfluidtank", 1, 90, 30);
        add(defaults, "createhouse", 1, 120, 70);
        add(defaults, "createlittleman", 1, 120, 15);
        add(defaults, "createlosttrainstation", 1, 90, 30);
        add(defaults, "createminiskyvillage", 1, 120, 22);
        add(defaults, "createmonsterroom", 1, 90, 2);
        add(defaults, "createoldruine", 1, 90, 15);
        add(defaults, "createpickaxestatue", 1, 90, 15);
        add(defaults, "createwitchhut", 1, 120, 2);
        add(defaults, "crimsite_tower", 1, 150, 2);
        add(defaults, "darkcastle", 1, 100, 70);
        add(defaults, "deadlordshouse", 1, 50, 15);
        add(defaults, "honey_pit", 1, 130, 10);
        add(defaults, "minetrain", 1, 100, 20);
        add(defaults, "obsidiantemple", 1, 60, 15);
        add(defaults, "pillager_boat", 1, 150, 70);
        add(defaults, "pillagersteampunkairship", 1, 150, 50);
        add(defaults, "towerofochrum", 1, 180, 10);
        add(defaults, "windmill", 1, 90, 10);

        return Collections.unmodifiableMap(defaults);
    }

    /**
     * Map.put replaces an earlier entry with the same id, so a repeated name would keep only its
     * last values.
     */
    private static void add(Map<ResourceLocation, StructureDefaults> defaults, String id, int weight, int spacing, int separation) {
        ResourceLocation structureId = id(id);
        defaults.put(structureId, new StructureDefaults(structureId, weight, spacing, separation));
    }

    /**
     * Every structure id lives in the create_structures_arise namespace, which is also the mod id
     * that isOurConfig checks.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_structures_arise", path);
    }

    private static TagKey<Biome> biomeTag(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("create_structures_arise", path));
    }

    /**
     * Declares every entry of the spec in one constructor; all entries are defined here and
     * nowhere else, so new settings belong here too.
     */
    private static final class Values {
        private final ModConfigSpec.BooleanValue globalEnabled;
        private final ModConfigSpec.DoubleValue globalSpawnMultiplier;
        private final ModConfigSpec.DoubleValue globalStructureMultiplier;
        private final ModConfigSpec.BooleanValue logBlocked;
        private final ModConfigSpec.BooleanValue logAllowed;
        private final ModConfigSpec.BooleanValue removeBrassAgeMachines;
        private final ModConfigSpec.BooleanValue removeBrassAgeDecorations;
        private final ModConfigSpec.BooleanValue replaceMissingBrassAgeBlocks;
        private final ModConfigSpec.ConfigValue<String> replacementBlock;
        private final ModConfigSpec.BooleanValue avoidMountainBiomesForAirborneStructures;
        private final ModConfigSpec.BooleanValue avoidSteepTerrain;
        private final ModConfigSpec.IntValue maxAllowedHeightDifference;
        private final ModConfigSpec.IntValue checkRadius;
        private final ModConfigSpec.BooleanValue blacklistTectonicMountainBiomes;
        private final ModConfigSpec.BooleanValue blacklistTerralithMountainBiomes;
        private final ModConfigSpec.BooleanValue blacklistBiomesOPlentyMountainBiomes;

        private Values(ModConfigSpec.Builder builder, Map<ResourceLocation, StructureValues> structures) {
            // Each push needs a matching pop; a two-element push needs pop(2), or every later
            // section would end up nested inside the wrong table.
            builder.push("global");
            this.globalEnabled = builder
                    .comment("Global switch for all Create Structures Arise structures. Set to false to prevent every structure from generating. Live reload affects newly generated chunks only.")
                    .define("enabled", true);
            this.globalSpawnMultiplier = builder
                    .comment("Global spawn density multiplier. 1.0 keeps original spacing, values above 1.0 spawn more often, values below 1.0 spawn less often, and 0 blocks generation. Live reload affects newly generated chunks only.")
                    .defineInRange("spawn_multiplier", 1.0D, 0.0D, 1000.0D);
            builder.pop();

            builder.push("spawn_rates");
            this.globalStructureMultiplier = builder
                    .comment("Additional global multiplier for all Create Structures Arise structure spawn rates. 1.0 preserves current behavior, lower values make structures less frequent, and 0 blocks generation. Live reload affects newly generated chunks only.")
                    .defineInRange("global_structure_multiplier", 1.0D, 0.0D, 1000.0D);
            builder.pop();

            builder.push("debug");
            this.logBlocked = builder
                    .comment("When true, logs whenever a Create Structures Arise structure is blocked by this config.")
                    .define("log_blocked", false);
            this.logAllowed = builder
                    .comment("When true, logs whenever a Create Structures Arise structure is allowed by this config.")
                    .define("log_allowed", false);
            builder.pop();

            builder.push(List.of("compatibility", "brass_age"));
            this.removeBrassAgeMachines = builder
                    .comment("When true and Brass Age is loaded, Brass Age machine blocks and block entities in Create Structures Arise structures are replaced during placement.")
                    .define("remove_brass_age_machines", false);
            this.removeBrassAgeDecorations = builder
                    .comment("When true and Brass Age is loaded, decorative Brass Age blocks in Create Structures Arise structures are replaced during placement.")
                    .define("remove_brass_age_decorations", false);
            this.replaceMissingBrassAgeBlocks = builder
                    .comment("When true, missing or disabled Brass Age blocks are replaced with replacement_block instead of being kept when possible.")
                    .define("replace_missing_brass_age_blocks", true);
            this.replacementBlock = builder
                    .comment("Block ID used when Brass Age components are removed from structures.")
                    .define("replacement_block", "minecraft:air", value -> value instanceof String string && !string.trim().isEmpty());
            builder.pop(2);

            builder.push(List.of("compatibility", "worldgen"));
            this.avoidMountainBiomesForAirborneStructures = builder
                    .comment("When true, airborne structures avoid known mountain, hill, peak, cliff, skyland, and extreme-terrain biome tags. Live reload affects newly generated chunks only.")
                    .define("avoid_mountain_biomes_for_airborne_structures", true);
            this.avoidSteepTerrain = builder
                    .comment("When true, airborne structures sample nearby terrain and refuse generation when the area is too steep. Live reload affects newly generated chunks only.")
                    .define("avoid_steep_terrain", true);
            this.maxAllowedHeightDifference = builder
                    .comment("Maximum allowed difference between sampled minimum and maximum terrain height for airborne structures. Live reload affects newly generated chunks only.")
                    .defineInRange("max_allowed_height_difference", 18, 1, 512);
            this.checkRadius = builder
                    .comment("Block radius used for airborne steep-terrain sampling. North, south, east, west, and corner points are checked. Live reload affects newly generated chunks only.")
                    .defineInRange("check_radius", 32, 1, 512);
            this.blacklistTectonicMountainBiomes = builder
                    .comment("When true, airborne structures avoid Tectonic mountain/extreme-terrain compatibility biome tags when present. Live reload affects newly generated chunks only.")
                    .define("blacklist_tectonic_mountain_biomes", true);
            this.blacklistTerralithMountainBiomes = builder
                    .comment("When true, airborne structures avoid Terralith mountain, cliff, peak, skyland, and extreme-terrain compatibility biome tags when present. Live reload affects newly generated chunks only.")
                    .define("blacklist_terralith_mountain_biomes", true);
            this.blacklistBiomesOPlentyMountainBiomes = builder
                    .comment("When true, airborne structures avoid Biomes O' Plenty mountain, highland, cliff, and crag compatibility biome tags when present. Live reload affects newly generated chunks only.")
                    .define("blacklist_biomes_o_plenty_mountain_biomes", true);
            builder.pop(2);

            // One subtable per default id, in DEFAULTS order, and each structure's handles are
            // added to the caller's map as they are defined.
            builder.push("structures");
            for (StructureDefaults defaults : DEFAULTS.values()) {
                builder.push(defaults.id().getPath());
                ModConfigSpec.BooleanValue enabled = builder
                        .comment("Enables this structure. Set to false to prevent this structure from generating. Live reload affects newly generated chunks only.")
                        .define("enabled", true);
                ModConfigSpec.IntValue weight = builder
                        .comment("Generation weight for this structure. Cannot be negative. Set to 0 to prevent this structure from generating. Values above 1 make this structure more common. Live reload affects newly generated chunks only.")
                        .defineInRange("weight", defaults.weight(), 0, Integer.MAX_VALUE);
                // Spacing and separation are range-checked on their own only, which is why
                // resolveStructure checks that spacing is above separation at read time.
                ModConfigSpec.IntValue spacing = builder
                        .comment("Average chunk spacing for this structure before the global spawn multiplier is applied. Must be greater than separation. Live reload affects newly generated chunks only; existing chunks require world/chunk regeneration.")
                        .defineInRange("spacing", defaults.spacing(), 1, Integer.MAX_VALUE);
                ModConfigSpec.IntValue separation = builder
                        .comment("Minimum chunk separation for this structure. Must be lower than spacing. Live reload affects newly generated chunks only; existing chunks require world/chunk regeneration.")
                        .defineInRange("separation", defaults.separation(), 0, Integer.MAX_VALUE);
                // The element validator accepts any String, and an empty list is valid;
                // normalisation happens later in readStringList.
                ModConfigSpec.ConfigValue<List<? extends String>> dimensionWhitelist = builder
                        .comment("Dimension IDs where this structure may generate. Empty list means all dimensions are allowed unless blacklisted. Live reload affects newly generated chunks only.")
                        .defineListAllowEmpty("dimension_whitelist", List.of(), entry -> entry instanceof String);
                ModConfigSpec.ConfigValue<List<? extends String>> dimensionBlacklist = builder
                        .comment("Dimension IDs where this structure must not generate. Entries here override the whitelist. Live reload affects newly generated chunks only.")
                        .defineListAllowEmpty("dimension_blacklist", List.of(), entry -> entry instanceof String);
                ModConfigSpec.ConfigValue<List<? extends String>> biomeWhitelist = builder
                        .comment("Biome IDs or biome tags where this structure may generate. Use '#namespace:tag' for tags. Empty list means all original datapack biomes are allowed unless blacklisted. Live reload affects newly generated chunks only.")
                        .defineListAllowEmpty("biome_whitelist", List.of(), entry -> entry instanceof String);
                ModConfigSpec.ConfigValue<List<? extends String>> biomeBlacklist = builder
                        .comment("Biome IDs or biome tags where this structure must not generate. Use '#namespace:tag' for tags. Entries here override the whitelist. Live reload affects newly generated chunks only.")
                        .defineListAllowEmpty("biome_blacklist", List.of(), entry -> entry instanceof String);

                structures.put(defaults.id(), new StructureValues(defaults, enabled, weight, spacing, separation, dimensionWhitelist, dimensionBlacklist, biomeWhitelist, biomeBlacklist));
                builder.pop();
            }
            builder.pop();
        }
    }

    /**
     * Pairs a structure's defaults with its live handles; resolveStructure uses defaults as the
     * fallback for an invalid pair.
     */
    private record StructureValues(
            StructureDefaults defaults,
            ModConfigSpec.BooleanValue enabled,
            ModConfigSpec.IntValue weight,
            ModConfigSpec.IntValue spacing,
            ModConfigSpec.IntValue separation,
            ModConfigSpec.ConfigValue<List<? extends String>> dimensionWhitelist,
            ModConfigSpec.ConfigValue<List<? extends String>> dimensionBlacklist,
            ModConfigSpec.ConfigValue<List<? extends String>> biomeWhitelist,
            ModConfigSpec.ConfigValue<List<? extends String>> biomeBlacklist
    ) {
    }

    /**
     * Weight, spacing and separation after resolveStructure has replaced an invalid pair.
     */
    private record ResolvedStructureConfig(int weight, int spacing, int separation) {
    }

    public record StructureDefaults(ResourceLocation id, int weight, int spacing, int separation) {
    }

    public record StructureConfig(
            boolean enabled,
            int weight,
            int spacing,
            int separation,
            List<String> dimensionWhitelist,
            List<String> dimensionBlacklist,
            List<String> biomeWhitelist,
            List<String> biomeBlacklist
    ) {
        /**
         * Called with null from structure(), which gives enabled, weight 1, spacing 1, separation
         * 0 and empty lists.
         */
        static StructureConfig fromDefaults(StructureDefaults defaults) {
            return new StructureConfig(
                    true,
                    defaults != null ? defaults.weight() : 1,
                    defaults != null ? defaults.spacing() : 1,
                    defaults != null ? defaults.separation() : 0,
                    List.of(),
                    List.of(),
                    List.of(),
                    List.of()
            );
        }
    }

    public record BrassAgeCompatibilityConfig(
            boolean removeBrassAgeMachines,
            boolean removeBrassAgeDecorations,
            boolean replaceMissingBrassAgeBlocks,
            String replacementBlock
    ) {
    }

    public record WorldgenCompatibilityConfig(
            boolean avoidMountainBiomesForAirborneStructures,
            boolean avoidSteepTerrain,
            int maxAllowedHeightDifference,
            int checkRadius,
            boolean blacklistTectonicMountainBiomes,
            boolean blacklistTerralithMountainBiomes,
            boolean blacklistBiomesOPlentyMountainBiomes
    ) {
    }

    public record TerrainSample(int centerHeight, int minHeight, int maxHeight) {
        /**
         * Used only by the steep-terrain check in canGenerate; centerHeight does not take part in
         * that decision here.
         */
        public int heightDifference() {
            return maxHeight - minHeight;
        }
    }

    /**
     * The factory methods are package-private, so only code in this package creates decisions; the
     * reason text is for logging only.
     */
    public record BlockDecision(boolean allowed, String reason) {
        static BlockDecision allow(String reason) {
            return new BlockDecision(true, reason);
        }

        static BlockDecision block(String reason) {
            return new BlockDecision(false, reason);
        }
    }
}
