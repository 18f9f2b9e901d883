// Stand-in for Minecraft's net.minecraft.stats.Stats: the statistic types and custom statistic ids.
package net.minecraft.stats;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Stats {
	/**
	 * Plain objects, unlike the game's entries in the stat type registry.
	 */
	public static final StatType<Identifier> CUSTOM = new StatType<>("custom");
	public static final StatType<Block> BLOCK_MINED = new StatType<>("mined");
	public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
	public static final StatType<Item> ITEM_USED = new StatType<>("used");
	public static final StatType<Item> ITEM_BROKEN = new StatType<>("broken");
	public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");
	public static final StatType<Item> ITEM_DROPPED = new StatType<>("dropped");
	public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("killed");
	/**
	 * Bare ids here; the game also registers each custom stat with a display formatter.
	 */
	public static final Identifier AVIATE_ONE_CM = Identifier.withDefaultNamespace("aviate_one_cm");
	public static final Identifier BOAT_ONE_CM = Identifier.withDefaultNamespace("boat_one_cm");
	public static final Identifier CLIMB_ONE_CM = Identifier.withDefaultNamespace("climb_one_cm");
	public static final Identifier CROUCH_ONE_CM = Identifier.withDefaultNamespace("crouch_one_cm");
	public static final Identifier DAMAGE_TAKEN = Identifier.withDefaultNamespace("damage_taken");
	public static final Identifier EAT_CAKE_SLICE = Identifier.withDefaultNamespace("eat_cake_slice");
	public static final Identifier ENCHANT_ITEM = Identifier.withDefaultNamespace("enchant_item");
	public static final Identifier FLY_ONE_CM = Identifier.withDefaultNamespace("fly_one_cm");
	public static final Identifier HORSE_ONE_CM = Identifier.withDefaultNamespace("horse_one_cm");
	public static final Identifier JUMP = Identifier.withDefaultNamespace("jump");
	public static final Identifier MINECART_ONE_CM = Identifier.withDefaultNamespace("minecart_one_cm");
	public static final Identifier PIG_ONE_CM = Identifier.withDefaultNamespace("pig_one_cm");
	public static final Identifier PLAYER_KILLS = Identifier.withDefaultNamespace("player_kills");
	public static final Identifier PLAY_RECORD = Identifier.withDefaultNamespace("play_record");
	public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
	public static final Identifier RAID_WIN = Identifier.withDefaultNamespace("raid_win");
	public static final Identifier SPRINT_ONE_CM = Identifier.withDefaultNamespace("sprint_one_cm");
	public static final Identifier SWIM_ONE_CM = Identifier.withDefaultNamespace("swim_one_cm");
	public static final Identifier TIME_SINCE_DEATH = Identifier.withDefaultNamespace("time_since_death");
	public static final Identifier TIME_SINCE_REST = Identifier.withDefaultNamespace("time_since_rest");
	public static final Identifier TRADED_WITH_VILLAGER = Identifier.withDefaultNamespace("traded_with_villager");
	public static final Identifier WALK_ONE_CM = Identifier.withDefaultNamespace("walk_one_cm");
	/**
	 * Lacks the game's killed_by type, so fromJson drops counts of that type from a stats file.
	 */
	public static final List<StatType<?>> TYPES = List.of(CUSTOM, BLOCK_MINED, ITEM_CRAFTED, ITEM_USED, ITEM_BROKEN, ITEM_PICKED_UP, ITEM_DROPPED, ENTITY_KILLED);

	private Stats() {
	}
}
