/*
 * Checks how cape requirements are counted and stored: payload codecs, progress read from vanilla
 * statistics, counters raised by block, kill, tame and movement events, upgrade stages measured
 * from a baseline, and the tracker file written between sessions. Each test builds a Main whose
 * output sink drops every line. It then raises the host player's statistics directly or triggers
 * game actions, and reads results either from CapePGRequirementTracker or from the counters stored
 * on CapePGPlayerData. Tests run game.tick before they read stored unlock times or counters that
 * follow movement.
 */
package com.nortevel.monkeymode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.EncoderException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CapePGRequirementTrackerTest {
	@TempDir
	Path worldDir;

	/**
	 * Fails the test with NoSuchElementException when the key names no cape.
	 */
	private static CapePGTier tier(String key) {
		return CapePGTier.fromKey(key).orElseThrow();
	}

	/**
	 * Reads the counter stored on the player, not progress worked out from statistics.
	 */
	private static long progress(ServerPlayer player, String key) {
		return ((CapePGPlayerData) player).monkeymode$getRequirementProgress(key);
	}

	/**
	 * Upgrade counters live apart from base counters and are keyed by strings such as
	 * upgrade:waddling:slide_distance.
	 */
	private static long upgradeProgress(ServerPlayer player, String key) {
		return ((CapePGPlayerData) player).monkeymode$getUpgradeRequirementProgress(key);
	}

	/**
	 * Builds an entity of the vanilla type with that id in the player's level without adding it to
	 * the world.
	 */
	private static Entity entity(String id, ServerPlayer player) {
		return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(id)).create(player.level());
	}

	@Test
	void payloadsGoThroughTheirCodecAndBackAndLongStringsAreRefused() {
		// Every field holds a non-default value, so a field the codec dropped or reordered would
		// make the decoded record unequal.
		CapePGMenuPayload menu = new CapePGMenuPayload(true, false, "green_menace", "obsessed", "bob", true, 123_456_789L, true,
			"obsessed;bob", "insane", "bob=3,10000", "bob", "bob", "ender_slayer", "bob=1,50", "the_wanderer:travel=5,1000000",
			"item|minecraft:egg|Egg|1|", "entity|minecraft:cat|Cat|0|");
		// One buffer is shared: each decode reads exactly the bytes just encoded, so the next
		// encode follows on cleanly.
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
		CapePGMenuPayload.CODEC.encode(buffer, menu);
		assertEquals(menu, CapePGMenuPayload.CODEC.decode(buffer));

		CapePGStatePayload state = new CapePGStatePayload(UUID.randomUUID(), "bob", true);
		CapePGStatePayload.CODEC.encode(buffer, state);
		assertEquals(state, CapePGStatePayload.CODEC.decode(buffer));

		// A 33-character key is longer than the action codec's string limit, so encoding throws
		// instead of writing.
		CapePGMenuActionPayload tooLong = new CapePGMenuActionPayload("select", "x".repeat(33));
		assertThrows(EncoderException.class, () -> CapePGMenuActionPayload.CODEC.encode(buffer, tooLong));
	}

	@Test
	void statProgressMovesWithTheHostsStatsAndUnlocksAtTheTarget() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		CapePGTier greenMenace = tier("green_menace");

		// 3,999 creeper kills give 3999 of 4000 for Green Menace; one more kill reaches the
		// target, and isUnlocked turns true without a tick.
		player.getStats().increment(Stats.ENTITY_KILLED, EntityType.CREEPER, 3_999);
		assertEquals(new CapePGRequirementTracker.RequirementProgress(3_999L, 4_000L), CapePGRequirementTracker.getProgress(player, greenMenace));
		assertFalse(CapePGRequirementTracker.isUnlocked(player, greenMenace));
		player.getStats().increment(Stats.ENTITY_KILLED, EntityType.CREEPER, 1);
		assertTrue(CapePGRequirementTracker.isUnlocked(player, greenMenace));

		CapePGTier obsessed = tier("obsessed");
		// Play time is one tick short of 10 hours; the single tick adds the last play-time tick
		// and Obsessed unlocks.
		player.getStats().increment(Stats.CUSTOM, Stats.PLAY_TIME, (int) (10 * CapePGTier.TICKS_PER_HOUR) - 1);
		assertFalse(CapePGRequirementTracker.isUnlocked(player, obsessed));
		game.tick(1);
		assertTrue(CapePGRequirementTracker.isUnlocked(player, obsessed));
	}

	@Test
	void blockBreaksAndKillsFiredByTheHostRaiseStoredCounters() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		BlockPos pos = new BlockPos(0, 64, 0);
		// A fully grown wheat crop, obsidian and gold ore are placed and broken in turn at one
		// spot, and each raises its own cape's counter by one.
		player.level().setBlock(pos, ((CropBlock) Blocks.WHEAT).getStateForAge(CropBlock.MAX_AGE));
		player.gameMode.destroyBlock(pos);
		player.level().setBlock(pos, Blocks.OBSIDIAN.defaultBlockState());
		player.gameMode.destroyBlock(pos);
		player.level().setBlock(pos, Blocks.GOLD_ORE.defaultBlockState());
		player.gameMode.destroyBlock(pos);
		assertEquals(1L, progress(player, "wheat_master"));
		assertEquals(1L, progress(player, "oops"));
		assertEquals(1L, progress(player, "mine_4_gold"));

		// The dragon is never added to the world, yet its death from a player attack is credited
		// to that player under the cape:entity key.
		LivingEntity dragon = (LivingEntity) EntityType.ENDER_DRAGON.create(player.level());
		dragon.die(new DamageSource(DamageTypes.PLAYER_ATTACK, player));
		assertEquals(1L, progress(player, "kreeper:ender_dragon"));
	}

	@Test
	void upgradeProgressCountsFromItsBaselineOnceTheCapeIsUnlocked() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		CapePGTier cluckCluck = tier("cluck_cluck");
		// 500 eggs thrown before the cape is unlocked do not count, so the upgrade reads 0 while
		// the base cape is locked.
		player.getStats().increment(Stats.ITEM_USED, Items.EGG, 500);
		assertEquals(0L, CapePGRequirementTracker.getUpgradeProgress(player, cluckCluck).current());

		((CapePGPlayerData) player).monkeymode$setRequirementProgress("cluck_cluck", 100L);
		game.tick(20);
		assertTrue(((CapePGPlayerData) player).monkeymode$getCapeUnlockTimeMillis("cluck_cluck") > 0L);
		player.getStats().increment(Stats.ITEM_USED, Items.EGG, 7);
		assertEquals(new CapePGRequirementTracker.RequirementProgress(7L, 33_000L), CapePGRequirementTracker.getUpgradeProgress(player, cluckCluck));

		// Time since death is raised, then the player respawns. The test reads game.player again
		// afterwards because the respawned player is a new ServerPlayer.
		player.getStats().increment(Stats.CUSTOM, Stats.TIME_SINCE_DEATH, 1_728_000);
		game.tick(20);
		game.handle("respawn");
		game.tick(20);
		game.player.getStats().increment(Stats.CUSTOM, Stats.TIME_SINCE_DEATH, 1_800_000);
		assertEquals(75L, CapePGRequirementTracker.getUpgradeProgress(game.player, tier("survive")).current());
	}

	@Test
	void upgradeCountersFollowWhatThePlayerDoesNotTheTicksOrClicks() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		((CapePGPlayerData) player).monkeymode$setRequirementProgress("waddling", 10_000L);
		// These statistics are raised before the ticks so the horse, trading and guardian capes
		// checked below already hold their unlocks.
		player.getStats().increment(Stats.CUSTOM, Stats.HORSE_ONE_CM, 500_000);
		player.getStats().increment(Stats.CUSTOM, Stats.TRADED_WITH_VILLAGER, 25);
		player.getStats().increment(Stats.ENTITY_KILLED, entity("guardian", player).getType(), 500);
		game.tick(20);
		// Three ice blocks sit at x 0 to 2 under the player, who then moves in quarter-block steps
		// from 0.25 to 2.0: eight steps of 0.25, counted as 2 blocks slid.
		for (int x = 0; x <= 2; x++) {
			player.level().setBlock(new BlockPos(x, -1, 0), Blocks.ICE.defaultBlockState());
		}
		game.tick(1);
		for (int step = 1; step <= 8; step++) {
			player.setPos(step * 0.25D, 0.0D, 0.0D);
			game.tick(1);
		}
		assertEquals(2L, upgradeProgress(player, "upgrade:waddling:slide_distance"));

		Entity horse = entity("horse", player);
		// While the player rides it, the horse moves from the origin to x 3, which counts as 3
		// mounted blocks.
		player.startRiding(horse);
		game.tick(20);
		horse.setPos(3.0D, 0.0D, 0.0D);
		game.tick(1);
		assertEquals(3L, upgradeProgress(player, "upgrade:red_dead_ride_a_horse:mounted_blocks"));

		Villager villager = (Villager) entity("villager", player);
		villager.setVillagerData(new Villager.VillagerData(new Holder.Reference<>(VillagerProfession.key("farmer"), null)));
		// Three clicks on a farmer but only two trades give a count of 2, so the counter follows
		// the trade statistic, not the clicks.
		for (int click = 0; click < 3; click++) {
			UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, villager, null);
		}
		game.tick(1);
		player.getStats().increment(Stats.CUSTOM, Stats.TRADED_WITH_VILLAGER, 2);
		game.tick(1);
		assertEquals(2L, upgradeProgress(player, "upgrade:cha_ching:profession:farmer"));

		Entity guardian = entity("elder_guardian", player);
		guardian.setPos(0.0D, 5.0D, 0.0D);
		player.level().addFreshEntity(guardian);
		// While the elder guardian stands in water nothing is counted; once the water block is
		// removed, it counts once as a land elder guardian.
		player.level().setBlock(guardian.blockPosition(), Blocks.WATER.defaultBlockState());
		game.tick(20);
		assertEquals(0L, upgradeProgress(player, "upgrade:the_guardian_hunter:land_elder_guardian"));
		player.level().removeBlock(guardian.blockPosition());
		game.tick(20);
		assertEquals(1L, upgradeProgress(player, "upgrade:the_guardian_hunter:land_elder_guardian"));
	}

	@Test
	void tamingThroughTheMobMixinFeedsTheTracker() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		Cat cat = (Cat) EntityType.CAT.create(player.level());
		// One tamed cat raises the counters of both cat capes, and the event comes from the mob's
		// own taming code.
		cat.tame(player);
		assertEquals(1L, progress(player, "the_cat_army"));
		assertEquals(1L, progress(player, "the_ulitimate_cat_lady"));

		Allay allay = (Allay) entity("allay", player);
		player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("amethyst_shard")), 2));
		// With two shards in hand, the first interaction with an allay that isn't dancing does not
		// count; the same interaction once it dances does.
		allay.mobInteract(player, InteractionHand.MAIN_HAND);
		assertEquals(0L, progress(player, "blue_buddy"));
		allay.setDancing(true);
		allay.mobInteract(player, InteractionHand.MAIN_HAND);
		assertEquals(1L, progress(player, "blue_buddy"));
	}

	@Test
	void trackerStateIsWrittenOnStopAndReadOnTheNextStart() throws Exception {
		Main game = new Main(worldDir, false, line -> { });
		// Two modded players join so the restart has their tracker state to write.
		game.join("Alex", true);
		game.join("Sam", true);
		game.restart();
		Path file = worldDir.resolve("stats").resolve("cape_requirement_tracker.json");
		// Sam's id is the name-based UUID of his name, and it must appear in the file written on
		// the restart.
		assertTrue(Files.readString(file).contains(UUID.nameUUIDFromBytes("Sam".getBytes()).toString()));

		ServerPlayer steve = game.player;
		steve.getStats().increment(Stats.CUSTOM, Stats.PLAYER_KILLS, 10);
		CapePGTier executioner = tier("the_executioner");
		((CapePGPlayerData) steve).monkeymode$setCapeUnlockTimeMillis(executioner.key(), 1L);
		assertEquals(2L, CapePGRequirementTracker.getUpgradeProgress(steve, executioner).target());
	}

	@Test
	void checklistDataListsACapesEntriesWithTheirCheckedState() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		player.getStats().increment(Stats.ENTITY_KILLED, EntityType.WITHER, 1);
		// Entries have the form entity|id|state|; the killed wither reads 1 and the dragon, never
		// killed, reads 0.
		String checklist = CapePGRequirementTracker.serializeChecklistData(player, tier("kreeper"), false);
		assertTrue(checklist.contains("entity|minecraft:wither|1|"), checklist);
		assertTrue(checklist.contains("entity|minecraft:ender_dragon|0|"), checklist);
	}
}
