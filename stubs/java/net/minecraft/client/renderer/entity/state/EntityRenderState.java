// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: what an entity renderer draws.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
	public final List<Object> shadowPieces = new ArrayList<>();
	public int outlineColor;
	public float boundingBoxWidth = 0.6F;
	public float boundingBoxHeight = 1.8F;
}
