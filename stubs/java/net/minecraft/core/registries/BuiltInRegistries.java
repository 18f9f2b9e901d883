// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the registries the game fills at start-up.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registries are filled on first load of this class, not by an explicit bootstrap call as in
 * Minecraft.
 */
public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
	public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);

	static {
		// The game fills its built-in registries at start-up.
		for (Class<?> content : List.of(Blocks.class, Items.class, EntityType.class)) {
			try {
				Class.forName(content.getName(), true, content.getClassLoader());
			} catch (ClassNotFoundException exception) {
				throw new IllegalStateException(exception);
			}
		}
	}

	private BuiltInRegistries() {
	}
}
