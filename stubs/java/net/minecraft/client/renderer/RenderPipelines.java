// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines: the render pipelines the code names.
package net.minecraft.client.renderer;

public final class RenderPipelines {
	public static final String GUI_TEXTURED = "gui_textured";

	private RenderPipelines() {
	}
}
