package com.nortevel.monkeymode;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class CapePGRequirementTracker {
	private static final TagKey<Block> OAK_LOGS_TAG = CapePGRequirementTracker.blockTag("oak_logs");
	private static boolean isOptionalHardcorePlayer(ServerPlayer player) {
		try {
			Class<?> accessor = Class.forName("com.nortevel.monkeymode.OptionalHardcorePlayerData");
			if (accessor.isInstance(player)) {
				Object value = accessor.getMethod("optionalhardcore$isHardcore").invoke(player);
				if (value instanceof Boolean boolValue) {
					return boolValue;
				}
			}
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}

		if (player.getTeam() == null) {
			return false;
		}

		// Otherwise detect hardcore players by their team name or skull prefix.
		String teamName = player.getTeam().getName();
		if (teamName != null && teamName.startsWith("ohc_")) {
			return true;
		}
		String prefix = player.getTeam().getPlayerPrefix().getString();
		return prefix != null && prefix.contains("☠");
	}

	private static void appendStepProgress(StringBuilder builder, String key, RequirementProgress progress) {
		if (builder.length() > 0) {
			builder.append(';');
		}
		builder.append(key).append('=').append(progress.current()).append(',').append(progress.target());
	}

	private static void flagIfHasItem(ServerPlayer player, String key, Item item) {
		if (player.getInventory().contains(stack -> stack.is(item))) {
			CapePGRequirementTracker.setProgressFlag(player, key);
		}
	}

	private static void flagIfInsideStructure(ServerPlayer player, String key, ResourceKey<Structure> structure) {
		if (CapePGRequirementTracker.isInsideStructure(player.level(), player.blockPosition(), structure)) {
			CapePGRequirementTracker.setProgressFlag(player, key);
		}
	}

	private static boolean isInsideStructure(ServerLevel level, BlockPos pos, ResourceKey<Structure> structureKey) {
		Holder.Reference<Structure> structureHolder = level.registryAccess()
			.lookupOrThrow(Registries.STRUCTURE)
			.getOrThrow(structureKey);
		StructureStart start = level.structureManager().getStructureWithPieceAt(pos, structureHolder.value());
		return start != null && start.isValid();
	}

	private static long readProgress(ServerPlayer player, String key) {
		return ((CapePGPlayerData)player).monkeymode$getRequirementProgress(key);
	}

	private static long readUpgradeProgress(ServerPlayer player, String key) {
		return ((CapePGPlayerData)player).monkeymode$getUpgradeRequirementProgress(key);
	}

	private static long readUpgradeBaseline(ServerPlayer player, CapePGTier tier, String baselineKey) {
		return CapePGRequirementTracker.readUpgradeProgress(
			player,
			CapePGRequirementTracker.getUpgradeBaselineKey(tier, baselineKey)
		);
	}

	private static void seedProgressIfMissing(ServerPlayer player, String key, long seedValue) {
		CapePGPlayerData data = (CapePGPlayerData)player;
		if (!data.monkeymode$hasRequirementProgress(key) && seedValue > 0L) {
			data.monkeymode$setRequirementProgress(key, seedValue);
		}
	}

	private static void incrementProgress(ServerPlayer player, String key, long amount) {
		if (amount <= 0L) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$incrementRequirementProgress(key, amount);
	}

	private static void incrementUpgradeProgress(ServerPlayer player, String key, long amount) {
		if (amount <= 0L) {
			return;
		}
		if (!CapePGRequirementTracker.canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$incrementUpgradeRequirementProgress(key, amount);
	}

	private static void setUpgradeProgressValue(ServerPlayer player, String key, long value) {
		if (!CapePGRequirementTracker.canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, Math.max(0L, value));
	}

	private static void setProgressFlag(ServerPlayer player, String key) {
		((CapePGPlayerData)player).monkeymode$setRequirementProgress(key, 1L);
	}

	private static void setUpgradeProgressFlag(ServerPlayer player, String key) {
		if (!CapePGRequirementTracker.canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, 1L);
	}

	private static String upgradeProgressKey(CapePGTier tier) {
		return tier == null ? "" : "upgrade:" + tier.key();
	}

	private static String getUpgradeTrackingStartedKey(CapePGTier tier) {
		return CapePGRequirementTracker.upgradeProgressKey(tier) + ":tracking_started";
	}

	private static String getUpgradeBaselineKey(CapePGTier tier, String baselineKey) {
		return CapePGRequirementTracker.upgradeProgressKey(tier) + ":baseline:" + baselineKey;
	}

	private static boolean hasUpgradeTrackingStarted(ServerPlayer player, CapePGTier tier) {
		return tier != null && CapePGRequirementTracker.readUpgradeProgress(player, CapePGRequirementTracker.getUpgradeTrackingStartedKey(tier)) > 0L;
	}

	private static boolean canRecordUpgradeProgress(ServerPlayer player, String key) {
		if (key == null || key.isBlank() || !key.startsWith("upgrade:")) {
			return true;
		}

		CapePGTier tier = CapePGRequirementTracker.getUpgradeTierForKey(key);
		if (tier == null || !tier.hasUpgradeStage()) {
			return true;
		}

		return CapePGRequirementTracker.isUpgradeTrackingMetaKey(key) || CapePGRequirementTracker.hasUpgradeTrackingStarted(player, tier);
	}

	private static CapePGTier getUpgradeTierForKey(String key) {
		int prefixLength = "upgrade:".length();
		int separatorIndex = key.indexOf(58, prefixLength);
		String tierKey = separatorIndex >= 0 ? key.substring(prefixLength, separatorIndex) : key.substring(prefixLength);
		return CapePGTier.fromKey(tierKey).orElse(null);
	}

	private static boolean isUpgradeTrackingMetaKey(String key) {
		return key != null && (key.contains(":baseline:") || key.endsWith(":tracking_started"));
	}

	private static void clearUpgradeProgressForTier(ServerPlayer player, CapePGTier tier) {
		String prefix = CapePGRequirementTracker.upgradeProgressKey(tier);
		for (String key : new ArrayList<>(((CapePGPlayerData)player).monkeymode$getAllUpgradeRequirementProgress().keySet())) {
			if (key.equals(prefix) || key.startsWith(prefix + ":")) {
				((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, 0L);
			}
		}
	}

	private static void seedUpgradeTrackingBaselines(ServerPlayer player, CapePGTier tier) {
		switch (tier.key()) {
			case "hoppin_around" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "jumps"),
				CapePGRequirementTracker.getCustomStatValue(player, Stats.JUMP)
			);
			case "cluck_cluck" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "eggs_used"),
				CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_USED, Items.EGG)
			);
			case "survive" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "time_since_death"),
				CapePGRequirementTracker.getCustomStatValue(player, Stats.TIME_SINCE_DEATH)
			);
			case "insomnia" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "time_since_rest"),
				CapePGRequirementTracker.getCustomStatValue(player, Stats.TIME_SINCE_REST)
			);
			case "the_carrot_farmer" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "golden_carrots_used"),
				CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_USED, Items.GOLDEN_CARROT)
			);
			case "dune_digger" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "glass_picked_up"),
				CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_PICKED_UP, Items.GLASS)
			);
			case "honey_lover" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "honey_bottles_used"),
				CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_USED, Items.HONEY_BOTTLE)
			);
			case "the_pirate" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "boat_distance"),
				CapePGRequirementTracker.getCustomStatValue(player, Stats.BOAT_ONE_CM) / 100L
			);
			case "groovy" -> CapePGRequirementTracker.seedTrackedItemBaselines(player, tier, CapePGRequirementTracker.getTrackedMusicDiscItems(), false);
			case "green_menace" -> CapePGRequirementTracker.seedTrackedItemBaselines(player, tier, CapePGRequirementTracker.getTrackedMobHeadItems(), false);
			case "copper_king" -> CapePGRequirementTracker.seedTrackedItemBaselines(player, tier, CapePGRequirementTracker.getTrackedCopperItems(), true);
			case "oak_chopper" -> {
				CapePGRequirementTracker.setUpgradeProgressValue(
					player,
					CapePGRequirementTracker.getUpgradeBaselineKey(tier, "logs"),
					CapePGRequirementTracker.sumTagMinedStats(player, OAK_LOGS_TAG)
				);
				CapePGRequirementTracker.setUpgradeProgressValue(
					player,
					CapePGRequirementTracker.getUpgradeBaselineKey(tier, "planks"),
					CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_CRAFTED, Items.OAK_PLANKS)
				);
			}
			case "paul_bunyan" -> {
				CapePGRequirementTracker.setUpgradeProgressValue(
					player,
					CapePGRequirementTracker.getUpgradeBaselineKey(tier, "logs"),
					CapePGRequirementTracker.sumTagMinedStats(player, BlockTags.LOGS)
				);
				CapePGRequirementTracker.seedTrackedItemBaselines(player, tier, CapePGRequirementTracker.getTrackedLogItems(), false);
				CapePGRequirementTracker.seedTrackedItemBaselines(player, tier, CapePGRequirementTracker.getTrackedSaplingItems(), false);
			}
			case "ooh_ooh_ahh_ahh" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, "logs"),
				CapePGRequirementTracker.sumTagMinedStats(player, BlockTags.JUNGLE_LOGS)
			);
			case "kreeper" -> CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				"upgrade:kreeper:last_seen_raid_wins",
				CapePGRequirementTracker.getCustomStatValue(player, Stats.RAID_WIN)
			);
			default -> {
			}
		}
	}

	private static void seedTrackedItemBaselines(ServerPlayer player, CapePGTier tier, Set<Item> trackedItems, boolean includeCrafted) {
		for (Item item : trackedItems) {
			CapePGRequirementTracker.setUpgradeProgressValue(
				player,
				CapePGRequirementTracker.getUpgradeBaselineKey(tier, CapePGRequirementTracker.getTrackedItemBaselineKey(item)),
				CapePGRequirementTracker.getTrackedItemCollectionCount(player, item, includeCrafted)
			);
		}
	}

	private static String getTrackedItemBaselineKey(Item item) {
		return BuiltInRegistries.ITEM.getKey(item).getPath();
	}

	private static long getTrackedItemCollectionCount(ServerPlayer player, Item item, boolean includeCrafted) {
		long total = CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_PICKED_UP, item);
		if (includeCrafted) {
			total += CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_CRAFTED, item);
		}
		return total;
	}

	private static long sumTagMinedStats(ServerPlayer player, TagKey<Block> tagKey) {
		long total = 0L;
		for (Block block : BuiltInRegistries.BLOCK) {
			if (block.defaultBlockState().is(tagKey)) {
				total += CapePGRequirementTracker.getTypedStatValue(player, Stats.BLOCK_MINED, block);
			}
		}
		return total;
	}

	private static long sumBlockMinedStats(ServerPlayer player, Block ... blocks) {
		long total = 0L;
		for (Block block : blocks) {
			total += CapePGRequirementTracker.getTypedStatValue(player, Stats.BLOCK_MINED, block);
		}
		return total;
	}

	private static long getTotalTravelBlocks(ServerPlayer player) {
		long centimeters = CapePGRequirementTracker.getCustomStatValue(player, Stats.WALK_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.CROUCH_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.SPRINT_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.SWIM_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.BOAT_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.MINECART_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.HORSE_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.PIG_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.AVIATE_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.FLY_ONE_CM)
			+ CapePGRequirementTracker.getCustomStatValue(player, Stats.CLIMB_ONE_CM);
		return centimeters / 100L;
	}

	private static long getTotalItemStatValue(ServerPlayer player, StatType<Item> statType) {
		long total = 0L;
		for (Item item : BuiltInRegistries.ITEM) {
			if (item == Items.AIR) {
				continue;
			}
			total += CapePGRequirementTracker.getTypedStatValue(player, statType, item);
		}
		return total;
	}

	private static long getCustomStatValue(ServerPlayer player, Identifier statId) {
		return player.getStats().getValue(Stats.CUSTOM, statId);
	}

	private static long getDynamicStatValue(ServerPlayer player, StatType<?> statType, Object statKey) {
		return player.getStats().getValue(statType, statKey);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<EntityType<?>> statType, EntityType<?> entityType) {
		return player.getStats().getValue(statType, entityType);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<Block> statType, Block block) {
		return player.getStats().getValue(statType, block);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<Item> statType, Item item) {
		return player.getStats().getValue(statType, item);
	}

	private static long getItemBrokenValue(ServerPlayer player, Item item) {
		return CapePGRequirementTracker.getTypedStatValue(player, Stats.ITEM_BROKEN, item);
	}

	private static boolean shouldQueueTrackedPlacement(Block block) {
		return block == Blocks.GLASS
			|| CapePGRequirementTracker.shouldTrackPlacedBlock(block)
			|| CapePGRequirementTracker.isSeeThruUpgradeBlock(block);
	}

	private static boolean isSeeThruUpgradeBlock(Block block) {
		Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
		if (blockId == null) {
			return false;
		}
		String path = blockId.getPath();
		return path.endsWith("_stained_glass") || path.endsWith("_stained_glass_pane");
	}

	private static boolean shouldTrackPlacedBlock(Block block) {
		return block.defaultBlockState().is(BlockTags.LOGS)
			|| block == Blocks.MUSHROOM_STEM
			|| block == Blocks.BROWN_MUSHROOM_BLOCK
			|| block == Blocks.RED_MUSHROOM_BLOCK
			|| block == Blocks.BROWN_MUSHROOM
			|| block == Blocks.RED_MUSHROOM
			|| block == Blocks.STONE
			|| block == Blocks.DEEPSLATE
			|| block == Blocks.ICE
			|| block == Blocks.PACKED_ICE
			|| block == Blocks.BLUE_ICE
			|| block == Blocks.JUNGLE_LEAVES
			|| block == Blocks.MELON
			|| block == Blocks.PUMPKIN
			|| block == Blocks.COPPER_ORE
			|| block == Blocks.DEEPSLATE_COPPER_ORE
			|| block == Blocks.ANCIENT_DEBRIS
			|| block == Blocks.GILDED_BLACKSTONE
			|| block == Blocks.MOSS_BLOCK
			|| block == Blocks.GRASS_BLOCK
			|| block == Blocks.SNOW
			|| block == Blocks.SNOW_BLOCK
			|| block == Blocks.DIAMOND_ORE
			|| block == Blocks.DEEPSLATE_DIAMOND_ORE
			|| block == Blocks.OBSIDIAN
			|| block == Blocks.GOLD_ORE
			|| block == Blocks.DEEPSLATE_GOLD_ORE
			|| block == Blocks.NETHER_GOLD_ORE
			|| block == Blocks.SAND
			|| block == Blocks.SOUL_SAND;
	}

	private static String normalizeAdvancementText(String input) {
		if (input == null || input.isBlank()) {
			return "";
		}
		String normalized = input.replace("&", " and ");
		normalized = normalized.replaceFirst("(?i)\\s+advancement$", "");
		return CapePGTier.normalize(normalized);
	}

	public record RequirementProgress(long current, long target) {
		public RequirementProgress {
			current = Math.max(0L, current);
			target = Math.max(1L, target);
		}
	}

	private record ChecklistEntryData(String kind, String id, String label, boolean checked, String metadata) {
		private ChecklistEntryData(String kind, String id, String label, boolean checked) {
			this(kind, id, label, checked, "");
		}
	}

	private static final class PendingPlacement {
		private UUID playerId;
		private final ResourceKey<Level> dimensionKey;
		private final BlockPos pos;
		private Block expectedBlock;
		private int remainingChecks;

		private PendingPlacement(UUID playerId, ResourceKey<Level> dimensionKey, BlockPos pos, Block expectedBlock, int remainingChecks) {
			this.playerId = playerId;
			this.dimensionKey = dimensionKey;
			this.pos = pos;
			this.expectedBlock = expectedBlock;
			this.remainingChecks = remainingChecks;
		}

		private UUID playerId() {
			return this.playerId;
		}

		private ResourceKey<Level> dimensionKey() {
			return this.dimensionKey;
		}

		private BlockPos pos() {
			return this.pos;
		}

		private Block expectedBlock() {
			return this.expectedBlock;
		}

		private boolean matches(ResourceKey<Level> dimensionKey, BlockPos pos) {
			return this.dimensionKey.equals(dimensionKey) && this.pos.equals(pos);
		}

		private void reset(UUID playerId, Block expectedBlock) {
			this.playerId = playerId;
			this.expectedBlock = expectedBlock;
			this.remainingChecks = 2;
		}

		private boolean tickDown() {
			this.remainingChecks--;
			return this.remainingChecks <= 0;
		}
	}

	private static final class PendingShieldBreak {
		private final UUID attackerId;
		private final UUID targetId;
		private final InteractionHand shieldHand;
		private int shieldDamage;
		private int shieldMaxDamage;
		private int remainingChecks;
		private boolean blocked;

		private PendingShieldBreak(UUID attackerId, UUID targetId, InteractionHand shieldHand, int shieldDamage, int shieldMaxDamage, int remainingChecks) {
			this.attackerId = attackerId;
			this.targetId = targetId;
			this.shieldHand = shieldHand;
			this.shieldDamage = shieldDamage;
			this.shieldMaxDamage = shieldMaxDamage;
			this.remainingChecks = remainingChecks;
			this.blocked = false;
		}

		private UUID attackerId() {
			return this.attackerId;
		}

		private UUID targetId() {
			return this.targetId;
		}

		private InteractionHand shieldHand() {
			return this.shieldHand;
		}

		private int shieldDamage() {
			return this.shieldDamage;
		}

		private int shieldMaxDamage() {
			return this.shieldMaxDamage;
		}

		private boolean blocked() {
			return this.blocked;
		}

		private boolean matches(UUID attackerId, UUID targetId, InteractionHand shieldHand) {
			return this.attackerId.equals(attackerId) && this.targetId.equals(targetId) && this.shieldHand == shieldHand;
		}

		private boolean matchesPair(UUID attackerId, UUID targetId) {
			return this.attackerId.equals(attackerId) && this.targetId.equals(targetId);
		}

		private void refresh(int shieldDamage, int shieldMaxDamage) {
			this.shieldDamage = shieldDamage;
			this.shieldMaxDamage = shieldMaxDamage;
			this.remainingChecks = 2;
			this.blocked = false;
		}

		private void markBlocked() {
			this.blocked = true;
		}

		private boolean tickDown() {
			this.remainingChecks--;
			return this.remainingChecks <= 0;
		}
	}
}
