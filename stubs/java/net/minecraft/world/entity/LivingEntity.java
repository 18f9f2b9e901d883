// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health that dies and wears and holds items (the stand-in's entities have no effects).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private float health = 20.0F;
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

	public LivingEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	public float getHealth() {
		return health;
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	/** The entity dies: a player killer's kill statistics grow, then the kill and death events fire. */
	public void die(DamageSource source) {
		health = 0.0F;
		if (source.getEntity() instanceof ServerPlayer killer) {
			killer.getStats().increment(Stats.ENTITY_KILLED, getType(), 1);
			if (this instanceof Player) {
				killer.getStats().increment(Stats.CUSTOM, Stats.PLAYER_KILLS, 1);
			}
			ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(killer.level(), killer, this, source);
		}
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
	}

	/**
	 * Always false: the stub keeps no effects, unlike the game's active effect map.
	 */
	public boolean hasEffect(Holder<MobEffect> effect) {
		return false;
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public ItemStack getMainHandItem() {
		return getItemInHand(InteractionHand.MAIN_HAND);
	}

	/**
	 * Always false, with isBlocking likewise; the game tracks item use.
	 */
	public boolean isUsingItem() {
		return false;
	}

	public boolean isBlocking() {
		return false;
	}

	public ItemStack getUseItem() {
		return ItemStack.EMPTY;
	}

	public InteractionHand getUsedItemHand() {
		return InteractionHand.MAIN_HAND;
	}
}
