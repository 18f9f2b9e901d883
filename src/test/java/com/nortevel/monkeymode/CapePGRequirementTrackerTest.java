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
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CapePGRequirementTrackerTest {
	@TempDir
	Path worldDir;

	private static CapePGTier tier(String key) {
		return CapePGTier.fromKey(key).orElseThrow();
	}

	private static long progress(ServerPlayer player, String key) {
		return ((CapePGPlayerData) player).monkeymode$getRequirementProgress(key);
	}

	@Test
	void payloadsGoThroughTheirCodecAndBackAndLongStringsAreRefused() {
		CapePGMenuPayload menu = new CapePGMenuPayload(true, false, "green_menace", "obsessed", "bob", true, 123_456_789L, true,
			"obsessed;bob", "insane", "bob=3,10000", "bob", "bob", "ender_slayer", "bob=1,50", "the_wanderer:travel=5,1000000",
			"item|minecraft:egg|Egg|1|", "entity|minecraft:cat|Cat|0|");
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
		CapePGMenuPayload.CODEC.encode(buffer, menu);
		assertEquals(menu, CapePGMenuPayload.CODEC.decode(buffer));

		CapePGStatePayload state = new CapePGStatePayload(UUID.randomUUID(), "bob", true);
		CapePGStatePayload.CODEC.encode(buffer, state);
		assertEquals(state, CapePGStatePayload.CODEC.decode(buffer));

		CapePGMenuActionPayload tooLong = new CapePGMenuActionPayload("select", "x".repeat(33));
		assertThrows(EncoderException.class, () -> CapePGMenuActionPayload.CODEC.encode(buffer, tooLong));
	}

	@Test
	void statProgressMovesWithTheHostsStatsAndUnlocksAtTheTarget() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		CapePGTier greenMenace = tier("green_menace");

		player.getStats().increment(Stats.ENTITY_KILLED, EntityType.CREEPER, 3_999);
		assertEquals(new CapePGRequirementTracker.RequirementProgress(3_999L, 4_000L), CapePGRequirementTracker.getProgress(player, greenMenace));
		assertFalse(CapePGRequirementTracker.isUnlocked(player, greenMenace));
		player.getStats().increment(Stats.ENTITY_KILLED, EntityType.CREEPER, 1);
		assertTrue(CapePGRequirementTracker.isUnlocked(player, greenMenace));

		CapePGTier obsessed = tier("obsessed");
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
		player.level().setBlock(pos, ((CropBlock) Blocks.WHEAT).getStateForAge(CropBlock.MAX_AGE));
		player.gameMode.destroyBlock(pos);
		player.level().setBlock(pos, Blocks.OBSIDIAN.defaultBlockState());
		player.gameMode.destroyBlock(pos);
		assertEquals(1L, progress(player, "wheat_master"));
		assertEquals(1L, progress(player, "oops"));

		LivingEntity dragon = (LivingEntity) EntityType.ENDER_DRAGON.create(player.level());
		dragon.die(new DamageSource(DamageTypes.PLAYER_ATTACK, player));
		assertEquals(1L, progress(player, "kreeper:ender_dragon"));
	}

	@Test
	void upgradeProgressCountsFromItsBaselineOnceTheCapeIsUnlocked() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		CapePGTier cluckCluck = tier("cluck_cluck");
		player.getStats().increment(Stats.ITEM_USED, Items.EGG, 500);
		assertEquals(0L, CapePGRequirementTracker.getUpgradeProgress(player, cluckCluck).current());

		((CapePGPlayerData) player).monkeymode$setRequirementProgress("cluck_cluck", 100L);
		game.tick(20);
		assertTrue(((CapePGPlayerData) player).monkeymode$getCapeUnlockTimeMillis("cluck_cluck") > 0L);
		player.getStats().increment(Stats.ITEM_USED, Items.EGG, 7);
		assertEquals(new CapePGRequirementTracker.RequirementProgress(7L, 33_000L), CapePGRequirementTracker.getUpgradeProgress(player, cluckCluck));
	}

	@Test
	void tamingThroughTheMobMixinFeedsTheTracker() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayer player = game.player;
		Cat cat = (Cat) EntityType.CAT.create(player.level());
		cat.tame(player);
		assertEquals(1L, progress(player, "the_cat_army"));
		assertEquals(1L, progress(player, "the_ulitimate_cat_lady"));
	}

	@Test
	void trackerStateIsWrittenOnStopAndReadOnTheNextStart() throws Exception {
		Main game = new Main(worldDir, false, line -> { });
		game.join("Alex", true);
		game.join("Sam", true);
		game.restart();
		Path file = worldDir.resolve("stats").resolve("cape_requirement_tracker.json");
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
		String checklist = CapePGRequirementTracker.serializeChecklistData(player, tier("kreeper"), false);
		assertTrue(checklist.contains("entity|minecraft:wither|1|"), checklist);
		assertTrue(checklist.contains("entity|minecraft:ender_dragon|0|"), checklist);
	}
}
