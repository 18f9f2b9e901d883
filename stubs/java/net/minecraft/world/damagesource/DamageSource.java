// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what dealt damage, and who.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Holds only the type key and causing entity; the game's source also keeps a direct entity and
 * position.
 */
public record DamageSource(ResourceKey<DamageType> type, Entity getEntity) {
	public boolean is(ResourceKey<DamageType> other) {
		return type.equals(other);
	}

	public boolean is(TagKey<DamageType> tag) {
		return tag.contains(type.identifier());
	}
}
