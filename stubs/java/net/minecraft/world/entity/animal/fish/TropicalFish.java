// Stand-in for Minecraft's net.minecraft.world.entity.animal.fish.TropicalFish.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class TropicalFish extends LivingEntity {
	public TropicalFish(EntityType<?> type, Level level) {
		super(type, level);
	}

	public static final Variant DEFAULT_VARIANT = new Variant(Pattern.KOB, DyeColor.WHITE, DyeColor.WHITE);

	/**
	 * Nothing sets this field, so every fish stays a white KOB, while the game's fish get varied
	 * patterns and colours.
	 */
	private Variant variant = DEFAULT_VARIANT;

	public Pattern getPattern() {
		return variant.pattern();
	}

	public DyeColor getBaseColor() {
		return variant.baseColor();
	}

	public DyeColor getPatternColor() {
		return variant.patternColor();
	}

	public enum Pattern {
		KOB, SUNSTREAK, SNOOPER, DASHER, BRINELY, SPOTTY, FLOPPER, STRIPEY, GLITTER, BLOCKFISH, BETTY, CLAYFISH;

		public int getPackedId() {
			return ordinal() < 6 ? ordinal() << 8 : 1 | (ordinal() - 6) << 8;
		}
	}

	public record Variant(Pattern pattern, DyeColor baseColor, DyeColor patternColor) {
		public int getPackedId() {
			return pattern.getPackedId() & 0xFFFF | (baseColor.getId() & 255) << 16 | (patternColor.getId() & 255) << 24;
		}
	}
}
