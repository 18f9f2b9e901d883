// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: finds the renderer for an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public final class EntityRenderDispatcher {
	private final EntityRenderer renderer = new EntityRenderer();

	public EntityRenderer getRenderer(Entity entity) {
		return renderer;
	}
}
