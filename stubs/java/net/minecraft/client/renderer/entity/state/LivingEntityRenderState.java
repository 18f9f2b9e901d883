// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: what a living entity's renderer draws.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
	public float bodyRot;
	public float yRot;
	public float xRot;
	public float scale = 1.0F;
}
