// Stand-in for Minecraft's net.minecraft.world.entity.monster.spider.CaveSpider.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Extends LivingEntity directly; the game's cave spider extends the spider class.
 */
public class CaveSpider extends LivingEntity {
	public CaveSpider(EntityType<?> type, Level level) {
		super(type, level);
	}
}
