/*
 * Maps each rarity to its unlock sound from CapePGMod and reads its volume from client options, so
 * previews and unlock toasts use the same sound and volume.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGMod;
import com.nortevel.monkeymode.CapePGRarity;

import net.minecraft.sounds.SoundEvent;

final class CapePGUnlockSoundHelper {
    private CapePGUnlockSoundHelper() {
    }

    static SoundEvent soundFor(CapePGRarity rarity) {
        // A switch expression with no default compiles only while it names every rarity, so a new
        // rarity needs a case here.
        return switch (rarity) {
            case COMMON -> CapePGMod.COMMON_UNLOCK_SOUND;
            case RARE -> CapePGMod.RARE_UNLOCK_SOUND;
            case EPIC -> CapePGMod.EPIC_UNLOCK_SOUND;
            case LEGENDARY -> CapePGMod.LEGENDARY_UNLOCK_SOUND;
        };
    }

    static float volumeFor(CapePGRarity rarity) {
        return CapePGClientOptions.unlockSoundVolume(rarity);
    }
}
