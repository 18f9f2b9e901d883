package com.nortevel.monkeymode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.phys.Vec3;

public final class CapePGRequirementTracker
{
	private static final List<ResourceKey<Biome>> RUINED_CAPE_BIOMES = List.of(
		Biomes.NETHER_WASTES,
		Biomes.SOUL_SAND_VALLEY,
		Biomes.CRIMSON_FOREST,
		Biomes.WARPED_FOREST,
		Biomes.BASALT_DELTAS
	);
	private static final EntityType<?> CAMEL_TYPE = entityType("camel");
	private static final EntityType<?> DONKEY_TYPE = entityType("donkey");
	private static final EntityType<?> HORSE_TYPE = entityType("horse");
	private static final EntityType<?> MULE_TYPE = entityType("mule");
	private static final EntityType<?> WARDEN_TYPE = entityType("warden");
	private final MinecraftServer server;
	private final Map<String, Long> recentPlayerLogins = new HashMap<>();
	private final Map<String, Boolean> recentPlayerHardcoreStates = new HashMap<>();
	private final List<PendingPlacement> pendingPlacements = new ArrayList<>();
	private final List<PendingShieldBreak> pendingShieldBreaks = new ArrayList<>();
	private final Map<UUID, Vec3> happyGhastPositions = new HashMap<>();
	private final Map<UUID, Double> happyGhastDistanceRemainders = new HashMap<>();

	private static void handleAfterDamage(LivingEntity entity, DamageSource damageSource, float baseDamageTaken, float damageTaken, boolean blocked)
	{
		if (!(entity instanceof ServerPlayer player) || player.isDeadOrDying())
		{
			return;
		}

		if (blocked && damageSource.getEntity() instanceof ServerPlayer attacker && player.level().getServer() != null)
		{
			get(player.level().getServer()).markBlockedShieldHit(attacker.getUUID(), player.getUUID());
		}

		if ((damageSource.is(DamageTypes.FALL) || damageSource.is(DamageTypeTags.IS_FALL)) && damageTaken > 0.0F)
		{
			incrementProgress(player, "hoppin_around:fall_damage", Math.max(1L, Math.round(damageTaken)));
		}

		if (damageSource.is(DamageTypes.FALL) && player.getHealth() <= 1.0F)
		{
			setProgressFlag(player, "ptsd");
		}

		if (damageSource.getEntity() instanceof LivingEntity attacker && attacker.getType() == WARDEN_TYPE && player.getHealth() <= 1.0F)
		{
			setUpgradeProgressFlag(player, "upgrade:ptsd:warden_half_heart");
		}

		if (damageSource.is(DamageTypes.FELL_OUT_OF_WORLD))
		{
			setProgressFlag(player, "oh_no");
		}
	}

	private static void handleAfterDeath(LivingEntity entity, DamageSource damageSource)
	{
		if (!(entity instanceof ServerPlayer player))
		{
			return;
		}

		((CapePGPlayerData)player).monkeymode$setRequirementProgress("buried_bones:suffocation_ticks", 0L);
	}

	private static void tickServer(MinecraftServer server)
	{
		CapePGRequirementTracker tracker = get(server);
		tracker.flushPendingPlacements();
		tracker.flushPendingShieldBreaks();

		for (ServerPlayer player : server.getPlayerList().getPlayers())
		{
			tracker.trackPerTick(player);
		}

		if (server.getTickCount() % 20 != 0)
		{
			return;
		}

		for (ServerPlayer player : server.getPlayerList().getPlayers())
		{
			tracker.pollPassiveProgress(player);
		}
	}

	private void queuePotentialPlacement(UUID playerId, ResourceKey<Level> dimensionKey, BlockPos pos, Block expectedBlock)
	{
		for (PendingPlacement pendingPlacement : pendingPlacements)
		{
			if (pendingPlacement.matches(dimensionKey, pos))
			{
				pendingPlacement.reset(playerId, expectedBlock);
				return;
			}
		}

		pendingPlacements.add(new PendingPlacement(playerId, dimensionKey, pos, expectedBlock, 2));
	}

	private void queuePotentialShieldBreak(UUID attackerId, UUID targetId, InteractionHand shieldHand, int shieldDamage, int shieldMaxDamage)
	{
		if (attackerId == null || targetId == null || shieldHand == null)
		{
			return;
		}

		for (PendingShieldBreak pendingShieldBreak : pendingShieldBreaks)
		{
			if (pendingShieldBreak.matches(attackerId, targetId, shieldHand))
			{
				pendingShieldBreak.refresh(shieldDamage, shieldMaxDamage);
				return;
			}
		}

		pendingShieldBreaks.add(new PendingShieldBreak(attackerId, targetId, shieldHand, shieldDamage, shieldMaxDamage, 2));
	}

	private void markBlockedShieldHit(UUID attackerId, UUID targetId)
	{
		if (attackerId == null || targetId == null)
		{
			return;
		}

		for (int index = pendingShieldBreaks.size() - 1; index >= 0; index--)
		{
			PendingShieldBreak pendingShieldBreak = pendingShieldBreaks.get(index);

			if (pendingShieldBreak.matchesPair(attackerId, targetId))
			{
				pendingShieldBreak.markBlocked();
				return;
			}
		}
	}

	private void recordLogin(UUID playerId, long loginTimeMillis, boolean hardcorePlayer)
	{
		if (playerId == null || loginTimeMillis <= 0L)
		{
			return;
		}

		recentPlayerLogins.put(playerId.toString(), loginTimeMillis);
		recentPlayerHardcoreStates.put(playerId.toString(), hardcorePlayer);
		pruneRecentPlayerLogins(loginTimeMillis);
		save();
	}

	private void pruneRecentPlayerLogins(long nowMillis)
	{
		if (nowMillis <= 0L)
		{
			return;
		}

		Iterator<Map.Entry<String, Long>> iterator = recentPlayerLogins.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<String, Long> entry = iterator.next();

			if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null
				|| nowMillis - entry.getValue() > 30L * 24L * 60L * 60L * 1000L)
			{
				recentPlayerHardcoreStates.remove(entry.getKey());
				iterator.remove();
			}
		}
	}

	private void flushPendingPlacements()
	{
		Iterator<PendingPlacement> iterator = pendingPlacements.iterator();

		while (iterator.hasNext())
		{
			PendingPlacement pendingPlacement = iterator.next();
			ServerLevel level = server.getLevel(pendingPlacement.dimensionKey());

			if (level == null)
			{
				iterator.remove();
				continue;
			}

			BlockState currentState = level.getBlockState(pendingPlacement.pos());

			if (currentState.is(pendingPlacement.expectedBlock()))
			{
				if (shouldTrackPlacedBlock(pendingPlacement.expectedBlock()))
				{
					markPlacedBlock(level.dimension(), pendingPlacement.pos());
				}

				if (pendingPlacement.expectedBlock() == Blocks.GLASS)
				{
					ServerPlayer player = server.getPlayerList().getPlayer(pendingPlacement.playerId());

					if (player != null)
					{
						incrementProgress(player, "see_thru", 1L);
					}
				}

				if (isSeeThruUpgradeBlock(pendingPlacement.expectedBlock()))
				{
					ServerPlayer player = server.getPlayerList().getPlayer(pendingPlacement.playerId());

					if (player != null)
					{
						String blockKey = BuiltInRegistries.BLOCK.getKey(pendingPlacement.expectedBlock()).getPath();
						incrementUpgradeProgress(player, "upgrade:see_thru:" + blockKey, 1L);
					}
				}

				iterator.remove();
				continue;
			}

			if (pendingPlacement.tickDown())
			{
				iterator.remove();
			}
		}
	}

	private void flushPendingShieldBreaks()
	{
		Iterator<PendingShieldBreak> iterator = pendingShieldBreaks.iterator();

		while (iterator.hasNext())
		{
			PendingShieldBreak pendingShieldBreak = iterator.next();

			if (!pendingShieldBreak.tickDown())
			{
				continue;
			}

			if (pendingShieldBreak.blocked())
			{
				ServerPlayer attacker = server.getPlayerList().getPlayer(pendingShieldBreak.attackerId());
				ServerPlayer target = server.getPlayerList().getPlayer(pendingShieldBreak.targetId());

				if (attacker != null && target != null && didShieldBreak(target, pendingShieldBreak))
				{
					setUpgradeProgressFlag(attacker, "upgrade:breaker_of_shields:player");
				}
			}

			iterator.remove();
		}
	}

	private boolean didShieldBreak(ServerPlayer target, PendingShieldBreak pendingShieldBreak)
	{
		ItemStack currentShield = target.getItemInHand(pendingShieldBreak.shieldHand());

		if (!currentShield.is(Items.SHIELD))
		{
			return true;
		}

		return currentShield.getDamageValue() < pendingShieldBreak.shieldDamage()
			|| currentShield.getDamageValue() >= pendingShieldBreak.shieldMaxDamage();
	}

	private void pollPassiveProgress(ServerPlayer player)
	{
		updateInventoryFlags(player);
		updateLocationFlags(player);
		updateSoulSpeedDistance(player);
		updateUpgradePassiveProgress(player);

		if (player.getVehicle() instanceof HappyGhast)
		{
			setProgressFlag(player, "floating_friend");
		}

		if (player.experienceLevel >= 100)
		{
			setProgressFlag(player, "xp_master");
		}

		if (getCustomStatValue(player, Stats.TIME_SINCE_DEATH) >= 1728000L)
		{
			setProgressFlag(player, "survive");
		}

		if (getCustomStatValue(player, Stats.TIME_SINCE_REST) >= 5760000L)
		{
			setProgressFlag(player, "insomnia");
		}

		if (getItemBrokenValue(player, Items.SHIELD) > 0L)
		{
			setProgressFlag(player, "breaker_of_shields");
		}
	}

	private void trackPerTick(ServerPlayer player)
	{
		updateIceSlideDistance(player);
		updateHoneySlideDistance(player);
		updateSlimeBounceProgress(player);
		updateSuffocationProgress(player);
		updateOnFireProgress(player);
		updateHappyGhastDistance(player);
		updateHorseTravelProgress(player);
		updateHorseWhispererRideFlags(player);
		updateDrowningProgress(player);
	}

	private void updateSuffocationProgress(ServerPlayer player)
	{
		if (player.isInWall())
		{
			incrementProgress(player, "buried_bones:suffocation_ticks", 1L);
			return;
		}

		((CapePGPlayerData)player).monkeymode$setRequirementProgress("buried_bones:suffocation_ticks", 0L);
	}

	private void updateOnFireProgress(ServerPlayer player)
	{
		if (player.isOnFire() && !player.hasEffect(MobEffects.FIRE_RESISTANCE))
		{
			incrementUpgradeProgress(player, "upgrade:billy_badass:fire_ticks", 1L);
		}
	}

	private boolean hasSoulSpeedTier(ServerPlayer player, Item expectedItem)
	{
		return player.getInventory().contains(stack -> stack.is(expectedItem) && EnchantmentHelper.getItemEnchantmentLevel(getSoulSpeedEnchantment(player), stack) >= 3);
	}

	private void updateHappyGhastDistance(ServerPlayer player)
	{
		UUID playerId = player.getUUID();

		if (!(player.getVehicle() instanceof HappyGhast happyGhast))
		{
			happyGhastPositions.remove(playerId);
			happyGhastDistanceRemainders.remove(playerId);
			return;
		}

		Vec3 currentPosition = happyGhast.position();
		Vec3 previousPosition = happyGhastPositions.put(playerId, currentPosition);

		if (previousPosition == null)
		{
			return;
		}

		double distance = currentPosition.distanceTo(previousPosition);

		// Jumps longer than this are teleports, not travel
		if (distance <= 0.0D || distance > 32.0D)
		{
			return;
		}

		double accumulatedDistance = happyGhastDistanceRemainders.getOrDefault(playerId, 0.0D) + distance;
		long wholeBlocks = (long)Math.floor(accumulatedDistance);
		happyGhastDistanceRemainders.put(playerId, accumulatedDistance - wholeBlocks);

		incrementUpgradeProgress(player, "upgrade:floating_friend:happy_ghast_blocks", wholeBlocks);
	}

	private void updateHorseTravelProgress(ServerPlayer player)
	{
		if (!(player.getVehicle() instanceof Horse))
		{
			return;
		}

		incrementUpgradeProgress(player, "upgrade:red_dead_ride_a_horse:mounted_blocks", 1L);
	}

	private void updateHorseWhispererRideFlags(ServerPlayer player)
	{
		Entity vehicle = player.getVehicle();

		if (vehicle == null)
		{
			return;
		}

		if (vehicle.getType() == HORSE_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:horse");
		}
		else if (vehicle.getType() == DONKEY_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:donkey");
		}
		else if (vehicle.getType() == MULE_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:mule");
		}
		else if (vehicle.getType() == CAMEL_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:camel");
		}
	}

	private void updateDrowningProgress(ServerPlayer player)
	{
		if (player.hasEffect(MobEffects.WATER_BREATHING))
		{
			return;
		}

		if (player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply())
		{
			incrementUpgradeProgress(player, "upgrade:buried_bones:drowning_ticks", 1L);
		}
	}

	private void updateInventoryFlags(ServerPlayer player)
	{
		flagIfHasItem(player, "buckolotl", Items.AXOLOTL_BUCKET);
		flagIfHasItem(player, "the_wither_bloom", Items.WITHER_ROSE);
		flagIfHasItem(player, "honey_lover", Items.HONEY_BOTTLE);
		flagIfHasItem(player, "turtle_guardian", Items.TURTLE_EGG);
		flagIfHasItem(player, "the_egg_keeper", Items.DRAGON_EGG);
		flagIfHasItem(player, "tiny_lights", Items.FIREFLY_BUSH);
		flagIfHasItem(player, "the_one_chest", Items.HEART_OF_THE_SEA);
	}

	private void updateLocationFlags(ServerPlayer player)
	{
		ServerLevel level = player.level();
		BlockPos pos = player.blockPosition();

		if (level.dimension() == Level.NETHER && pos.getY() >= 127)
		{
			setProgressFlag(player, "404");
		}

		if (level.dimension() == Level.OVERWORLD && pos.getY() <= level.getMinY())
		{
			setUpgradeProgressFlag(player, "upgrade:404:under_bedrock");
		}

		if (level.getBiome(pos).is(Biomes.MUSHROOM_FIELDS))
		{
			setProgressFlag(player, "shroom_seeker");
		}

		if (level.getBiome(pos).is(Biomes.SWAMP))
		{
			setProgressFlag(player, "swampborn:swamp");
		}

		if (level.getBiome(pos).is(Biomes.MANGROVE_SWAMP))
		{
			setProgressFlag(player, "swampborn:mangrove");
		}

		trackWandererBiome(player, level, pos);
		trackRuinedCapeBiome(player, level, pos);
		trackVillageTypes(player, level, pos);

		flagIfInsideStructure(player, "chamber_seeker", BuiltinStructures.TRIAL_CHAMBERS);
		flagIfInsideStructure(player, "the_end_raider", BuiltinStructures.END_CITY);
		flagIfInsideStructure(player, "the_one_chest", BuiltinStructures.BURIED_TREASURE);
	}

	private void updateUpgradePassiveProgress(ServerPlayer player)
	{
		ServerLevel level = player.level();
		BlockPos pos = player.blockPosition();

		if (player.experienceLevel >= 1_000)
		{
			setUpgradeProgressFlag(player, "upgrade:xp_master:level_1000");
		}

		if (level.dimension() == Level.END && (Math.abs(pos.getX()) >= 100_000 || Math.abs(pos.getZ()) >= 100_000))
		{
			setUpgradeProgressFlag(player, "upgrade:the_end_raider:far_end");
		}

		if (Math.abs(pos.getX()) >= 29_999_900 || Math.abs(pos.getZ()) >= 29_999_900)
		{
			setUpgradeProgressFlag(player, "upgrade:the_wanderer:world_edge");
		}

		if (hasSoulSpeedTier(player, Items.LEATHER_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:leather");
		}

		if (hasSoulSpeedTier(player, Items.CHAINMAIL_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:chainmail");
		}

		if (hasSoulSpeedTier(player, Items.IRON_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:iron");
		}

		if (hasSoulSpeedTier(player, Items.GOLDEN_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:gold");
		}

		if (hasSoulSpeedTier(player, Items.DIAMOND_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:diamond");
		}

		if (hasSoulSpeedTier(player, Items.NETHERITE_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:netherite");
		}

		if (hasAllVillageTypes(player))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_types");
		}

		if (hasAllMinecraftAdvancements(player))
		{
			setUpgradeProgressFlag(player, "upgrade:this_changes_everything:all_advancements");
		}

		if (hasNearbyLandElderGuardian(level, pos))
		{
			setUpgradeProgressFlag(player, "upgrade:the_guardian_hunter:land_elder_guardian");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.NETHERITE_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:light_up_the_sky:max_netherite_beacon");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.DIAMOND_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:rich_boy:max_diamond_beacon");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.GOLD_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:goldenboy:max_gold_beacon");
		}

		updateKreeperRaidWinProgress(player);
		tryCompleteKreeperTimedBossChallenge(player);
	}

	private void trackWandererBiome(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		Holder<Biome> biomeHolder = level.getBiome(pos);
		biomeHolder.unwrapKey().ifPresent(biomeKey -> setProgressFlag(player, "the_wanderer:biome:" + biomeKey));
	}

	private void trackRuinedCapeBiome(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		if (level.dimension() != Level.NETHER)
		{
			return;
		}

		level.getBiome(pos).unwrapKey().ifPresent(biomeKey -> {
			if (RUINED_CAPE_BIOMES.contains(biomeKey))
			{
				setProgressFlag(player, "ruined_cape:biome:" + biomeKey.identifier());
			}
		});
	}

	private void trackVillageTypes(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_DESERT))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_desert");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_PLAINS))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_plains");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_SAVANNA))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_savanna");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_SNOWY))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_snowy");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_TAIGA))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_taiga");
		}
	}
}
