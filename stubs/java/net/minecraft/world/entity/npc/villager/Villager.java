// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager: a villager with its profession.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
	private ResourceKey<VillagerProfession> profession = VillagerProfession.NONE;

	public Villager(EntityType<?> type, Level level) {
		super(type, level);
	}

	public VillagerData getVillagerData() {
		return new VillagerData(new Holder.Reference<>(profession, null));
	}

	public void setVillagerData(VillagerData data) {
		profession = data.profession().key();
	}

	/**
	 * Holds only the profession; the game's villager data also carries a type and level.
	 */
	public record VillagerData(Holder.Reference<VillagerProfession> profession) {
	}
}
