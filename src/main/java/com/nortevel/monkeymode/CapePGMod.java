/*
 * Fabric entry point. It builds four unlock sound events named common, rare, epic and legendary
 * under the mod's namespace. On initialization it registers them in the sound event registry, then
 * calls CapePGManager.register and logs a startup line. MOD_ID is also the namespace every payload
 * channel in this package is built on.
 */
package com.nortevel.monkeymode;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the unlock sounds and the cape progression manager.
 */
public final class CapePGMod implements ModInitializer {
	/**
	 * Changing this renames every sound id and payload channel in this package.
	 */
	public static final String MOD_ID = "monkeycapeprogression";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public static final Identifier COMMON_UNLOCK_SOUND_ID = soundId("common");
	public static final Identifier RARE_UNLOCK_SOUND_ID = soundId("rare");
	public static final Identifier EPIC_UNLOCK_SOUND_ID = soundId("epic");
	public static final Identifier LEGENDARY_UNLOCK_SOUND_ID = soundId("legendary");

	/**
	 * These events are created when the class loads, but they only enter the registry once
	 * registerSounds runs.
	 */
	public static final SoundEvent COMMON_UNLOCK_SOUND = SoundEvent.createVariableRangeEvent(COMMON_UNLOCK_SOUND_ID);
	public static final SoundEvent RARE_UNLOCK_SOUND = SoundEvent.createVariableRangeEvent(RARE_UNLOCK_SOUND_ID);
	public static final SoundEvent EPIC_UNLOCK_SOUND = SoundEvent.createVariableRangeEvent(EPIC_UNLOCK_SOUND_ID);
	public static final SoundEvent LEGENDARY_UNLOCK_SOUND = SoundEvent.createVariableRangeEvent(LEGENDARY_UNLOCK_SOUND_ID);

	@Override
	public void onInitialize() {
		// Sounds are registered first, so they are already in the registry when
		// CapePGManager.register runs.
		registerSounds();
		CapePGManager.register();

		LOGGER.info("Cape Progression is active.");
	}

	private static void registerSounds() {
		Registry.register(BuiltInRegistries.SOUND_EVENT, COMMON_UNLOCK_SOUND_ID, COMMON_UNLOCK_SOUND);
		Registry.register(BuiltInRegistries.SOUND_EVENT, RARE_UNLOCK_SOUND_ID, RARE_UNLOCK_SOUND);
		Registry.register(BuiltInRegistries.SOUND_EVENT, EPIC_UNLOCK_SOUND_ID, EPIC_UNLOCK_SOUND);
		Registry.register(BuiltInRegistries.SOUND_EVENT, LEGENDARY_UNLOCK_SOUND_ID, LEGENDARY_UNLOCK_SOUND);
	}

	/**
	 * Builds ids such as monkeycapeprogression:rare from a bare path.
	 */
	private static Identifier soundId(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
