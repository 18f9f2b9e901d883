// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: draws an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Returns fresh default states and never reads the entity.
 */
public class EntityRenderer {
	public EntityRenderState createRenderState(Entity entity, float partialTick) {
		return entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
	}
}
