package com.nortevel.monkeymode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CapePGRequirementTracker {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final TagKey<Block> CHERRY_LOGS_TAG = blockTag("cherry_logs");
    private static final TagKey<Block> MANGROVE_LOGS_TAG = blockTag("mangrove_logs");
    private static final TagKey<Block> OAK_LOGS_TAG = blockTag("oak_logs");

    private final Path savePath;
    private final Map<String, Set<Long>> placedTrackedBlocksByDimension = new HashMap<>();
    private final Map<String, Long> recentPlayerLogins = new HashMap<>();
    private final Map<String, Boolean> recentPlayerHardcoreStates = new HashMap<>();
    private final Map<UUID, Vec3> soulSpeedPositions = new HashMap<>();
    private final Map<UUID, Double> soulSpeedDistanceRemainders = new HashMap<>();
    private final Map<UUID, Vec3> iceSlidePositions = new HashMap<>();
    private final Map<UUID, Vec3> honeySlidePositions = new HashMap<>();
    private final Set<UUID> armedSlimeBounces = new HashSet<>();
    private Holder.Reference<Enchantment> soulSpeedEnchantment;

    public record RequirementProgress(long current, long target) {
        public RequirementProgress {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }
    }

    private void updateSoulSpeedDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForSoulSpeedProgress(player)) {
            soulSpeedPositions.remove(playerId);
            soulSpeedDistanceRemainders.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = soulSpeedPositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        // Ignore standing still and large jumps such as teleports.
        if (horizontalDistance <= 0.0D || horizontalDistance > 16.0D) {
            return;
        }

        double accumulatedDistance = soulSpeedDistanceRemainders.getOrDefault(playerId, 0.0D) + horizontalDistance;
        long wholeBlocks = (long) Math.floor(accumulatedDistance);
        soulSpeedDistanceRemainders.put(playerId, accumulatedDistance - wholeBlocks);
        incrementProgress(player, "nether_runner", wholeBlocks);
    }

    private void updateKreeperRaidWinProgress(ServerPlayer player) {
        long currentRaidWins = getCustomStatValue(player, Stats.RAID_WIN);
        long lastSeenRaidWins = readUpgradeProgress(player, "upgrade:kreeper:last_seen_raid_wins");
        if (currentRaidWins > lastSeenRaidWins) {
            setUpgradeProgressValue(player, "upgrade:kreeper:last_seen_raid_wins", currentRaidWins);
            setUpgradeProgressValue(player, "upgrade:kreeper:raid_win_time", System.currentTimeMillis());
        }
    }

    private void updateIceSlideDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForIceSlideProgress(player)) {
            iceSlidePositions.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = iceSlidePositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        if (horizontalDistance <= 0.0D) {
            return;
        }
        incrementUpgradeProgress(player, "upgrade:waddling:slide_distance", Math.max(1L, Math.round(horizontalDistance)));
    }

    private void updateHoneySlideDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForHoneySlideProgress(player)) {
            honeySlidePositions.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = honeySlidePositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        if (horizontalDistance <= 0.0D) {
            return;
        }
        incrementUpgradeProgress(player, "upgrade:ya_like_bees:honey_slide_blocks", Math.max(1L, Math.round(horizontalDistance)));
    }

    private void updateSlimeBounceProgress(ServerPlayer player) {
        UUID playerId = player.getUUID();
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        boolean overSlime = belowState.is(Blocks.SLIME_BLOCK)
                || player.level().getBlockState(player.blockPosition()).is(Blocks.SLIME_BLOCK);
        double verticalVelocity = player.getDeltaMovement().y;
        if (overSlime && !player.onGround() && verticalVelocity < -0.08D) {
            armedSlimeBounces.add(playerId);
            return;
        }

        if (armedSlimeBounces.contains(playerId) && verticalVelocity > 0.12D) {
            incrementUpgradeProgress(player, "upgrade:bob:slime_bounces", 1L);
            armedSlimeBounces.remove(playerId);
            return;
        }

        if (!overSlime && player.onGround()) {
            armedSlimeBounces.remove(playerId);
        }
    }

    private boolean qualifiesForSoulSpeedProgress(ServerPlayer player) {
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        if (!belowState.is(Blocks.SOUL_SAND) && !belowState.is(Blocks.SOUL_SOIL)) {
            return false;
        }

        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) {
            return false;
        }

        return EnchantmentHelper.getItemEnchantmentLevel(getSoulSpeedEnchantment(player), boots) > 0;
    }

    private static boolean isFlower(ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock().defaultBlockState().is(BlockTags.FLOWERS);
    }

    private boolean qualifiesForIceSlideProgress(ServerPlayer player) {
        if (!player.onGround()) {
            return false;
        }
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        return belowState.is(Blocks.ICE) || belowState.is(Blocks.PACKED_ICE) || belowState.is(Blocks.BLUE_ICE);
    }

    private boolean qualifiesForHoneySlideProgress(ServerPlayer player) {
        if (!player.onGround() && !player.horizontalCollision) {
            return false;
        }

        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        if (belowState.is(Blocks.HONEY_BLOCK)) {
            return true;
        }

        BlockPos pos = player.blockPosition();
        return player.level().getBlockState(pos.north()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.south()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.east()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.west()).is(Blocks.HONEY_BLOCK);
    }

    private Holder.Reference<Enchantment> getSoulSpeedEnchantment(ServerPlayer player) {
        if (soulSpeedEnchantment == null) {
            soulSpeedEnchantment = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SOUL_SPEED);
        }
        return soulSpeedEnchantment;
    }

    private void handleNaturalMine(ServerPlayer player, BlockState state) {
        if (state.is(CHERRY_LOGS_TAG)) {
            incrementProgress(player, "cherry_chopper", 1L);
        }
        if (state.is(OAK_LOGS_TAG)) {
            incrementProgress(player, "oak_chopper", 1L);
        }
        if (state.is(BlockTags.JUNGLE_LOGS)) {
            incrementProgress(player, "nanner", 1L);
            incrementProgress(player, "ooh_ooh_ahh_ahh", 1L);
        }
        if (state.is(Blocks.JUNGLE_LEAVES)) {
            incrementUpgradeProgress(player, "upgrade:ooh_ooh_ahh_ahh:leaves", 1L);
        }
        if (state.is(MANGROVE_LOGS_TAG)) {
            incrementProgress(player, "muddy_lumberjack", 1L);
        }
        if (state.is(BlockTags.LOGS)) {
            incrementProgress(player, "paul_bunyan", 1L);
        }
        if (state.is(Blocks.MUSHROOM_STEM) || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.RED_MUSHROOM_BLOCK)) {
            incrementProgress(player, "fungi_cape", 1L);
        }
        if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) {
            incrementUpgradeProgress(player, "upgrade:fungi_cape:red_or_brown", 1L);
        }
        if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)) {
            incrementProgress(player, "diggy_diggy_hole", 1L);
        }
        if (state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)) {
            incrementProgress(player, "waddling", 1L);
        }
        if (state.is(Blocks.MELON)) {
            incrementProgress(player, "backslice", 1L);
        }
        if (state.is(Blocks.PUMPKIN)) {
            incrementProgress(player, "the_jack_o_reeper", 1L);
        }
        if (state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)) {
            incrementProgress(player, "copperlight", 1L);
            incrementProgress(player, "copper_king", 1L);
        }
        if (state.is(Blocks.ANCIENT_DEBRIS)) {
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:ancient_debris", 1L);
        }
        if (state.is(Blocks.GILDED_BLACKSTONE)) {
            incrementUpgradeProgress(player, "upgrade:gilded_cape:blackstone", 1L);
        }
        if (state.is(Blocks.MOSS_BLOCK)) {
            incrementProgress(player, "moss_harvester", 1L);
        }
        if (state.is(Blocks.GRASS_BLOCK)) {
            incrementProgress(player, "grass_grinder", 1L);
        }
        if (state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SNOW)) {
            incrementProgress(player, "snowdrift", 1L);
        }
        if (state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
            incrementProgress(player, "rich_boy", 1L);
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:diamonds", 1L);
        }
        if (state.is(Blocks.OBSIDIAN)) {
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:obsidian", 1L);
        }
        if (state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE) || state.is(Blocks.NETHER_GOLD_ORE)) {
            incrementProgress(player, "a_throwaway_cape", 1L);
            incrementProgress(player, "goldenboy", 1L);
        }
        if (state.is(Blocks.SAND)) {
            incrementProgress(player, "dune_digger", 1L);
        }
        if (state.is(Blocks.SOUL_SAND)) {
            incrementProgress(player, "soul_digger", 1L);
        }
    }

    private void handleBlockBreakMilestones(ServerPlayer player, ServerLevel level, BlockState state, BlockEntity blockEntity) {
        Block block = state.getBlock();
        if (block instanceof CropBlock cropBlock && cropBlock.isMaxAge(state)) {
            if (block == Blocks.WHEAT) {
                incrementProgress(player, "wheat_master", 1L);
            } else if (block == Blocks.POTATOES) {
                incrementProgress(player, "spud_farmer", 1L);
            } else if (block == Blocks.CARROTS) {
                incrementProgress(player, "the_carrot_farmer", 1L);
            }

        }
        if (state.is(Blocks.CREAKING_HEART)) {
            setProgressFlag(player, "heartbreaker");
        }
        if (state.is(Blocks.SPAWNER) && blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity) {
            Entity displayEntity = spawnerBlockEntity.getSpawner().getOrCreateDisplayEntity(level, spawnerBlockEntity.getBlockPos());
            if (displayEntity instanceof CaveSpider) {
                setProgressFlag(player, "cave_crawler");
            }
        }
    }

    private void markPlacedBlock(ResourceKey<Level> dimensionKey, BlockPos pos) {
        Set<Long> positions = placedTrackedBlocksByDimension.computeIfAbsent(dimensionKey.identifier().toString(), ignored -> new HashSet<>());
        if (positions.add(pos.asLong())) {
            save();
        }
    }

    private boolean removePlacedBlock(ResourceKey<Level> dimensionKey, BlockPos pos) {
        Set<Long> positions = placedTrackedBlocksByDimension.get(dimensionKey.identifier().toString());
        if (positions != null && positions.remove(pos.asLong())) {
            if (positions.isEmpty()) {
                placedTrackedBlocksByDimension.remove(dimensionKey.identifier().toString());
            }
            save();
            return true;
        }
        return false;
    }

    private void load() {
        if (!Files.isRegularFile(savePath)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(savePath)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject root = parsed.getAsJsonObject();
            loadPlacedBlocks(root.getAsJsonObject("placed_blocks"));
            loadRecentPlayerLogins(root.getAsJsonObject("recent_player_logins"));
            loadRecentPlayerHardcoreStates(root.getAsJsonObject("recent_player_hardcore"));
        } catch (Exception exception) {
            CapePGMod.LOGGER.warn("Couldn't load cape requirement tracker data from {}", savePath, exception);
        }
    }

    private void loadPlacedBlocks(JsonObject placedBlocksObject) {
        if (placedBlocksObject == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> dimensionEntry : placedBlocksObject.entrySet()) {
            if (!dimensionEntry.getValue().isJsonArray()) {
                continue;
            }

            Set<Long> positions = new HashSet<>();
            for (JsonElement element : dimensionEntry.getValue().getAsJsonArray()) {
                try {
                    positions.add(element.getAsLong());
                } catch (Exception ignored) {
                }
            }

            if (!positions.isEmpty()) {
                placedTrackedBlocksByDimension.put(dimensionEntry.getKey(), positions);
            }
        }
    }

    private void loadRecentPlayerLogins(JsonObject recentLoginsObject) {
        if (recentLoginsObject == null) {
            return;
        }

        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> loginEntry : recentLoginsObject.entrySet()) {
            String playerId = loginEntry.getKey();
            if (playerId == null || playerId.isBlank()) {
                continue;
            }

            try {
                long loginTime = loginEntry.getValue().getAsLong();
                // Keep only logins from the last 30 days.
                if (loginTime <= 0L || now - loginTime > 2592000000L) {
                    continue;
                }
                recentPlayerLogins.put(playerId, loginTime);
            } catch (Exception ignored) {
            }
        }

        pruneRecentPlayerLogins(now);
    }

    private void loadRecentPlayerHardcoreStates(JsonObject recentHardcoreObject) {
        if (recentHardcoreObject == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> entry : recentHardcoreObject.entrySet()) {
            String playerId = entry.getKey();
            if (playerId == null || playerId.isBlank()) {
                continue;
            }

            try {
                recentPlayerHardcoreStates.put(playerId, entry.getValue().getAsBoolean());
            } catch (Exception ignored) {
            }
        }
    }

    private void save() {
        try {
            Files.createDirectories(savePath.getParent());

            JsonObject root = new JsonObject();
            root.add("placed_blocks", serializePlacedBlocks());
            root.add("recent_player_logins", serializeRecentPlayerLogins());
            root.add("recent_player_hardcore", serializeRecentPlayerHardcoreStates());

            try (Writer writer = Files.newBufferedWriter(savePath)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            CapePGMod.LOGGER.warn("Couldn't save cape requirement tracker data to {}", savePath, exception);
        }
    }

    private JsonObject serializePlacedBlocks() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Set<Long>> entry : placedTrackedBlocksByDimension.entrySet()) {
            JsonArray positions = new JsonArray();
            for (Long position : entry.getValue()) {
                positions.add(position);
            }
            result.add(entry.getKey(), positions);
        }
        return result;
    }

    private JsonObject serializeRecentPlayerLogins() {
        JsonObject result = new JsonObject();
        long now = System.currentTimeMillis();
        pruneRecentPlayerLogins(now);
        for (Map.Entry<String, Long> entry : recentPlayerLogins.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            result.addProperty(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private JsonObject serializeRecentPlayerHardcoreStates() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Boolean> entry : recentPlayerHardcoreStates.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            result.addProperty(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static RequirementProgress naturalMinedProgress(ServerPlayer player, String key, long legacySeedValue, long target) {
        seedProgressIfMissing(player, key, legacySeedValue);
        return new RequirementProgress(readProgress(player, key), target);
    }

    private static RequirementProgress storedCounterProgress(ServerPlayer player, String key, long target) {
        return new RequirementProgress(readProgress(player, key), target);
    }

    private static RequirementProgress entityKillProgress(ServerPlayer player, long target, EntityType<?>... entityTypes) {
        long current = 0L;
        for (EntityType<?> entityType : entityTypes) {
            current += getTypedStatValue(player, Stats.ENTITY_KILLED, entityType);
        }
        return new RequirementProgress(current, target);
    }

    private static RequirementProgress itemCraftedProgress(ServerPlayer player, Item item, long target) {
        return new RequirementProgress(getTypedStatValue(player, Stats.ITEM_CRAFTED, item), target);
    }

    private static RequirementProgress customStatProgress(ServerPlayer player, StatType<?> statType, Object statKey, long target) {
        long current;
        if (statType == Stats.CUSTOM) {
            current = getCustomStatValue(player, (Identifier) statKey);
        } else {
            current = getDynamicStatValue(player, statType, statKey);
        }
        return new RequirementProgress(current, target);
    }

    // Distance stats are stored in centimetres.
    private static RequirementProgress distanceProgress(ServerPlayer player, Identifier statId, long targetBlocks) {
        return new RequirementProgress(getCustomStatValue(player, statId) / 100L, targetBlocks);
    }

    private static RequirementProgress oneTimeStatFlagProgress(ServerPlayer player, String key, Identifier statId, long threshold) {
        if (getCustomStatValue(player, statId) >= threshold) {
            setProgressFlag(player, key);
        }
        return new RequirementProgress(readProgress(player, key), 1L);
    }

    private static RequirementProgress oneTimePredicateFlagProgress(ServerPlayer player, String key, boolean achieved) {
        if (achieved) {
            setProgressFlag(player, key);
        }
        return new RequirementProgress(readProgress(player, key), 1L);
    }

}
